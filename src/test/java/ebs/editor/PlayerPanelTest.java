/*
 * Exercises PlayerPanel on the event thread with the program started: adding, renaming and
 * removing names, writing the list to a file and importing it into another panel, and Enter in the
 * name field adding only new, non-blank names. Private methods that the file choosers lead to are
 * called by reflection, with a temp folder for the file.
 */
package ebs.editor;

import static ebs.editor.TournamentEditorPanelTest.edt;
import static ebs.editor.TournamentEditorPanelTest.field;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ebs.TestApp;

class PlayerPanelTest {

    /**
     * Invokes a private method taking one String, by name; anything it throws arrives wrapped in
     * InvocationTargetException.
     */
    private static void call(PlayerPanel panel, String method, String file) throws Exception {
        Method m = PlayerPanel.class.getDeclaredMethod(method, String.class);
        m.setAccessible(true);
        m.invoke(panel, file);
    }

    /** Runs the import as importPlayerList does once its file chooser has answered. */
    private static void importPlayers(PlayerPanel panel, String file) throws Exception {
        // sort runs after addPlayers, so the imported list has the same order the first panel
        // keeps.
        call(panel, "addPlayers", file);
        Method sort = PlayerPanel.class.getDeclaredMethod("sort");
        sort.setAccessible(true);
        sort.invoke(panel);
    }

    @Test
    void playersAreEditedExportedAndImported(@TempDir File dir) throws Throwable {
        TestApp.start();
        String file = new File(dir, "players.txt").getPath();
        edt(() -> {
            PlayerPanel panel = new PlayerPanel(true);
            JTextField field = (JTextField) field(panel, "playerField");
            JList<?> list = (JList<?>) field(panel, "playerList");
            for (String name : new String[]{"Cees", " Anna ", "Bert", "Eva"}) {
                field.setText(name);
                panel.addPlayer();
            }
            // Added names are trimmed and kept sorted: " Anna " is stored as Anna and placed
            // first, and the field is cleared after each add.
            assertEquals("[Anna, Bert, Cees, Eva]", panel.getPlayerListModel().toString());
            assertEquals("", field.getText());

            list.setSelectedIndex(0);
            // Selecting a row copies its name into the field; updatePlayer then writes the field
            // back in place of that name, and Dora is sorted in after Cees.
            assertEquals("Anna", field.getText());
            field.setText("Dora");
            panel.updatePlayer();
            assertEquals("[Bert, Cees, Dora, Eva]", panel.getPlayerListModel().toString());

            list.setSelectedIndex(3);
            panel.removePlayer();
            // Removing the last of four rows selects the new last row, index 2; removing row 0
            // leaves index 0 selected, now Cees.
            assertEquals(2, list.getSelectedIndex());
            list.setSelectedIndex(0);
            panel.removePlayer();
            assertEquals("[Cees, Dora]", panel.getPlayerListModel().toString());
            assertEquals("Cees", list.getSelectedValue().toString());

            call(panel, "writePlayers", file);
            assertEquals(List.of("Cees", "Dora"), Files.readAllLines(new File(file).toPath()));
            PlayerPanel other = new PlayerPanel(true);
            importPlayers(other, file);
            assertEquals(panel.getPlayerListModel(), other.getPlayerListModel());
            // Importing a file that does not exist leaves both names in place and throws nothing
            // out of the call.
            importPlayers(other, new File(dir, "missing.txt").getPath());
            assertEquals(2, other.getPlayerListModel().size());
            return null;
        });
    }

    @Test
    void enterInTheNameFieldAddsOnlyANewName() throws Throwable {
        TestApp.start();
        edt(() -> {
            PlayerPanel panel = new PlayerPanel(true);
            JTextField field = (JTextField) field(panel, "playerField");
            field.setText("Zwaan");
            field.postActionEvent();
            // Neither a blank name nor a name equal to an existing one after trimming is added.
            for (String name : new String[]{"", " Zwaan "}) {
                field.setText(name);
                field.postActionEvent();
            }
            assertEquals("[Zwaan]", panel.getPlayerListModel().toString());
            return null;
        });
    }
}
