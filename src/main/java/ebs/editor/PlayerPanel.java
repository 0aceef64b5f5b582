/*
 * Edits a sorted list of tournament players in a Swing panel made of a text field, a
 * single-selection list backed by an ArrayListModel, and buttons to add, rename, remove, import
 * and export. The buttons take their actions from the application framework's action map, bound by
 * name to the @Action methods here. Typing in the field selects a matching player and toggles the
 * buttons, and selecting a row copies that player into the field. Each add, rename, remove and
 * import ends with an in-place sort of the model. Import and export go through a file chooser that
 * remembers the last path and use one name per line.
 */
package ebs.editor;

import ebs.ArrayListModel;
import ebs.tournament.Player;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.logging.Logger;

import javax.swing.ActionMap;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.application.Action;
import org.jdesktop.application.ResourceMap;

public class PlayerPanel extends javax.swing.JPanel {

    private final static Logger logger = Logger.getLogger(PlayerPanel.class.getName());
    /**
     * Absolute path of the file last picked for import or export, shared by both. It is null until
     * the first pick, so the first chooser opens in its default directory.
     */
    private String previousPlayerFile;

    public PlayerPanel() {
        this(true);
    }

    /**
     * Starts with an empty model, which setPlayerListModel can replace; editable false hides and
     * disables every button, makes the field read-only and disables the list.
     */
    public PlayerPanel(boolean editable) {
        initComponents();
        setPlayerListModel(new ArrayListModel<Player>());
        setEditable(editable);
    }

