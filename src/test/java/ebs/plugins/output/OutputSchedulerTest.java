package ebs.plugins.output;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ebs.TestApp;
import ebs.plugins.input.dgt.boco.BocoBoard;
import ebs.plugins.output.upload.PluginGUI;
import ebs.tournament.Game;
import ebs.tournament.Round;
import ebs.tournament.Tournament;
import ebs.tournament.TournamentManager;

import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.Icon;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The update-type rule of the scheduler, which runs each game's upload every second here. */
class OutputSchedulerTest {

    /** Counts the uploads the scheduler asks for. */
    static class Counting implements OutputPlugin<PluginGUI> {
        final AtomicInteger calls = new AtomicInteger();
        final UpdateType type;
        volatile boolean active = true;

        Counting(UpdateType type) {
            this.type = type;
        }

        public void updateGame(BocoBoard board, Game game) {
            calls.incrementAndGet();
        }

        public int getPreferredUpdateTime() {
            return 1;
        }

        public UpdateType getUpdateType() {
            return type;
        }

        public int getNumberOfUpdateThreads() {
            return 1;
        }

        public boolean isEnabled() {
            return true;
        }

        public boolean isActive() {
            return active;
        }

        public void setActive(boolean on) {
            active = on;
        }

        public String getName() {
            return "counting";
        }

        public Icon getIcon() {
            return null;
        }

        public void start() {
        }

        public void stop() {
        }

        public void startRound(Round round) {
        }

        public void stopRound(Round round) {
        }

        public PluginGUI getGUI() {
            return null;
        }

        public void notifyOfTournamentUpdate() {
        }
    }

    private Tournament saved;
    private Game game;
    private OutputScheduler scheduler;
    private final BocoBoard board = UploadPluginsTest.board();

    @BeforeEach
    void setUp() throws Exception {
        TestApp.start();
        saved = TournamentManager.getSingleton().getTournament();
        game = UploadPluginsTest.fixture("R1");
    }

    @AfterEach
    void tearDown() {
        if (scheduler != null) {
            scheduler.executor.shutdownNow();
        }
        TournamentManager.getSingleton().setTournament(saved);
    }

    private int countAfter(Counting plugin, long millis) throws InterruptedException {
        Thread.sleep(millis);
        return plugin.calls.get();
    }

    @Test
    void onlyWhenUpdatedUploadsOnceForEachNewMoves() throws Exception {
        Counting plugin = new Counting(OutputPlugin.UpdateType.ONLY_WHEN_HAS_BEEN_UPDATED);
        scheduler = new OutputScheduler(plugin, 1);
        scheduler.updateGame(board, "32-28\n");
        assertEquals(1, countAfter(plugin, 3200));
        assertEquals("32-28\n", game.getMoves());

        scheduler.updateGame(board, "32-28\n");
        assertEquals(1, countAfter(plugin, 2200));

        scheduler.updateGame(board, "32-28\n19-23\n");
        assertEquals(2, countAfter(plugin, 2200));
    }

    @Test
    void everyTimeUploadsOnEachRunWhileActiveUntilTheGameLeavesTheBoard() throws Exception {
        Counting plugin = new Counting(OutputPlugin.UpdateType.EVERY_TIME);
        scheduler = new OutputScheduler(plugin, 1);
        scheduler.updateGame(board, "32-28\n");
        int running = countAfter(plugin, 3500);
        assertTrue(running >= 2, "runs: " + running);

        plugin.setActive(false);
        int paused = countAfter(plugin, 500);
        assertEquals(paused, countAfter(plugin, 2200));

        game.setBoardIdentifier("102");
        plugin.setActive(true);
        assertEquals(paused, countAfter(plugin, 2200));
    }

    @Test
    void aRepeatingUploadEndsWhenItsGameIsNoLongerInTheCurrentRound() throws Exception {
        Counting plugin = new Counting(OutputPlugin.UpdateType.EVERY_TIME);
        scheduler = new OutputScheduler(plugin, 1);
        scheduler.updateGame(board, "32-28\n");
        assertTrue(countAfter(plugin, 2500) >= 1);

        UploadPluginsTest.fixture("R2");
        int ended = countAfter(plugin, 1200);
        assertEquals(ended, countAfter(plugin, 2200));
    }
}
