package ebs.plugins.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ebs.plugins.Plugin;

class PluginServiceFactoryTest {

    private static final String SOURCE = "package recording;\n"
            + "public class RecordingPlugin implements ebs.plugins.Plugin<javax.swing.JComponent> {\n"
            + "  static void record(String s) { System.setProperty(\"ebs.test.plugin\", System.getProperty(\"ebs.test.plugin\", \"\") + s); }\n"
            + "  public String getName() { return \"recording\"; }\n"
            + "  public javax.swing.Icon getIcon() { return null; }\n"
            + "  public void start() { record(\"start;\"); }\n"
            + "  public void stop() { record(\"stop;\"); }\n"
            + "  public void startRound(ebs.tournament.Round r) { }\n"
            + "  public void stopRound(ebs.tournament.Round r) { }\n"
            + "  public javax.swing.JComponent getGUI() { return null; }\n"
            + "  public void notifyOfTournamentUpdate() { }\n"
            + "}\n";

    /** Compiles the plugin against the program's classes and packs it as a plugin jar. */
    private static void writePluginJar(File dir, File jar) throws Exception {
        File src = new File(dir, "src/recording/RecordingPlugin.java");
        src.getParentFile().mkdirs();
        Files.writeString(src.toPath(), SOURCE);
        File classes = new File(dir, "classes");
        classes.mkdirs();
        String programClasses = new File(Plugin.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null,
                "-cp", programClasses, "-d", classes.getPath(), src.getPath());
        assertEquals(0, rc);
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            out.putNextEntry(new JarEntry("META-INF/services/ebs.plugins.Plugin"));
            out.write("recording.RecordingPlugin\n".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new JarEntry("recording/RecordingPlugin.class"));
            out.write(Files.readAllBytes(new File(classes, "recording/RecordingPlugin.class").toPath()));
        }
    }

    @Test
    void pluginJarInTheFolderIsFoundStartedAndStopped(@TempDir File dir) throws Exception {
        File plugins = new File(dir, "plugins");
        plugins.mkdirs();
        writePluginJar(dir, new File(plugins, "recording.jar"));
        ClassLoader before = Thread.currentThread().getContextClassLoader();
        System.clearProperty("ebs.test.plugin");
        try {
            PluginService<Plugin> service = PluginServiceFactory.createPluginService(Plugin.class, plugins.getPath());
            service.startPlugins();
            service.stopPlugins();
            assertEquals("start;stop;", System.getProperty("ebs.test.plugin"));
            assertEquals("recording", service.getPlugins().next().getName());
        } finally {
            ClassLoader added = Thread.currentThread().getContextClassLoader();
            Thread.currentThread().setContextClassLoader(before);
            if (added != before) {
                ((URLClassLoader) added).close();
            }
            System.clearProperty("ebs.test.plugin");
        }
    }

    @Test
    void missingOrEmptyFolderAddsNothing(@TempDir File dir) throws Exception {
        ClassLoader before = Thread.currentThread().getContextClassLoader();
        try {
            PluginService<Plugin> service = PluginServiceFactory.createPluginService(Plugin.class, new File(dir, "plugins").getPath());
            assertSame(before, Thread.currentThread().getContextClassLoader());
            assertFalse(service.getPlugins().hasNext());
            PluginServiceFactory.createPluginService(Plugin.class, dir.getPath());
            assertSame(before, Thread.currentThread().getContextClassLoader());
        } finally {
            Thread.currentThread().setContextClassLoader(before);
        }
    }
}
