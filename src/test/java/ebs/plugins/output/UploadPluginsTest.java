package ebs.plugins.output;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ebs.TestApp;
import ebs.plugins.PluginManager;
import ebs.plugins.input.dgt.boco.BocoBoard;
import ebs.plugins.output.upload.PluginGUI;
import ebs.plugins.output.upload.UploadPlugin;
import ebs.tournament.Game;
import ebs.tournament.Player;
import ebs.tournament.Round;
import ebs.tournament.Tournament;
import ebs.tournament.TournamentManager;
import ebs.util.LDFUtil;
import ebs.util.vfs.FtpSettings;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

import org.apache.commons.vfs.VFS;
import org.apache.commons.vfs.provider.GenericFileName;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The two upload plugins of the running program, writing to file:// folders. */
class UploadPluginsTest {
    static final String MOVES = "32-28 {%clock w1:30:00 b1:30:00}\n19-23 {%clock w1:29:50 b1:30:00}\n";

    static final String[] PLUGINS = {"dambolite", "Tournament client"};

    @TempDir
    Path dir;
    private Tournament saved;
    private Game game;
    private BocoBoard board;
    private final Object[][] applied = new Object[2][];

    static Game fixture(String roundName) {
        Tournament t = new Tournament();
        t.setName("Open");
        t.setSite("Here");
        Round round = new Round();
        round.setName(roundName);
        round.addGame(new Game("100"));
        Game g = new Game("101");
        g.setWhitePlayer(new Player("Wit"));
        g.setBlackPlayer(new Player("Zwart"));
        g.setMoves(MOVES);
        round.addGame(g);
        t.addRound(round);
        t.setCurrentRound(round);
        TournamentManager.getSingleton().setTournament(t);
        return g;
    }

    static BocoBoard board() {
        BocoBoard b = new BocoBoard(null, "101");
        b.put("clockwhite", "1:29.58");
        b.put("clockblack", "1:29.40");
        b.put("clockstate", "blackrunning");
        b.put("clockbattery", "ok");
        return b;
    }

    static UploadPlugin plugin(String name) {
        for (OutputPlugin p : PluginManager.instance().outputPlugins()) {
            if (p.getName().equals(name)) {
                return (UploadPlugin) p;
            }
        }
        throw new AssertionError(name);
    }

    /** The control a user sees next to a label, or the check box with that text. */
    @SuppressWarnings("unchecked")
    static <T extends Component> T control(PluginGUI gui, String label) {
        Component[] cs = gui.getComponents();
        for (int i = 0; i < cs.length; i++) {
            if (cs[i] instanceof JLabel l && label.equals(l.getText())) {
                return (T) cs[i + 1];
            }
            if (cs[i] instanceof JCheckBox b && label.equals(b.getText())) {
                return (T) b;
            }
        }
        throw new AssertionError(label);
    }

    /** Types a target into the plugin's settings tab and presses Apply. */
    static void target(UploadPlugin p, String protocol, String folder, boolean active, boolean compress) throws Exception {
        TestApp.onEdt(() -> {
            PluginGUI gui = p.getGUI();
            ((JComboBox<?>) control(gui, "Protocol")).setSelectedItem(protocol);
            ((JTextField) control(gui, "Folder")).setText(folder);
            ((JCheckBox) control(gui, "Active")).setSelected(active);
            ((JCheckBox) control(gui, "Compress (gzip)")).setSelected(compress);
            gui.applyData();
            return null;
        });
    }

    @BeforeEach
    void setUp() throws Exception {
        TestApp.start();
        saved = TournamentManager.getSingleton().getTournament();
        game = fixture("R1");
        board = board();
        for (int i = 0; i < 2; i++) {
            var d = plugin(PLUGINS[i]).getLocalData();
            applied[i] = new Object[] {d.getFtpSettings().getProtocol(), d.getFtpSettings().getFolder(), d.isActive(), d.getCompressData()};
        }
    }

    @AfterEach
    void tearDown() throws Exception {
        for (int i = 0; i < 2; i++) {
            Object[] a = applied[i];
            target(plugin(PLUGINS[i]), (String) a[0], (String) a[1], (Boolean) a[2], (Boolean) a[3]);
        }
        TournamentManager.getSingleton().setTournament(saved);
    }

    private String read(String file) throws Exception {
        return Files.readString(dir.resolve(file), StandardCharsets.UTF_8);
    }

    private static String tags(String result) {
        return "[Event \"Open\"]\n[Site \"Here\"]\n[Round \"R1\"]\n[White \"Wit\"]\n[Black \"Zwart\"]\n"
                + "[BoardId \"101\"]\n[GeneratedBy]\n[Result \"" + result + "\"]\n";
    }

    private static String withoutGenerator(String pdn) {
        return pdn.replaceFirst("\\[GeneratedBy \"[^\"]*\"\\]", "[GeneratedBy]");
    }

