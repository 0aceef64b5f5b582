/*
 * Minimal plugin contract: a name, start and stop, and a Swing GUI component.
 */
package ebs.plugins.service;

import javax.swing.JComponent;

public interface PluginOriginal {

    String getName();

    void start();

    void stop();

    public JComponent getGUI();
}
