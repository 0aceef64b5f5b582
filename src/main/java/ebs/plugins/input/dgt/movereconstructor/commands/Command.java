/*
 * Base for Runnable commands whose run() works through the LibraryWrapper given at construction.
 */
package ebs.plugins.input.dgt.movereconstructor.commands;

import ebs.plugins.input.dgt.movereconstructor.LibraryWrapper;

public abstract class Command implements Runnable {
    protected LibraryWrapper wrapper;

    public Command(LibraryWrapper wrapper) {
        this.wrapper = wrapper;
    }
}
