package ebs.plugins.input.dgt.movereconstructor;

import ebs.ElectronicBoardServer;
import ebs.plugins.input.dgt.movereconstructor.commands.Command;

import java.util.EventObject;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.jdesktop.application.Application;

/**
 * The command scheduler starts commands, which represent updates to the
 * external dgt library.
 * 
 * The LibraryWrapper class maintains itself an instance, so the user of
 * this class has to make sure that both classes are initialized and disposed 
 * together.
 */
public class CommandScheduler {
    final ScheduledExecutorService executor;

    final static Logger logger = Logger.getLogger(CommandScheduler.class.getName());

    public CommandScheduler() {
        logger.info("CommandScheduler: started.");
        // One thread, so library calls run one at a time and never overlap.
        executor = Executors.newSingleThreadScheduledExecutor();
        ElectronicBoardServer.getApplication().addExitListener(new Application.ExitListener() {

            @Override
            public boolean canExit(EventObject eo) {
                return true;
            }

            @Override
            public void willExit(EventObject eo) {
                logger.info("CommandScheduler: initiating shutdown.");
                // Lets queued work finish, after which the watchdog wakes and logs.
                executor.shutdown();
            }
        });
        startWatchDog();
    }
    
    /**
     * Times are in seconds. Each run starts period seconds after the previous one ends, and if a
     * run throws, no further runs happen.
     */
    public synchronized void addPeriodicCommand(Runnable cmd, int initialDelay, int period) {
        // Once shut down the executor would reject new work, so such requests are dropped.
        if( !executor.isShutdown() )
            executor.scheduleWithFixedDelay(cmd, initialDelay, period, TimeUnit.SECONDS);
    }
    
    public synchronized void addCommand(Command cmd, int delay) {
        if( !executor.isShutdown() ) {
            executor.schedule(cmd, delay, TimeUnit.SECONDS);
        }
    }
    
    /**
     * Simple watch dog thread that supervises the {@link CommandScheduler}.
     */
    private void startWatchDog() {
        Thread t = new Thread("CommandScheduler watch dog") {

            @Override
            public void run() {
                try {
                    logger.info("CommandScheduler Watchdog: started.");
                    // Blocks until the executor terminates after shutdown; the long timeout keeps
                    // it waiting for the whole run.
                    executor.awaitTermination(1000, TimeUnit.DAYS);
                    logger.severe("CommandScheduler terminated");
                } catch (InterruptedException ex) {
                    logger.severe("CommandScheduler Watchdog: interrupted!");
                }
            }

        };
        t.start();
    }
}