    @Test
    void damboliteUploadsTheGameWithTheBoardClocksInItsLastClockTag() throws Exception {
        UploadPlugin p = plugin("dambolite");
        target(p, "file://", dir.toString(), true, false);
        p.updateGame(board, game);
        assertEquals(tags("*") + "32-28 {%clock w1:30:00 b1:30:00}\n19-23 {%clock w1:29:58 b1:29:40}\n",
                withoutGenerator(read("R1/2.pdn")));

        game.setWhitePlayer(new Player("Dvořák"));
        p.updateGame(board, game);
        assertTrue(read("R1/2.pdn").contains("[White \"Dvořák\"]"), read("R1/2.pdn"));
    }

    @Test
    void damboliteSwapsTheClocksOfATurnedClockAndGzipsWhenCompressing() throws Exception {
        UploadPlugin p = plugin("dambolite");
        target(p, "file://", dir.toString(), true, true);
        game.setClockPosition(Game.SWAPPED);
        p.updateGame(board, game);
        try (GZIPInputStream in = new GZIPInputStream(new FileInputStream(dir.resolve("R1/2.pdn").toFile()))) {
            String pdn = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(pdn.endsWith("\n19-23 {%clock w1:29:40 b1:29:58}\n"), pdn);
        }
    }

    @Test
    void damboliteKeepsTheRecordedClocksOfAHistoryViewOrAFinishedGame() throws Exception {
        UploadPlugin p = plugin("dambolite");
        target(p, "file://", dir.toString(), true, false);
        game.setLastMoveIndex(1);
        p.updateGame(board, game);
        assertEquals(tags("*") + "32-28 {%clock w1:30:00 b1:30:00}\n", withoutGenerator(read("R1/2.pdn")));

        game.setLastMoveIndex(-1);
        game.setResult(Game.WHITEWINS);
        p.updateGame(board, game);
        assertEquals(tags("2-0") + MOVES, withoutGenerator(read("R1/2.pdn")));
    }

    /** Fields 1-50 of the begin position as digits (black 2, white 1) after 32-28 and, if asked, 19-23. */
    private static String digits(boolean both) {
        char[] f = ("2".repeat(20) + "0".repeat(10) + "1".repeat(20)).toCharArray();
        f[31] = '0';
        f[27] = '1';
        if (both) {
            f[18] = '0';
            f[22] = '2';
        }
        return new String(f);
    }

    private static final String NAMES = "G " + String.format("%-25s%-25s", "Wit", "Zwart") + "\r\n";

    @Test
    void tournamentClientUploadsThePositionFile() throws Exception {
        UploadPlugin p = plugin("Tournament client");
        target(p, "file://", dir.toString(), true, false);
        p.updateGame(board, game);
        assertEquals(NAMES + digits(true) + "12958" + "12940" + "1100010" + "000N" + "   " + "\r\n"
                + "  1. 32-28 19-23\r\n", read("R1/2.pos"));
    }

    @Test
    void tournamentClientCutsAtTheGameEndAndFollowsATurnedClock() throws Exception {
        UploadPlugin p = plugin("Tournament client");
        target(p, "file://", dir.toString(), true, false);
        game.setLastMoveIndex(1);
        game.setClockPosition(Game.SWAPPED);
        game.setResult(Game.WHITEWINS);
        p.updateGame(board, game);
        assertEquals(NAMES + digits(false) + "12940" + "12958" + "1100100" + "000N" + "2-0" + "\r\n"
                + "  1. 32-28", read("R1/2.pos"));
    }

    @Test
    void settingsSurviveStopAndStartWithThePasswordEncryptedOnDisk() throws Exception {
        UploadPlugin p = plugin("dambolite");
        String interval = TestApp.onEdt(() -> ((JTextField) control(p.getGUI(), "Interval (seconds)")).getText());
        TestApp.onEdt(() -> {
            ((JPasswordField) control(p.getGUI(), "Password")).setText("geheim7");
            ((JTextField) control(p.getGUI(), "Interval (seconds)")).setText("17");
            p.getGUI().applyData();
            return null;
        });
        try {
            p.stop();
            assertEquals("geheim7", p.getGUI().getData().getFtpSettings().getPassword());
            String xml = Files.readString(new File(TestApp.home(), ".ElectronicBoardServer/dambolite2.xml").toPath());
            assertTrue(xml.contains("password") && xml.contains("17"), xml);
            assertFalse(xml.contains("geheim7"), xml);
            TestApp.onEdt(() -> { p.start(); return null; });
            assertEquals("geheim7", p.getLocalData().getFtpSettings().getPassword());
            assertEquals(17, p.getPreferredUpdateTime());
            assertEquals("geheim7", TestApp.onEdt(() -> new String(((JPasswordField) control(p.getGUI(), "Password")).getPassword())));
        } finally {
            TestApp.onEdt(() -> {
                p.start();
                ((JPasswordField) control(p.getGUI(), "Password")).setText("");
                ((JTextField) control(p.getGUI(), "Interval (seconds)")).setText(interval);
                p.getGUI().applyData();
                p.stop();
                p.start();
                return null;
            });
        }
    }

