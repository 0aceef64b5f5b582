/*
 * Makes plugin jars loadable by putting a URLClassLoader over a folder's jar files in front of the
 * current thread's context class loader. The new loader delegates to the previous one.
 * ServiceLoader.load calls made afterwards on this thread, and on threads it starts later, can
 * then find the plugin classes.
 */
package ebs.plugins.service;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Makes plugin jars visible to ServiceLoader.load, which uses the thread's context class loader.
 */
public class ClassPathUtils {

    /**
     * Puts a class loader over the jars in dir in front of the thread's context class loader. A
     * folder that does not exist, or holds no jars, adds nothing.
     */
    public static void addDirToClasspath(File dir) throws IOException {
        // listFiles returns null when dir is not a readable folder, which is treated like a folder
        // with no jars. The suffix match is case-sensitive.
        File[] jars = dir.listFiles((d, name) -> name.endsWith(".jar"));
        if (jars == null || jars.length == 0) {
            return;
        }
        URL[] urls = new URL[jars.length];
        for (int i = 0; i < jars.length; i++) {
            urls[i] = jars[i].toURI().toURL();
        }
        Thread thread = Thread.currentThread();
        // Each call wraps the current loader once more, so repeated calls chain loaders, with the
        // earlier ones as parents.
        thread.setContextClassLoader(new URLClassLoader(urls, thread.getContextClassLoader()));
    }
}
