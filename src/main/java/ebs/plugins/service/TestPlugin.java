/*
 * Sample PluginOriginal that uses its class name as its name, prints "started" and "stopped" to
 * standard error, and returns null as its GUI.
 */
package ebs.plugins.service;

import javax.swing.JComponent;

public class TestPlugin implements PluginOriginal {

    public String getName() {
        return getClass().getName();
    }

    public void start() {
        System.err.println("started");
    }

    public void stop() {
        System.err.println("stopped");
    }

    public JComponent getGUI() {
        return null;
    }
}
