/*
 * Runs the DGT board-connection plugin's server on a free local port and talks to it as a board
 * client would. Every line sent is TEA-enciphered with the key TeaInputStream holds, while replies
 * are read as plain text. All tests share one logged-in client and its socket through client(),
 * and each test uses its own board ids so updates do not mix. Tests that install a live round put
 * back the earlier tournament afterwards.
 */
package ebs.plugins.input.dgt;

import static ebs.plugins.input.dgt.boco.SequenceRulesTest.ev;
import static ebs.plugins.input.dgt.boco.SequenceRulesTest.setup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import ebs.TestApp;
import ebs.plugins.PluginManager;
import ebs.plugins.input.dgt.boco.BocoBoard;
import ebs.plugins.input.dgt.boco.BocoClient;
import ebs.plugins.input.dgt.boco.tea.TeaInputStream;
import ebs.plugins.output.OutputManager;
import ebs.plugins.output.upload.UploadPlugin;
import ebs.tournament.Game;
import ebs.tournament.Round;
import ebs.tournament.Tournament;
import ebs.tournament.TournamentManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.jdesktop.application.Application;
import org.junit.jupiter.api.Test;

/** Live boards: a board-connection client logs in over a real socket and streams its boards. */
class LiveBoardsTest {
    /**
     * Both come from SequenceRulesTest.setup; TURNED passes the two letters in the other order,
     * and the start-round test expects it to mark a board swapped.
     */
    static final String BEGIN = setup('B', 'P');
    static final String TURNED = setup('P', 'B');

    /**
     * Set once by client() and kept for the whole JVM; replies holds the first four server lines
     * of the login exchange.
     */
    private static BocoPlugin plugin;
    private static ServerTask task;
    private static int port;
    private static Socket socket;
    private static String[] replies;
    private static BocoClient client;


