/*
 * Resets the wrapper's game from a message's events prefix. The prefix is turned into its end
 * board position, and resetGame receives that position with the message time, both clocks and the
 * board's swapped-clock flag. Failures are logged and swallowed, and the finally block logs the
 * end in every case.
 */
package ebs.plugins.input.dgt.movereconstructor.commands;

import ebs.plugins.input.dgt.boco.DGTSequenceUtil;
import ebs.plugins.input.dgt.boco.IllFormedSequenceException;
import ebs.plugins.input.dgt.message.DGTMessage;
import ebs.plugins.input.dgt.movereconstructor.LibraryWrapper;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SetPrefixCommand extends Command {
    Logger logger = Logger.getLogger(SetPrefixCommand.class.getName());

    private DGTMessage msg;

    public SetPrefixCommand(LibraryWrapper wrapper, DGTMessage msg) {
        super(wrapper);
        this.msg = msg;
    }

    @Override
    public void run() {
        try {
            String prefix = msg.getEventsPrefix();
            logger.log(Level.INFO, "start setPrefixCommand\n {0}", DGTSequenceUtil.endPositionAsBoardState(prefix).toString());
            char[] endPosition = DGTSequenceUtil.endPositionAsCharArray(prefix);
            String boardPosition = new String(endPosition);
            logger.info(boardPosition);
            String whiteClock = msg.getWhiteClock();
            String blackClock = msg.getBlackClock();
            // A missing clock becomes a seven-space string, the same placeholder UpdateGameCommand
            // uses.
            whiteClock = (whiteClock == null) ? "       " : whiteClock;
            blackClock = (blackClock == null) ? "       " : blackClock;
            boolean swapped = msg.getBoard().getSwappedClockPosition();
            wrapper.resetGame(msg.getBoard(), boardPosition, msg.getTimeInSeconds(), whiteClock, blackClock, swapped);
        } catch (IllFormedSequenceException e) {
            logger.severe(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace(System.err);
            logger.severe(e.getMessage());
        } finally {
            logger.info("end setPrefixCommand");
        }
    }
}
