/*
 * Builds a DefaultPluginService for a plugin type, first asking ClassPathUtils to add the named
 * folder to the classpath when a folder is given. An IOException from that step is logged at
 * SEVERE and the service is still created.
 */
package ebs.plugins.service;

import ebs.plugins.Plugin;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PluginServiceFactory {

    public static <P extends Plugin> PluginService<P> createPluginService(Class<P> _class, String pluginFolder) {
        if (pluginFolder != null) {
            addPluginJarsToClasspath(pluginFolder);
        }
        return new DefaultPluginService<P>(_class);
    }

    private static void addPluginJarsToClasspath(String pluginFolder) {
        try {
            ClassPathUtils.addDirToClasspath(new File(pluginFolder));
        } catch (IOException ex) {
            Logger.getLogger(PluginServiceFactory.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
