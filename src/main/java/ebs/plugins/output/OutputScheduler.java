package ebs.plugins.output;

import ebs.ElectronicBoardServer;
import ebs.plugins.input.dgt.boco.BocoBoard;
import ebs.tournament.Game;
import ebs.tournament.Round;
import ebs.tournament.Tournament;
import ebs.tournament.TournamentManager;

import java.util.EventObject;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdesktop.application.Application;

/**
 * A class that schedules updates of games to an output plugin over time.
 */
public class OutputScheduler
{
    private static final Logger logger = Logger.getLogger(OutputScheduler.class.getName());
    private final int delay;
    private Map<Game,UpdateCommand> map = new ConcurrentHashMap<Game,UpdateCommand>();
    private final OutputPlugin plugin;

    /**
     * The pool size comes from the plugin when the scheduler is built and can later be changed
     * with setNumberOfUpdateThreads.
     */
    final ScheduledThreadPoolExecutor executor;
    final String NAME;

    public OutputScheduler(OutputPlugin plugin,int delay)
    {
        this.plugin = plugin;
        this.delay = delay;

        NAME = "OutputScheduler[" + plugin.getName() + "]";

        // newScheduledThreadPool rejects a negative thread count with IllegalArgumentException.
        executor = (ScheduledThreadPoolExecutor)Executors.newScheduledThreadPool(plugin.getNumberOfUpdateThreads());

        // shut down the executor when the application is exiting.
        ElectronicBoardServer.getApplication().addExitListener(new Application.ExitListener(){
			public boolean canExit(EventObject eo) { return true; }
			public void willExit(EventObject eo) {
				logger.log(Level.INFO, "OutputScheduler[{0}]: initiating shutdown.", plugin.getName());
				executor.shutdown();
			}
		});
		// The watchdog only logs when the executor ends or when the watchdog is interrupted.
		startWatchDog();
    }


	private void startWatchDog()
	{
		Thread t = new Thread(NAME + " watch dog")
			{
				public void run()
				{
					try {
						logger.log( Level.INFO, "{0}: started.", NAME);
						executor.awaitTermination(1000, TimeUnit.DAYS);
						logger.log( Level.SEVERE, "{0} terminated", NAME);
					} catch (InterruptedException ex) {
						logger.log( Level.SEVERE, "{0} Watchdog: interrupted!", NAME);
					}
				}
			};

		t.start();
	}


	/** Sets the number of threads to be employed for updates.
	 *@param n the number of background threads for this scheduler.
	 */
	public void setNumberOfUpdateThreads( int n )
	{
		// A ScheduledThreadPoolExecutor runs with its core pool size, so this sets how many
		// uploads can run at once.
		executor.setCorePoolSize( n );
	}


	/** Informs the scheduler that the game on the given board has changed.
	 */
	public void updateGame( BocoBoard board, String pdnString )
	{
		// get hold of the tournament data
        Tournament tournament = TournamentManager.getSingleton().getTournament();
        Game game = null;
        
        if (tournament != null) {
            Round round = tournament.getCurrentRound();
            // Without a current round there is no game to map the board to, so the update is
            // dropped.
            if (round == null) return;

            game = round.getGame(board.getId());
        }
        // Boards that have no game in the current round are ignored.
        if (game == null) return;

        // store the moves from the board in the game.
        game.setMoves(pdnString);


		UpdateCommand cmd = map.get(game);

        // if there is not yet a command for this game or the game has moved to a different
        // board, create a new one.
        if( cmd==null || !cmd.board.getId().equals( game.getBoardIdentifier() ) )
        {
			logger.log( Level.FINE, "creating update command for game at board{0}", game.getBoardIdentifier() );
			cmd = new UpdateCommand( board, game );
			map.put(game,cmd);
			// Runs repeatedly, first after delay seconds and then delay seconds after each run
			// ends. For example, with delay 10 the first upload comes about 10 s from now.
			executor.scheduleWithFixedDelay( cmd, delay, delay, TimeUnit.SECONDS );
        }

		// mark the command for an update if the moves have changed.
		if( !cmd.lastMoves.equals( pdnString ))
			cmd.counter++;
    }


    /**
     * One repeating task per game. counter above zero means new moves are waiting to be sent.
     */
    private class UpdateCommand implements Runnable
    {
		private String lastMoves = "";
		private final Game game;
        private BocoBoard board;
        private volatile int counter;
        private long timeOfLastUpdate = 0;

        UpdateCommand( BocoBoard board, Game g )
        {
            this.game = g;
            this.board = board;
            counter = 0;
        }

        public void run()
        {
			// skip the update if the plugin is inactive or disabled
			if( !plugin.isActive() || !plugin.isEnabled() )
				return;
			
            // An exception thrown from a task scheduled with scheduleWithFixedDelay stops its
            // later runs. Throwing here therefore ends the task once the game has moved to another
            // board or is no longer the board's game in the current round.
            Tournament tournament = TournamentManager.getSingleton().getTournament();
            Round round = tournament != null ? tournament.getCurrentRound() : null;
            if(!game.getBoardIdentifier().equals(board.getId()) || round == null || round.getGame(board.getId()) != game)
            {
                logger.log( Level.INFO, "removing update command for board {0}.", board.getId() );
                map.remove(game, this);
				throw new IllegalStateException("board and game no longer match!");
            }

			// Exceptions from the upload are caught here so that one failed upload does not cancel
			// the repeating task.
			try{

				long currentTime = System.currentTimeMillis();
				long dt = currentTime - timeOfLastUpdate;

				// ONLY_WHEN_HAS_BEEN_UPDATED plugins depend only on counter.
				boolean timeCondition = false;
				if( plugin.getUpdateType().equals( OutputPlugin.UpdateType.EVERY_TIME ) )
				{
					// update only if at least 1000 ms have passed
					timeCondition = ( dt >= 1000 );
				}


				// update if the time condition holds or new moves have been registered
				if( timeCondition || counter>0 )
				{
					// Reset before the upload, so moves registered while it runs trigger another
					// one.
					counter = 0;
					lastMoves = game.getMoves();

					updateGame( board, game );
				}
			}
			catch(Exception e)
			{
					logger.log( Level.SEVERE, " UpdateCommand died with exception {0}", e );
			}
			finally
			{
				logger.log( Level.INFO, "--------------- just finished updating game {0}", game.getBoardIdentifier() );
			}
        }

        private void updateGame( BocoBoard board, Game g )
        {
            plugin.updateGame(board,g);
        }
    }


}
