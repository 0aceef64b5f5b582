/*
 * Decides whether a board needs a new move reconstruction and, if it does, asks the LibraryWrapper
 * for one. Any non-null result goes to the OutputManager singleton. run() stops early when the
 * wrapper is inactive or isReconstructionNeeded() says no. The completed flag is set from outside
 * through setCompleted, and while it is false a reconstruction is always needed.
 */
package ebs.plugins.input.dgt.movereconstructor.commands;

import ebs.plugins.input.dgt.boco.BocoBoard;
import ebs.plugins.input.dgt.message.DGTMessage;
import ebs.plugins.input.dgt.movereconstructor.LibraryWrapper;
import ebs.plugins.output.OutputManager;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ReconstructionCommand extends Command {
    private static final Logger logger = Logger.getLogger(ReconstructionCommand.class.getName());

    final BocoBoard board;
    /**
     * Holds -1 until the first run, so the first check sees a non-negative dt for any sequence
     * time of 0 or later.
     */
    long lastReconstructionTime = -1;
    private boolean lastReconstructionWasCompleted = false;

    public ReconstructionCommand(LibraryWrapper wrapper, BocoBoard board) {
        super(wrapper);
        this.board = board;
    }

    public boolean isReconstructionNeeded() {
        final String id = board.getId();
        long dt = board.getLastSequenceTime() - lastReconstructionTime;
        // This reads as (prefix and sequence present and dt in range) OR not completed, because &&
        // binds tighter than ||. A dt below -30000 also counts as in range: a last time of 50000
        // against a sequence time of 10000 gives -40000.
        boolean result = (board.getEventsPrefix() != null) && (board.get("sequence") != null) &&
                (dt >= 0 || dt < -30000) || !lastReconstructionWasCompleted;
        logger.log(Level.INFO, "reconstruction[{0}]: not needed; (prefix={1}), (sequence={2}), (dt={3})", new Object[]{id, board.getEventsPrefix() != null, board.get("sequence") != null, board.getLastSequenceTime() - lastReconstructionTime});
        return result;
    }

    public void onFinished(String result) {
        if (result != null) {
            OutputManager.getSingleton().updateGame(board, result);
        }
    }

    @Override
    public void run() {
        final String id = board.getId();

        boolean error = false;
        boolean active = true;
        boolean reconstructionIsNeeded = true;
        try {
            if (!wrapper.isActive()) {
                active = false;
                return;
            }
            if (!isReconstructionNeeded()) {
                reconstructionIsNeeded = false;
                return;
            }
            double time = DGTMessage.getCurrentTimeInSeconds();
            // The time is stamped before the wrapper call, so the next check compares sequence
            // times against the start of this reconstruction.
            lastReconstructionTime = DGTMessage.getCurrentTime();
            String result = wrapper.getReconstruction(board, time);
            onFinished(result);
        } catch (Exception e) {
            e.printStackTrace(System.err);
            error = true;
            logger.log(Level.SEVERE, "reconstruction[{0}]: exception {1}", new Object[]{id, e.getMessage()});
            return;
        } finally {
            if (!error && active && reconstructionIsNeeded) {
                logger.log(Level.INFO, "reconstruction[{0}]: completed={1}", new Object[]{id, lastReconstructionWasCompleted});
            }
        }
    }

    public void setCompleted(boolean b) {
        lastReconstructionWasCompleted = b;
    }

}
