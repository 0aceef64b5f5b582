/*
 * Sends the events that follow a message's prefix to the wrapper through updateGameEvents, along
 * with the message time and both clocks. Exceptions are printed, logged and swallowed.
 */
package ebs.plugins.input.dgt.movereconstructor.commands;

import ebs.plugins.input.dgt.boco.DGTSequenceUtil;
import ebs.plugins.input.dgt.message.DGTMessage;
import ebs.plugins.input.dgt.movereconstructor.LibraryWrapper;

import java.util.logging.Level;
import java.util.logging.Logger;

public class UpdateGameCommand extends Command {
    private static final Logger logger = Logger.getLogger(UpdateGameCommand.class.getName());

    private DGTMessage msg;

    public UpdateGameCommand(LibraryWrapper wrapper, DGTMessage msg) {
        super(wrapper);
        this.msg = msg;
    }

    @Override
    public void run() {
        try {
            String prefix = msg.getEventsPrefix();
            String sequence = msg.getSequence();
            // When strip returns null, no update is sent and the sequence and prefix are logged as
            // an illegal prefix instead.
            String events = DGTSequenceUtil.strip(sequence, prefix);
            if (events != null) {
                String whiteClock = msg.getWhiteClock();
                String blackClock = msg.getBlackClock();
                // Missing clocks become seven spaces, as in SetPrefixCommand.
                whiteClock = (whiteClock == null) ? "       " : whiteClock;
                blackClock = (blackClock == null) ? "       " : blackClock;
                wrapper.updateGameEvents(msg.getBoard(), events, msg.getTimeInSeconds(), whiteClock, blackClock, 0);
            } else {
                logger.log(Level.SEVERE, "illegal prefix:\n+sequence={0}\n+prefix  ={1}", new Object[]{sequence, prefix});
            }
        } catch (Exception e) {
            e.printStackTrace(System.err);
            logger.severe(e.getMessage());
            return;
        } finally {
        }
    }
}