    @Test
    void uploadMonitorCountsUploadsAndErrorsPerPluginAndFile() throws Exception {
        game = fixture("monitor");
        UploadPlugin p = plugin("dambolite");
        target(p, "file://", dir.toString(), true, false);
        p.updateGame(board, game);
        File notAFolder = Files.writeString(dir.resolve("plain.txt"), "x").toFile();
        target(p, "file://", notAFolder.getPath(), true, false);
        p.updateGame(board, game);

        TableModel model = TestApp.onEdt(() -> table(OutputManager.getSingleton().getView()).getModel());
        int row = -1;
        for (int r = 0; r < model.getRowCount(); r++) {
            if ("dambolite".equals(model.getValueAt(r, 0)) && "monitor/2.pdn".equals(model.getValueAt(r, 1))) {
                row = r;
            }
        }
        assertTrue(row >= 0, "no row for dambolite monitor/2.pdn");
        assertEquals(2, column(model, row, "#uploads"));
        assertEquals(1, column(model, row, "#errors"));
        assertEquals(0, column(model, row, "active"));
        assertTrue(Files.exists(dir.resolve("monitor/2.pdn")));

        // "restart upload" on the monitor resets the file system manager; the next upload works
        Files.delete(dir.resolve("monitor/2.pdn"));
        TestApp.onEdt(() -> {
            button(OutputManager.getSingleton().getView(), "restart upload").doClick();
            return null;
        });
        target(p, "file://", dir.toString(), true, false);
        p.updateGame(board, game);
        assertEquals(3, column(model, row, "#uploads"));
        assertEquals(1, column(model, row, "#errors"));
        assertTrue(Files.exists(dir.resolve("monitor/2.pdn")));
    }

    private static JButton button(java.awt.Container box, String text) {
        for (Component child : box.getComponents()) {
            if (child instanceof JButton b && text.equals(b.getText())) {
                return b;
            }
            if (child instanceof java.awt.Container inner && button(inner, text) != null) {
                return button(inner, text);
            }
        }
        return null;
    }

    private static JTable table(Component c) {
        if (c instanceof JTable t) {
            return t;
        }
        if (c instanceof java.awt.Container box) {
            for (Component child : box.getComponents()) {
                JTable t = table(child);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    private static Object column(TableModel model, int row, String name) {
        for (int c = 0; c < model.getColumnCount(); c++) {
            if (name.equals(model.getColumnName(c))) {
                return model.getValueAt(row, c);
            }
        }
        throw new AssertionError(name);
    }

    @Test
    void targetUriEncodesReservedCharactersOfUserAndPassword() throws Exception {
        FtpSettings s = new FtpSettings();
        s.setProtocol("ftp://");
        s.setUserName("up@home");
        s.setPassword("p:w/%");
        s.setServer("127.0.0.1");
        s.setPort("2121");
        s.setFolder("/up");
        GenericFileName name = (GenericFileName) VFS.getManager().resolveURI(s.getFolderURI());
        assertEquals("127.0.0.1", name.getHostName());
        assertEquals("up@home", name.getUserName());
        assertEquals("p:w/%", name.getPassword());
        assertEquals("ftp://up%40home:****@127.0.0.1:2121/up", s.getFolderURI(false, true));
    }

    @Test
    void fileNameTemplateNeedsTheGameInTheCurrentRound() {
        UploadPlugin p = plugin("dambolite");
        assertEquals("101_2_R1.x", p.constructFileName("BOARDID_GAMENR_ROUND.x", board, game));
        assertThrows(IllegalStateException.class, () -> p.constructFileName("GAMENR", board, new Game("999")));
        TournamentManager.getSingleton().getTournament().setCurrentRound(null);
        assertThrows(IllegalStateException.class, () -> p.constructFileName("GAMENR", board, game));
    }

    @Test
    void settingsTabAppliesOnlyOnApplyAndDiscardShowsTheAppliedValues() throws Exception {
        UploadPlugin p = plugin("Tournament client");
        PluginGUI gui = p.getGUI();
        TestApp.onEdt(() -> {
            JCheckBox active = control(gui, "Active");
            JTextField folder = control(gui, "Folder");
            String applied = folder.getText();
            assertFalse(gui.isDirty());
            folder.setText("/elsewhere");
            assertTrue(gui.isDirty());
            gui.discardData();
            assertEquals(applied, folder.getText());
            assertFalse(gui.isDirty());

            active.setSelected(true);
            assertTrue(gui.isDirty());
            assertFalse(p.isEnabled());
            gui.applyData();
            assertFalse(gui.isDirty());
            assertTrue(p.isEnabled());
            return null;
        });
    }

    @Test
    void ldfFilterKeepsTheHeaderAndTheFirstStates() {
        String ldf = LDFUtil.pdn2ldf(game.getPDNString());
        String[] lines = ldf.split("\n");
        assertEquals(10, lines.length, ldf);
        assertEquals("[Event \"Open\"]", lines[0]);
        assertEquals(ldf, LDFUtil.filter(ldf, -1));
        String header = String.join("\n", Arrays.copyOf(lines, 7)) + "\n";
        assertEquals(header + lines[7] + "\n", LDFUtil.filter(ldf, 0));
        assertEquals(header + lines[7] + "\n" + lines[8] + "\n", LDFUtil.filter(ldf, 1));
        assertEquals(ldf, LDFUtil.filter(ldf, 5));
    }
}
