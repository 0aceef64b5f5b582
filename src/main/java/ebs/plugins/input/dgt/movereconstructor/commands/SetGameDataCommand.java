/*
 * Runs one wrapper.setGameData call for the board given at construction; any exception is printed
 * to standard error and not rethrown.
 */
package ebs.plugins.input.dgt.movereconstructor.commands;

import ebs.plugins.input.dgt.boco.BocoBoard;
import ebs.plugins.input.dgt.movereconstructor.LibraryWrapper;

public class SetGameDataCommand extends Command {
    private BocoBoard board;

    public SetGameDataCommand(LibraryWrapper wrapper, BocoBoard board) {
        super(wrapper);
        this.board = board;
    }

    @Override
    public void run() {
        try {
            wrapper.setGameData(board);
        } catch (Exception e) {
            e.printStackTrace(System.err);
        } finally {
        }
    }
}
