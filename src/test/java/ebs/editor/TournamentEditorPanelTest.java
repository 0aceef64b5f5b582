/*
 * Tests the tournament editor and round table on the event thread. A tournament filled in through
 * the editor's fields, player panel and round table must come back equal after
 * LocalFolderDataManager saves and loads it, and a second editor must show the same values. Other
 * tests check that loading absent or non-tournament files gives null, that saving into a folder
 * that does not exist gives false, that deleting a row during a cell edit leaves the next game's
 * board id alone, and that added rounds are shown without renaming others. PlayerPanelTest reuses
 * the field and edt helpers.
 */
package ebs.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ebs.SystemFolder;
import ebs.TestApp;
import ebs.persistence.LocalFolderDataManager;
import ebs.tournament.Game;
import ebs.tournament.Player;
import ebs.tournament.Round;
import ebs.tournament.Tournament;

class TournamentEditorPanelTest {

    /**
     * Reads a field, private or not, from the owner's class or its superclasses; it throws
     * NoSuchFieldException only when no class up to Object declares it.
     */
    static Object field(Object owner, String name) throws Exception {
        Class<?> c = owner.getClass();
        while (true) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
                if (c == null) {
                    throw e;
                }
            }
        }
    }

    /** Runs the call on the event thread and rethrows what it throws. */
    static <T> T edt(java.util.concurrent.Callable<T> call) throws Throwable {
        try {
            return TestApp.onEdt(call);
        } catch (java.util.concurrent.ExecutionException e) {
            throw e.getCause();
        }
    }

    private static String text(Object panel, String name) throws Exception {
        return ((JTextField) field(panel, name)).getText();
    }

    /** Fills an editor as a user does, saves its clone as View.saveTournamentInEditor does and loads it back. */
    @Test
    void editedTournamentSurvivesSaveAndLoad(@TempDir File dir) throws Throwable {
        TestApp.start();
        String file = new File(dir, "open.xml").getPath();
        LocalFolderDataManager<Tournament> manager = new LocalFolderDataManager<Tournament>(new SystemFolder());
        edt(() -> {
            TournamentEditorPanel editor = new TournamentEditorPanel(new RoundPanel(), true, false);
            Tournament start = new Tournament();
            Round round = new Round();
            round.setName("round name");
            start.addRound(round);
            start.setCurrentRound(round);
            editor.setTournament(start);

            ((JTextField) field(editor, "tournamentField")).setText("Open");
            ((JTextField) field(editor, "siteField")).setText("Utrecht");
            editor.roundNameField.setText("round 1");
            PlayerPanel players = (PlayerPanel) field(editor, "playerPanel");
            for (String name : new String[]{"Cees", "Anna", "Bert", "Dirk"}) {
                ((JTextField) field(players, "playerField")).setText(name);
                players.addPlayer();
            }
            List<Player> list = players.getPlayerListModel();
            RoundPanel roundPanel = editor.getRoundPanel();
            roundPanel.addGame();
            roundPanel.addGame();
            // Columns by index, as the values set here show: 1 board id, 2 and 3 the two players,
            // 4 the result, 5 the clock position.
            roundPanel.model.setValueAt("101", 0, 1);
            roundPanel.model.setValueAt(list.get(0), 0, 2);
            roundPanel.model.setValueAt(list.get(1), 0, 3);
            roundPanel.model.setValueAt(Game.WHITEWINS, 0, 4);
            roundPanel.model.setValueAt("102", 1, 1);
            roundPanel.model.setValueAt(list.get(2), 1, 2);
            roundPanel.model.setValueAt(list.get(3), 1, 3);
            // Game 102 gets no result and is swapped; later asserts expect its result printed as *
            // and its clock position kept.
            roundPanel.model.setValueAt(Game.SWAPPED, 1, 5);

            Tournament clone = editor.getTournamentClone();
            assertEquals(true, manager.save(file, clone));
            Tournament loaded = manager.load(file);

            assertEquals(clone, loaded);
            assertEquals("Open", loaded.getName());
            assertEquals("round 1", loaded.getCurrentRound().getName());
            // After loading, the current round must be the same object as the first listed round,
            // not an equal copy.
            assertSame(loaded.getRounds().get(0), loaded.getCurrentRound());
            // Players were entered out of order and come back sorted.
            assertEquals("[Anna, Bert, Cees, Dirk]", loaded.getAvailablePlayers().toString());
            Game second = loaded.getCurrentRound().getGame("102");
            assertEquals("Cees - Dirk : *", second.toString());

            TournamentEditorPanel other = new TournamentEditorPanel(new RoundPanel(), true, false);
            other.setTournament(loaded);
            assertEquals("Open", text(other, "tournamentField"));
            assertEquals("Utrecht", text(other, "siteField"));
            assertEquals("round 1", other.roundNameField.getText());
            assertEquals(2, other.getRoundPanel().model.getRowCount());
            assertEquals(Game.WHITEWINS, other.getRoundPanel().model.getValueAt(0, 4));
            assertEquals(loaded.getAvailablePlayers(), ((PlayerPanel) field(other, "playerPanel")).getPlayerListModel());
            // A round trip through a second editor gives a clone equal to the first one.
            assertEquals(clone, other.getTournamentClone());
            assertEquals(Game.SWAPPED, second.getClockPosition(), "player position of game 2 is lost");
            return null;
        });
    }

    @Test
    void loadOfAMissingOrForeignFileGivesNull(@TempDir File dir) throws Exception {
        LocalFolderDataManager<Tournament> manager = new LocalFolderDataManager<Tournament>(new SystemFolder());
        // A path that does not exist and a plain text file both load as null rather than throwing;
        // a save whose parent folder does not exist returns false.
        assertEquals(null, manager.load(new File(dir, "missing.xml").getPath()));
        File text = new File(dir, "players.txt");
        java.nio.file.Files.writeString(text.toPath(), "Anna\n");
        assertEquals(null, manager.load(text.getPath()));
        assertEquals(false, manager.save(new File(dir, "no/such/folder.xml").getPath(), new Tournament()));
    }

    @Test
    void deletingARowWhileEditingLeavesTheNextGameAlone() throws Throwable {
        TestApp.start();
        edt(() -> {
            RoundPanel panel = new RoundPanel();
            Round round = new Round();
            panel.setRound(round);
            panel.addGame();
            panel.addGame();
            panel.model.setValueAt("101", 0, 1);
            panel.model.setValueAt("102", 1, 1);
            JTable table = (JTable) field(panel, "roundTable");
            table.setRowSelectionInterval(0, 0);
            // Starts an edit of row 0's board id and types 999 into the combo box editor without
            // committing it.
            table.editCellAt(0, 1);
            ((JTextField) ((JComboBox<?>) table.getEditorComponent()).getEditor().getEditorComponent()).setText("999");
            // Row 0 is deleted while the edit is open; if the table is still editing afterwards,
            // stopping the edit must not write 999 into the game that moved up to row 0.
            panel.deleteGame();
            if (table.isEditing()) {
                table.getCellEditor().stopCellEditing();
            }
            assertEquals("102", round.getGames().get(0).getBoardIdentifier());
            return null;
        });
    }

    private static void addRound(TournamentEditorPanel editor, String name) throws Exception {
        // addRound(Round, String) is private; calling it directly skips the dialog that asks for
        // the name.
        java.lang.reflect.Method m = TournamentEditorPanel.class.getDeclaredMethod("addRound", Round.class, String.class);
        m.setAccessible(true);
        m.invoke(editor, new Round(), name);
    }

    /** addRound() and copyVisibleRound() end here once the name dialog has answered. */
    @Test
    void anAddedRoundIsShownAndNoOtherRoundIsRenamed() throws Throwable {
        TestApp.start();
        edt(() -> {
            TournamentEditorPanel editor = new TournamentEditorPanel(new RoundPanel(), false, false);
            // Builds a button from the application framework's addRound action for this editor, so
            // the button's enabled state follows the action.
            javax.swing.JButton button = new javax.swing.JButton(org.jdesktop.application.Application.getInstance(ebs.ElectronicBoardServer.class)
                    .getContext().getActionMap(TournamentEditorPanel.class, editor).get("addRound"));
            // The editor was created not editable; setEditable(true) must enable the add-round
            // action.
            editor.setEditable(true);
            assertTrue(button.isEnabled(), "add round stays disabled");
            Tournament start = new Tournament();
            Round round = new Round();
            round.setName("round 1");
            start.addRound(round);
            start.setCurrentRound(round);
            editor.setTournament(start);
            addRound(editor, "round 2");
            // Each added round becomes the one shown in the name field.
            assertEquals("round 2", editor.roundNameField.getText());
            addRound(editor, "round 3");
            assertEquals("round 3", editor.roundNameField.getText());
            List<String> names = new java.util.ArrayList<String>();
            for (Round r : editor.getTournamentClone().getRounds()) {
                names.add(r.getName());
            }
            // Names stay in the order the rounds were added, and round 1 keeps its name.
            assertEquals(List.of("round 1", "round 2", "round 3"), names);
            return null;
        });
    }
}