    /** TEA-enciphers text, newline-padded to 8-byte blocks, with the key TeaInputStream holds. */
    static byte[] encrypt(String text) throws Exception {
        Field keyField = TeaInputStream.class.getDeclaredField("KEY");
        keyField.setAccessible(true);
        int[] k = (int[]) keyField.get(null);
        byte[] plain = text.getBytes(StandardCharsets.US_ASCII);
        // Length is rounded up to a multiple of 8: 13 bytes give (13+7)/8*8 = 16, and the three
        // extra bytes are set to newline.
        byte[] b = Arrays.copyOf(plain, (plain.length + 7) / 8 * 8);
        Arrays.fill(b, plain.length, b.length, (byte) '\n');
        ByteBuffer buf = ByteBuffer.wrap(b);
        for (int i = 0; i < b.length; i += 8) {
            // Each 8-byte block is read as two big-endian ints, ByteBuffer's default order,
            // enciphered over 32 cycles and written back in place.
            int v0 = buf.getInt(i), v1 = buf.getInt(i + 4), sum = 0;
            for (int c = 0; c < 32; c++) {
                sum += 0x9E3779B9;
                v0 += ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + k[1]);
                v1 += ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + k[3]);
            }
            buf.putInt(i, v0).putInt(i + 4, v1);
        }
        return b;
    }

    static void send(String... lines) throws Exception {
        for (String line : lines) {
            // Each line is enciphered on its own, so its padding newlines follow it directly.
            socket.getOutputStream().write(encrypt(line + "\n"));
        }
        socket.getOutputStream().flush();
    }

    static String update(String board, String key, String value) {
        // For example, board 911, key clockwhite and value 1.29.58 give 320 OBJECTUPDATE
        // boco_911.clockwhite=1.29.58.
        return "320 OBJECTUPDATE boco_" + board + "." + key + "=" + value;
    }

    /** Polls up to 15 s for a non-null result. */
    static <T> T waitFor(Callable<T> probe) throws Exception {
        // 300 tries 50 ms apart; an exception from the probe propagates at once.
        for (int i = 0; i < 300; i++) {
            T result = probe.call();
            if (result != null) {
                return result;
            }
            Thread.sleep(50);
        }
        return fail("timed out");
    }

    static BocoBoard boardWith(String id, String key, String value) throws Exception {
        return waitFor(() -> {
            BocoBoard b = client.getBoard(id);
            // Waits until the board exists and its key holds the value, since the server applies
            // updates after send has returned.
            return b != null && value.equals(b.get(key)) ? b : null;
        });
    }

    /** Makes a round of the games the current one; returns the tournament it replaced. */
    static Tournament liveRound(Game... games) {
        Tournament t = new Tournament();
        Round r = new Round();
        r.setName("live");
        Arrays.stream(games).forEach(r::addGame);
        t.addRound(r);
        t.setCurrentRound(r);
        Tournament old = TournamentManager.getSingleton().getTournament();
        TournamentManager.getSingleton().setTournament(t);
        return old;
    }

    /**
     * Starts a server task on a free port as the plugin does and logs in once per test JVM. The
     * socket stays open: closing it pops the program's warning dialog.
     */
    static synchronized BocoClient client() throws Exception {
        if (client == null) {
            TestApp.start();
            plugin = (BocoPlugin) PluginManager.instance().inputPlugins().stream()
                .filter(p -> p instanceof BocoPlugin).findFirst().orElseThrow();
            PluginGUI gui = plugin.getGUI();
            // The port is chosen by binding port 0 and closing that socket at once, so the server
            // task can bind the port itself.
            try (ServerSocket free = new ServerSocket(0)) {
                port = free.getLocalPort();
            }
            task = new ServerTask(port, plugin, Application.getInstance(), gui, gui, gui);
            task.execute();
            // Retries connecting until the server task has bound the port.
            socket = waitFor(() -> {
                try {
                    return new Socket("127.0.0.1", port);
                } catch (IOException e) {
                    return null;
                }
            });
            socket.setSoTimeout(10000);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            // The server speaks first with a welcome and an identification request, then answers
            // ID and LOGIN with one line each; the test expects codes 160, 161, 163 and 165.
            String welcome = in.readLine(), identify = in.readLine();
            send("162 ID live-boards-test");
            String loginRequired = in.readLine();
            send("164 LOGIN tester");
            replies = new String[] {welcome, identify, loginRequired, in.readLine()};
            // The client appears in the GUI's client list once its login is handled and is found
            // by the identification just sent.
            client = waitFor(() -> (BocoClient) Arrays.stream(gui.getClientListModel().toArray())
                .filter(c -> ((BocoClient) c).getIdentification().equals("live-boards-test"))
                .findFirst().orElse(null));
        }
        return client;
    }

    @Test
    void clientLogsInAndItsBoardIsListedWithItsClocks() throws Exception {
        BocoClient c = client();
        assertEquals(List.of("160", "161", "163", "165"),
            Arrays.stream(replies).map(r -> r.substring(0, 3)).toList());
        assertEquals("tester", c.getLogin());
        // Clock values go out with dots and are expected back with colons: 1.29.58 becomes
        // 1:29:58.
        send(update("911", "clockwhite", "1.29.58"), update("911", "clockblack", "1.30.00"));
        BocoBoard board = boardWith("911", BocoBoard.CLOCKBLACK, "1:30:00");
        assertEquals("1:29:58", board.get(BocoBoard.CLOCKWHITE));
        // The board must be listed by both the plugin's board source and the plugin manager's.
        assertTrue(plugin.getBoardSource().getBoards().contains(board));
        assertTrue(PluginManager.instance().getBoardSource().getBoards().contains(board));

        // Stops the shared server; the relogin test starts a server of its own for this reason.
        task.stop();
        waitFor(() -> task.isDone() ? task : null);
        // Once the server has stopped, nothing listens on the port, so connecting is refused.
        assertThrows(ConnectException.class, () -> new Socket("127.0.0.1", port).close());
    }

    @Test
    void hashSequencesAndUnknownLinesLeaveTheBoardAsItWas() throws Exception {
        client();
        // After the starting sequence come a sequence beginning with # and an unknown 999 line;
        // the clock update sent last shows when all of them have been handled.
        send(update("912", "sequence", BEGIN), update("912", "sequence", "#5f3a"), "999 HELLO",
            update("912", "clockwhite", "0.05.00"));
        BocoBoard board = boardWith("912", BocoBoard.CLOCKWHITE, "0:05:00");
        // Neither the # sequence nor the unknown line changed the stored sequence or its events
        // prefix.
        assertEquals(BEGIN, board.get(BocoBoard.SEQUENCE));
        assertEquals(BEGIN, board.getEventsPrefix());
    }

    @Test
    void teaStreamJoinsBlocksSplitAcrossReadsAndDropsAPartialLastBlock() throws Exception {
        byte[] whole = encrypt("162 ID board\n");
        // Five extra bytes, fewer than a block, follow the enciphered blocks and are expected to
        // be dropped.
        byte[] sent = Arrays.copyOf(whole, whole.length + 5);
        // at most three bytes arrive per read
        TeaInputStream in = new TeaInputStream(new FilterInputStream(new ByteArrayInputStream(sent)) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 3));
            }
        }, true);
        // The padding newlines stay in the output: 13 text bytes plus 3 padding bytes make the 16
        // returned.
        assertEquals("162 ID board\n\n\n\n", new String(in.readAllBytes(), StandardCharsets.US_ASCII));
    }

    @Test
    void startRoundMarksTheGameOnTheTurnedBoardSwapped() throws Exception {
        client();
        send(update("921", "sequence", BEGIN), update("922", "sequence", TURNED));
        BocoBoard turned = boardWith("922", BocoBoard.SEQUENCE, TURNED);
        boardWith("921", BocoBoard.SEQUENCE, BEGIN);
        // The regular game starts out swapped, so the test shows startRound setting it to REGULAR
        // from its board.
        Game regularGame = new Game("921"), turnedGame = new Game("922");
        regularGame.setClockPosition(Game.SWAPPED);
        Tournament old = liveRound(regularGame, turnedGame);
        Round round = TournamentManager.getSingleton().getTournament().getCurrentRound();
        try {
            plugin.startRound(round);
            assertEquals(Game.REGULAR, regularGame.getClockPosition());
            assertEquals(Game.SWAPPED, turnedGame.getClockPosition());
            assertTrue(turned.getSwappedClockPosition());
        } finally {
            // stopRound and the tournament restore run even on failure, because the plugin and the
            // manager are shared.
            plugin.stopRound(round);
            TournamentManager.getSingleton().setTournament(old);
        }
    }

    @Test
    void movesPlayedOnABoardReachItsGame() throws Exception {
        client();
        send(update("931", "sequence", BEGIN));
        boardWith("931", BocoBoard.SEQUENCE, BEGIN);
        Game game = new Game("931");
        Tournament old = liveRound(game);
        Round round = TournamentManager.getSingleton().getTournament().getCurrentRound();
        UploadPlugin upload = (UploadPlugin) PluginManager.instance().outputPlugins().stream()
            .filter(p -> p instanceof UploadPlugin).findFirst().orElseThrow();
        // The upload plugin is switched on for the round and returned to its earlier state
        // afterwards.
        boolean wasEnabled = upload.getLocalData().isActive();
        upload.getLocalData().setActive(true);
        // as the live round's start does
        OutputManager.getSingleton().setActive(true);
        PluginManager.instance().startRound(round);
        try {
            // 32-28, 19-23, 28x19 with the taken man lifted after the capturing man is put down
            String s = BEGIN;
            // The sequence grows by each step's events, and every update carries the whole
            // sequence so far.
            for (String step : new String[] {ev(32, '_') + ev(28, 'P'), ev(19, '_') + ev(23, 'B'),
                ev(28, '_') + ev(19, 'P'), ev(23, '_')}) {
                s += step;
                send(update("931", "sequence", s));
            }
            // Waits for the capture as the second move, then checks both halves of move 1.
            String moves = waitFor(() -> game.getMoves().contains("2. 28x19") ? game.getMoves() : null);
            assertTrue(moves.contains("1. 32-28") && moves.contains("1... 19-23"), moves);
        } finally {
            PluginManager.instance().stopRound(round);
            OutputManager.getSingleton().setActive(false);
            upload.getLocalData().setActive(wasEnabled);
            TournamentManager.getSingleton().setTournament(old);
        }
    }

    /** Logs in with the identification on a new socket; returns it once access is granted. */
    static Socket login(int serverPort, String identification) throws Exception {
        Socket s = new Socket("127.0.0.1", serverPort);
        s.setSoTimeout(10000);
        // ID and LOGIN go out together in one enciphered write.
        s.getOutputStream().write(encrypt("162 ID " + identification + "\n164 LOGIN tester\n"));
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
        // Reads lines until one starts with 165, the code the shared login got after LOGIN.
        for (String line = in.readLine(); !line.startsWith("165"); line = in.readLine()) {
        }
        return s;
    }

    @Test
    void aNewLoginOfAClientEndsItsOldConnectionWithoutAWarning() throws Exception {
        client();
        // A list safe for concurrent use, because server-side logging may add records while the
        // test thread reads it.
        List<String> logged = new CopyOnWriteArrayList<>();
        Logger logger = plugin.getLogger();
        Handler handler = new Handler() {
            @Override public void publish(LogRecord r) { logged.add(r.getMessage()); }
            @Override public void flush() {}
            @Override public void close() {}
        };
        logger.addHandler(handler);
        // a server of its own: another test stops the shared one
        int serverPort;
        try (ServerSocket free = new ServerSocket(0)) {
            serverPort = free.getLocalPort();
        }
        ServerTask server = new ServerTask(serverPort, plugin, Application.getInstance(), plugin.getGUI(),
            plugin.getGUI(), plugin.getGUI());
        server.execute();
        try {
            // The first login retries until the new server accepts connections; its socket is left
            // open.
            waitFor(() -> {
                try {
                    return login(serverPort, "relogin-test");
                } catch (IOException e) {
                    return null;
                }
            });
            // A second login with the same identification must end the first connection.
            login(serverPort, "relogin-test");
            // Waits for a message starting with stopped receiving, then allows 500 ms more for a
            // late No longer receiving message before asserting that none came.
            waitFor(() -> logged.stream().anyMatch(m -> m.startsWith("stopped receiving")) ? logged : null);
            Thread.sleep(500);
            assertTrue(logged.stream().noneMatch(m -> m.contains("No longer receiving")), logged.toString());
        } finally {
            logger.removeHandler(handler);
            // The handler is removed and this server stopped, so neither affects other tests.
            server.stop();
        }
    }
}
