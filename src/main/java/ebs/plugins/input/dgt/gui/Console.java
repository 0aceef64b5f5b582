/*
 * Takes log messages one at a time and can clear them.
 */
package ebs.plugins.input.dgt.gui;

public interface Console {

    void log(String message);

    void clearLog();

}
