/*
 * Receives notice of whether the server is running or stopped.
 */
package ebs.plugins.input.dgt.gui;

public interface ServerGUI {

    void setServerIsRunning(boolean running);
}