    private void initComponents() {
        JPanel playersPanel = new JPanel();
        JScrollPane jScrollPane1 = new JScrollPane();
        playerList = new JList<>();
        playerField = new JTextField();
        addPlayerButton = new JButton();
        updatePlayerButton = new JButton();
        JLabel jLabel6 = new JLabel();
        removePlayerButton = new JButton();
        jLabel1 = new JLabel();
        importButton = new JButton();
        exportButton = new JButton();

        setName("Form"); // NOI18N

        playersPanel.setName("playersPanel"); // NOI18N

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        playerList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        playerList.setName("playerList"); // NOI18N
        // Both handlers run on each selection change, in this order: the first copies the selected
        // player into the field, then the second resets the buttons.
        playerList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                playerListValueChanged(evt);
                playerListValueChanged1(evt);
            }
        });
        jScrollPane1.setViewportView(playerList);

        playerField.setName("playerField"); // NOI18N
        playerField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                playerFieldActionPerformed(evt);
            }
        });
        // Only key release does work; by then the field holds the typed character, so the check
        // sees the current text.
        playerField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                playerFieldKeyPressed(evt);
            }

            @Override
            public void keyReleased(KeyEvent evt) {
                playerFieldKeyReleased(evt);
            }

            @Override
            public void keyTyped(KeyEvent evt) {
                playerFieldKeyTyped(evt);
            }
        });

        // Buttons get their Action from the framework map for this instance, keyed by the names of
        // the @Action methods below, so renaming one of those methods unbinds its button. The
        // setText calls after setAction replace the action's text with resource-map strings.
        ActionMap actionMap = org.jdesktop.application.Application.getInstance(ebs.ElectronicBoardServer.class).getContext().getActionMap(PlayerPanel.class, this);
        addPlayerButton.setAction(actionMap.get("addPlayer")); // NOI18N
        addPlayerButton.setName("addPlayerButton"); // NOI18N

        updatePlayerButton.setAction(actionMap.get("updatePlayer")); // NOI18N
        updatePlayerButton.setName("updatePlayerButton"); // NOI18N

        jLabel6.setName("jLabel6"); // NOI18N

        removePlayerButton.setAction(actionMap.get("removePlayer")); // NOI18N
        removePlayerButton.setName("removePlayerButton"); // NOI18N

        ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(ebs.ElectronicBoardServer.class).getContext().getResourceMap(PlayerPanel.class);
        jLabel1.setText(resourceMap.getString("jLabel1.text", new Object[0])); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N

        importButton.setAction(actionMap.get("importPlayerList")); // NOI18N
        importButton.setText(resourceMap.getString("importButton.text", new Object[0])); // NOI18N
        importButton.setName("importButton"); // NOI18N

        exportButton.setAction(actionMap.get("exportPlayerList")); // NOI18N
        exportButton.setText(resourceMap.getString("exportButton.text", new Object[0])); // NOI18N
        exportButton.setName("exportButton"); // NOI18N

        // The field row and the list stretch on the left. The buttons share one column whose group
        // is not resizable while each button may grow, so all take the widest button's width.
        GroupLayout playersPanelLayout = new GroupLayout(playersPanel);
        playersPanel.setLayout(playersPanelLayout);
        playersPanelLayout.setHorizontalGroup(
                playersPanelLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(playersPanelLayout.createSequentialGroup()
                .addGroup(playersPanelLayout.createParallelGroup(Alignment.TRAILING)
                .addGroup(Alignment.LEADING, playersPanelLayout.createSequentialGroup()
                .addGap(12, 12, 12)
                .addComponent(jLabel6, GroupLayout.PREFERRED_SIZE, 59, GroupLayout.PREFERRED_SIZE))
                .addGroup(Alignment.LEADING, playersPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(playerField, GroupLayout.DEFAULT_SIZE, 147, Short.MAX_VALUE))
                .addGroup(playersPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 197, Short.MAX_VALUE)))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(playersPanelLayout.createParallelGroup(Alignment.LEADING, false)
                .addComponent(addPlayerButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(removePlayerButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(updatePlayerButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(importButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(exportButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Add, update and remove stack at the top, and the stretchable 515 gap pushes import and
        // export to the bottom while the list fills the height beside them.
        playersPanelLayout.setVerticalGroup(
                playersPanelLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(Alignment.TRAILING, playersPanelLayout.createSequentialGroup()
                .addGroup(playersPanelLayout.createParallelGroup(Alignment.TRAILING)
                .addGroup(Alignment.LEADING, playersPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(addPlayerButton)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(updatePlayerButton)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(removePlayerButton)
                .addPreferredGap(ComponentPlacement.RELATED, 515, Short.MAX_VALUE)
                .addComponent(importButton)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(exportButton))
                .addGroup(Alignment.LEADING, playersPanelLayout.createSequentialGroup()
                .addGap(12, 12, 12)
                .addGroup(playersPanelLayout.createParallelGroup(Alignment.BASELINE)
                .addComponent(jLabel6)
                .addComponent(playerField, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 627, Short.MAX_VALUE))
                .addGroup(Alignment.LEADING, playersPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(Alignment.LEADING)
                .addComponent(playersPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(Alignment.LEADING)
                .addComponent(playersPanel, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
    }

    /**
     * Reads the player through the list's selected index, so a change that leaves nothing selected
     * writes nothing. The field shows toString(), while export writes getName().
     */
    private void playerListValueChanged(ListSelectionEvent evt) {
        int index = evt.getFirstIndex();
        if (index != -1) {
            Player p = getCurrentPlayer();
            if (p != null) {
                playerField.setText(p.toString());
            }
        }
    }

    /**
     * Add is turned off on every selection change; update and remove are on exactly when a row is
     * selected.
     */
    private void playerListValueChanged1(ListSelectionEvent evt) {
        addPlayerButton.setEnabled(false);
        updatePlayerButton.setEnabled(!playerList.isSelectionEmpty());
        removePlayerButton.setEnabled(!playerList.isSelectionEmpty());
    }

    /**
     * Enter adds only a non-empty trimmed name that the model does not already contain, judged by
     * Player equality against a new Player built from that text.
     */
    private void playerFieldActionPerformed(ActionEvent evt) {
        String field = playerField.getText().trim();
        if (!field.equals("") && !getPlayerListModel().contains(new Player(field))) {
            addPlayer();
        }
    }

    private void playerFieldKeyPressed(KeyEvent evt) {
    }

    private void playerFieldKeyTyped(KeyEvent evt) {
    }

    /**
     * Recomputes the buttons from the trimmed text: add needs a new non-empty name, remove needs
     * an existing one, update needs a name not yet in the list. Example: with [Ann, Bob], typing
     * Bob enables only remove, and typing Bo enables add and update.
     */
    private void playerFieldKeyReleased(KeyEvent evt) {
        String field = playerField.getText().trim();
        boolean exists = getPlayerListModel().contains(new Player(field));
        boolean emptyField = field.equals("");
        addPlayerButton.setEnabled(!emptyField && !exists);
        updatePlayerButton.setEnabled(!exists);
        removePlayerButton.setEnabled(exists);
        // setSelectedValue selects and scrolls to the match, or clears the selection when nothing
        // matches. A resulting selection change fires the list listeners, which reset the buttons
        // and, when a player is selected, the field text.
        playerList.setSelectedValue(new Player(field), true);
    }

    /**
     * The given model becomes the list's data and is sorted in place, so the caller's list object
     * itself is reordered.
     */
    public void setPlayerListModel(ArrayListModel<Player> players) {
        playerList.setModel(players);
        sort();
    }

    /**
     * Read-only mode also clears the selection so no row stays highlighted in the disabled list.
     */
    public void setEditable(boolean on) {
        removePlayerButton.setEnabled(on);
        addPlayerButton.setEnabled(on);
        updatePlayerButton.setEnabled(on);
        importButton.setEnabled(on);
        exportButton.setEnabled(on);
        playerField.setEditable(on);
        updatePlayerButton.setVisible(on);
        removePlayerButton.setVisible(on);
        addPlayerButton.setVisible(on);
        importButton.setVisible(on);
        exportButton.setVisible(on);
        playerList.setEnabled(on);
        if (!on) {
            playerList.setSelectedIndex(-1);
        }
    }

    /**
     * The unchecked cast holds because the only setModel call is in setPlayerListModel.
     */
    public ArrayListModel<Player> getPlayerListModel() {
        return (ArrayListModel<Player>) playerList.getModel();
    }

    /**
     * Pressing Enter in the field also lands here, but only when the add button would: for a
     * non-empty name not yet in the list.
     */
    @Action
    public void addPlayer() {
        // Passes the raw field text, which addPlayer(String) trims, then clears and refocuses the
        // field so the next name can be typed at once.
        addPlayer(playerField.getText());
        playerField.setText("");
        sort();
        playerField.requestFocusInWindow();
    }

    /**
     * Appends without any duplicate or empty check: the Enter path and the button states gate
     * names typed in the field, while addPlayers passes each file line straight through.
     */
    private void addPlayer(String name) {
        getPlayerListModel().add(new Player(name.trim()));
    }

    @Action
    public void updatePlayer() {
        // Renames the selected Player object in place with the untrimmed field text and signals
        // its row as changed before the sort moves it. With no selection only the sort runs.
        Player p = getCurrentPlayer();
        if (p != null) {
            p.setName(playerField.getText());
            getPlayerListModel().fireContentsChanged(getPlayerListModel().indexOf(p));
        }
        sort();
    }

    private Player getCurrentPlayer() {
        int index = playerList.getSelectedIndex();
        if (index == -1) {
            return null;
        } else {
            return getPlayerListModel().get(index);
        }
    }

    @Action
    public void removePlayer() {
        Player p = getCurrentPlayer();
        if (p != null) {
            // Keeps the removed index so the selection stays nearby: the next player moves up into
            // it, or if the last row went, the one above is chosen. Example: with 3 players,
            // removing index 2 leaves size 2, so index 1 is selected; removing the only player
            // selects nothing. The selection is set by index before sorting.
            int i = getPlayerListModel().indexOf(p);
            getPlayerListModel().remove(p);
            if (i < getPlayerListModel().size()) {
                playerList.setSelectedIndex(i);
            } else if (i - 1 >= 0) {
                playerList.setSelectedIndex(i - 1);
            }
        }
        sort();
    }

    private void sort() {
        Collections.sort(getPlayerListModel());
    }

    @Action
    public void importPlayerList() {
        // A cancelled dialog yields null and leaves the list unchanged.
        String file = choosePlayerListFile("Import");
        if (file == null) {
            return;
        }
        addPlayers(file);
        sort();
    }

    private String choosePlayerListFile(String approveButtonText) {
        // A non-directory path makes the chooser open in that file's parent folder. One open
        // dialog serves both import and export; only the approve button text differs.
        final JFileChooser chooser = new JFileChooser(previousPlayerFile);
        chooser.setDialogTitle("Select a player list ...");
        chooser.setApproveButtonText(approveButtonText);
        int returnVal = chooser.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            String fileName = chooser.getSelectedFile().getAbsolutePath();
            previousPlayerFile = fileName;
            return fileName;
        }
        return null;
    }
    private JButton addPlayerButton;
    private JButton exportButton;
    private JButton importButton;
    private JLabel jLabel1;
    private JTextField playerField;
    private JList playerList;
    private JButton removePlayerButton;
    private JButton updatePlayerButton;

    /**
     * Each line, trimmed by addPlayer, becomes a player, including blank or repeated lines. A
     * failure while opening or reading is only logged; lines read before it stay added and the
     * caller still sorts.
     */
    private void addPlayers(String file) {
        try (FileReader freader = new FileReader(file);
                BufferedReader br = new BufferedReader(freader)) {
            String line;
            while ((line = br.readLine()) != null) {
                addPlayer(line);
            }
        } catch (Exception e) {
            logger.severe(e.getMessage());
        }
    }

    @Action
    public void exportPlayerList() {
        String file = choosePlayerListFile("Export");
        if (file == null) {
            return;
        }
        writePlayers(file);
    }

    private void writePlayers(String file) {
        try {
            // PrintWriter swallows write errors, so checkError after close is what reveals them.
            // The thrown IOException shares the catch with a file that cannot be opened, which
            // logs the error and shows a dialog.
            PrintWriter fwriter = new PrintWriter(file);
            // One getName() per line, the format addPlayers reads back.
            for (Player p : getPlayerListModel()) {
                fwriter.println(p.getName());
            }
            fwriter.close();
            if (fwriter.checkError()) {
                throw new IOException("writing " + file + " failed");
            }
        } catch (Exception e) {
            logger.severe(e.getMessage());
            JOptionPane.showMessageDialog(this, e.getMessage(), "export failed", JOptionPane.ERROR_MESSAGE);
        }
    }
}
