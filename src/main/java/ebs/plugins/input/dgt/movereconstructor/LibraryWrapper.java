/*
 * Bridges boards to the native boco library loaded through JNA. Each wrapper creates one native
 * game map in its constructor and passes that handle to every native call. Game data and prefix
 * requests, and sequence messages arriving at the listener, become commands queued on a
 * single-threaded scheduler. Each added board also gets a reconstruction command that is rerun
 * every three seconds. These commands are kept in a static map by board, so fetching a
 * reconstruction can record whether it completed and a reset can mark it incomplete again. Native
 * calls catch and log exceptions and return null or nothing instead of throwing.
 */
package ebs.plugins.input.dgt.movereconstructor;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import ebs.plugins.input.dgt.ExternalLibrary;
import ebs.plugins.input.dgt.boco.BocoBoard;
import ebs.plugins.input.dgt.boco.BocoClient;
import ebs.plugins.input.dgt.message.DGTMessage;
import ebs.plugins.input.dgt.message.DGTMessageListener;
import ebs.plugins.input.dgt.message.DGTSequenceMessage;
import ebs.plugins.input.dgt.message.SetPrefixMessage;
import ebs.plugins.input.dgt.movereconstructor.commands.Command;
import ebs.plugins.input.dgt.movereconstructor.commands.ReconstructionCommand;
import ebs.plugins.input.dgt.movereconstructor.commands.SetGameDataCommand;
import ebs.plugins.input.dgt.movereconstructor.commands.SetPrefixCommand;
import ebs.plugins.input.dgt.movereconstructor.commands.UpdateGameCommand;
import ebs.tournament.Game;
import ebs.tournament.Player;
import ebs.tournament.Round;
import ebs.tournament.Tournament;
import ebs.tournament.TournamentManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LibraryWrapper {

    private static final Logger logger = Logger.getLogger(LibraryWrapper.class.getName());

    /**
     * Bound to the native "boco" library through JNA when the class loads; null when the library
     * is not installed.
     */
    static final ExternalLibrary library = loadLibrary();

    private static ExternalLibrary loadLibrary() {
        try {
            // JNA binds the interface's methods to same-named functions of the shared library
            // "boco"; UnsatisfiedLinkError covers the case where it cannot be found.
            return Native.loadLibrary("boco", ExternalLibrary.class);
        } catch (UnsatisfiedLinkError e) {
            return null;
        }
    }

    /**
     * The library is able to handle multiple games. The handler is a pointer to
     * an internal map.
     */
    private final Pointer handler;
    private final BocoClient boco;
    
    /**
     * Seconds before the first reconstruction run and between the end of one run and the start of
     * the next, since the scheduler uses a fixed delay.
     */
    private final int RECONSTRUCTION_DELAY = 3;
    private final int NODELAY = 0;
    private final CommandScheduler scheduler = new CommandScheduler();
    private final MyDGTMessageListener myMessageListener;

    /**
     * This map is static and keyed by board, so all wrappers share it, and a later addBoard for
     * the same board replaces the stored command.
     */
    private static Map<BocoBoard,ReconstructionCommand> commandMap = new ConcurrentHashMap<BocoBoard,ReconstructionCommand>();

    private boolean active;
    
    public LibraryWrapper(BocoClient boco) {
        this.boco = boco;
        myMessageListener = new MyDGTMessageListener();
        handler = library.create_boco_game_map();
    }

    public DGTMessageListener getMessageListener() {
        return myMessageListener;
    }

    public static boolean isExternalLibraryAvailable() {
        return library != null;
    }
    
    public void scheduleSetGameDataCommand(BocoBoard board) {
        SetGameDataCommand cmd = new SetGameDataCommand(this, board);
        scheduler.addCommand(cmd, NODELAY);
    }
 
    public void scheduleSetEventsPrefixCommand(BocoBoard board) {
        SetPrefixMessage msg = new SetPrefixMessage(board);
        // The message captures the board's events prefix and clocks now, when the command is
        // scheduled, not when it runs.
        SetPrefixCommand cmd = new SetPrefixCommand(this, msg);
        scheduler.addCommand(cmd, NODELAY);
    }

    /**
     * Adds a repeated reconstruction command in the command scheduler
     */
    public void addBoard(BocoBoard board) {
        ReconstructionCommand cmd = new ReconstructionCommand(this, board);
        commandMap.put(board, cmd);
        // The map entry lets getReconstruction and resetGame reach this command while the
        // scheduler keeps rerunning it.
        scheduler.addPeriodicCommand(cmd, RECONSTRUCTION_DELAY, RECONSTRUCTION_DELAY);
    }

    /**
     * Static and shared by all wrappers, so a doubling triggered by one board enlarges the buffer
     * for every later call.
     */
    private static int bufferLength = 32768;
    
    private static String getReconstruction(Pointer handler, BocoBoard board,
            double time)
    {
        try {
            byte[] buf = new byte[bufferLength];
            IntByReference completed = new IntByReference();
            // The library is offered one byte less than the buffer, so there is always room for
            // the terminating zero written below; n is treated as the length of the reconstructed
            // text.
            int n = library.reconstruct_game(handler, board.getId(), time, buf.length - 1, 
                    buf, completed);
            ReconstructionCommand cmd = commandMap.get(board);
            // Any nonzero completed flag counts as finished.
            cmd.setCompleted(completed.getValue() != 0);

            // With the default of 32768 bytes the library may write 32767. If it reports n =
            // 40000, the text did not fit, so the buffer grows to 65536 and null is returned,
            // leaving the retry to the next periodic run.
            if (n > buf.length - 1) {
                // double the buffer size; the caller retries on the next run
                bufferLength = 2 * bufferLength;
                logger.log(Level.INFO, "(buflength doubled -->{0})", bufferLength);
                return null;
            }
            // Terminating the text at n makes Native.toString stop there rather than read stale
            // bytes left from earlier.
            buf[n] = 0;
            return Native.toString(buf);
        } catch (Exception e) {
            e.printStackTrace(System.err);
            logger.log(Level.SEVERE, "{0}\n{1}", new Object[]{e.toString(), e.getMessage()});
            return null;
        }
    }

    public String getReconstruction(BocoBoard board, double time) {
        return getReconstruction(handler, board, time);
    }
    
    static void onIncompleteReconstruction(BocoBoard board) {
    }
    
    public boolean isActive() {
        return active;
    }
    
    public void setActive(boolean on) {
        this.active = on;
    }
    
    private class MyDGTMessageListener implements DGTMessageListener {

        public void notify(DGTMessage msg) {

            // Only sequence messages cause work. Each becomes an UpdateGameCommand scheduled with
            // no delay on the single scheduler thread, so updates run one at a time in submission
            // order.
            if( msg instanceof DGTSequenceMessage ) {

                Command cmd = new UpdateGameCommand(LibraryWrapper.this, msg);
                scheduler.addCommand(cmd, NODELAY);

            }
            else
                logger.log(Level.INFO, "ignored this message :{0}", msg);
        }
        
    }


    public void updateGameEvents(BocoBoard board, String events, double time, String whiteClock, String blackClock, int clockStatus) {
        updateGameEvents(handler, board, events, time, whiteClock, blackClock, clockStatus);
    }
    
    private static void updateGameEvents(Pointer handler, BocoBoard board, String events, double time, String whiteClock, String blackClock, int clockStatus) {
        try {
            // Missing clock readings are replaced by seven spaces before the native call.
            whiteClock = whiteClock == null ? "       " : whiteClock;
            blackClock = blackClock == null ? "       " : blackClock;
            logger.log(Level.INFO, "updateGameEvents: [ {0} ]: {1} - {2} / clockStatus={3}", new Object[]{board.getId(), whiteClock, blackClock, clockStatus});
            library.update_game_events(handler, board.getId(), events, time, whiteClock, blackClock, clockStatus);
        } catch (Exception e) {
            e.printStackTrace(System.err);
            logger.log(Level.SEVERE, "{0}\n{1}", new Object[]{e.toString(), e.getMessage()});
        }
    }

    public static void resetGame(Pointer handler, BocoBoard board, String boardPosition, double time, String whiteClock, String blackClock, boolean swappedClockPosition) {
        try {
            logger.log(Level.INFO, "reset game: {0}", boardPosition);
            whiteClock = whiteClock == null ? "       " : whiteClock;
            blackClock = blackClock == null ? "       " : blackClock;

            String id = board.getId();
            Tournament tournament = TournamentManager.getSingleton().getTournament();
            // Each lookup falls back to null, so a missing tournament, round or game yields the
            // default names "white", "black" and "round" rather than an exception.
            Round round = tournament == null ? null : tournament.getCurrentRound();
            Game game = round == null ? null : round.getGame(id);
            String white = (game != null && game.getWhitePlayer() !=null) ? game.getWhitePlayer().getName() : "white";
            String black = (game != null && game.getBlackPlayer() !=null) ? game.getBlackPlayer().getName() : "black";
            String roundName = (round == null ? "round" : round.getName());
            logger.log(Level.INFO, "setGameData: [ {0} ]: {1} - {2} @ {3}", new Object[]{id, white, black, roundName});
            library.reset_game(handler, id, boardPosition, time, whiteClock, blackClock, white, black, roundName, swappedClockPosition);
        } catch (Exception e) {
            e.printStackTrace(System.err);
            logger.log(Level.SEVERE, "{0}\n{1}", new Object[]{e.toString(), e.getMessage()});
        }
    }

    public void resetGame(BocoBoard board, String boardPosition, double time, String whiteClock, String blackClock, boolean swappedClockPosition) {
        resetGame(handler, board, boardPosition, time, whiteClock, blackClock, swappedClockPosition);
        // After a reset, the board's reconstruction is marked incomplete again; boards never
        // passed to addBoard have no command and are skipped.
        ReconstructionCommand cmd = commandMap.get(board);
        if( cmd != null )
            cmd.setCompleted(false);
    }
    
    public void setGameData(BocoBoard board) {
        try {
            TournamentManager manager = TournamentManager.getSingleton();
            Tournament tournament = manager.getTournament();
            // Unlike resetGame, a missing tournament or round throws here and is only logged, so
            // no game data reaches the library; a missing game or player name still falls back to
            // "white" and "black".
            Round round = tournament.getCurrentRound();
            String roundName = round.getName();
            Game game = round.getGame(board.getId());
            String id = board.getId();
            Player white = (game == null ? null : game.getWhitePlayer() );
            Player black = (game == null ? null : game.getBlackPlayer() );
            String whiteName = (white != null && white.getName() != null ? white.getName() : "white");
            String blackName = (black != null && black.getName() != null ? black.getName() : "black");
            logger.log(Level.INFO, "setGameData: [ {0} ]: {1} - {2} @ {3}", new Object[]{id, whiteName, blackName, roundName});
            library.set_game_data(handler, id, whiteName, blackName, roundName);
        } catch (Exception e) {
            e.printStackTrace(System.err);
            logger.log(Level.SEVERE, "{0}\n{1}", new Object[]{e.toString(), e.getMessage()});
        }
    }

}
