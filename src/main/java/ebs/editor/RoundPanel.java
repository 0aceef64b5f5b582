/*
 * Shows the games of one round in a six-column table and lets the user edit each game's board id,
 * white and black player, result and clock position through combo box cell editors. setRound and
 * setGames hand the caller's games list to the table model by reference, so table edits and the
 * addGame and deleteGame actions change that list and its Game objects directly. A popup on the
 * selected row offers actions looked up by method name in the application ActionMap. Those actions
 * find the game's board in the plugin board source by name and open confirm dialogs to choose a
 * reconstruction start position, a last move or a clock position. Board ids that the board source
 * does not report are drawn in red.
 */
package ebs.editor;

import ebs.ArrayListModel;
import ebs.ElectronicBoardServer;
import ebs.View;
import ebs.plugins.PluginManager;
import ebs.plugins.input.EBSBoard;
import ebs.tournament.Game;
import ebs.tournament.Player;
import ebs.tournament.Round;
import ebs.tournament.TournamentManager;
import ebs.util.PDNUtil;
import ebs.util.Triple;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import org.jdesktop.application.Application;
import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;
import org.jdesktop.swingx.autocomplete.ComboBoxCellEditor;

import org10x10.dam.game.BoardState;

/**
 * A view on a specific round of two-player games.
 */
public class RoundPanel extends javax.swing.JPanel {

    /**
     * Editor for the board id column; the constructor replaces its model with MyComboBoxModel, and
     * setBoards can later swap in a fixed list.
     */
    private JComboBox boardsComboBox = new javax.swing.JComboBox();
    /**
     * Shared by the editors of both player columns; it stays empty until setPlayers gives it a
     * model.
     */
    private JComboBox playersComboBox = new javax.swing.JComboBox();
    /**
     * Choices offered in the result column; the constructor makes the box editable, so a typed
     * result outside this list is also accepted.
     */
    private JComboBox resultsComboBox = new javax.swing.JComboBox(new String[]{Game.WHITEWINS, Game.BLACKWINS, Game.DRAW, Game.WHITEDRAW, Game.BLACKDRAW, Game.UNKNOWNRESULT});
    private JComboBox clockPositionComboBox = new javax.swing.JComboBox(new String[]{Game.REGULAR, Game.SWAPPED});
    /**
     * Field initializers run only after the JPanel superclass constructor returns, so the repaint
     * override checks this field for null in case repaint runs before it is assigned.
     */
    protected RoundTableModel model = new RoundTableModel();

    /**
     * Creates a new RoundPanel
     */
    public RoundPanel() {
        super();
        initComponents();
        // initComponents installs a four-column placeholder model; this swap makes the table
        // rebuild its columns from the six-column model, so the column lookups below depend on
        // running after this line.
        roundTable.setModel(model);
        // Board id column: besides the editor it gets the renderer that marks unknown ids in red.
        TableColumn col1 = roundTable.getColumnModel().getColumn(1);
        col1.setCellEditor(new MyBoardEditor());
        col1.setCellRenderer(new RoundTableCellRenderer());
        // Both player columns get their own editor instance, but both wrap the same
        // playersComboBox.
        TableColumn col2 = roundTable.getColumnModel().getColumn(2);
        col2.setCellEditor(new MyPlayersEditor());
        TableColumn col3 = roundTable.getColumnModel().getColumn(3);
        col3.setCellEditor(new MyPlayersEditor());
        TableColumn col4 = roundTable.getColumnModel().getColumn(4);
        col4.setCellEditor(new MyResultsEditor());
        TableColumn col5 = roundTable.getColumnModel().getColumn(5);
        col5.setCellEditor(new MyClockPositionEditor());

        roundTable.addMouseListener(new TablePopupListener(roundTable));

        // MyComboBoxModel asks the board source on every call, so the dropdown follows the boards
        // currently reported rather than a copy.
        boardsComboBox.setModel(new MyComboBoxModel());
        // Editable, so a board id that is not currently listed can still be typed into a game.
        boardsComboBox.setEditable(true);
        resultsComboBox.setEditable(true);
    }

    /**
     * Set the Editable property.
     *
     * @param editable true if the panel and its content should be editable
     */
    public void setEditable(boolean editable) {
        // Buttons are hidden rather than disabled, and all editable column groups switch together;
        // the flags are read by isCellEditable at the next edit attempt, so no table event is
        // needed.
        newGameButton.setVisible(editable);
        deleteGameButton.setVisible(editable);
        model.setPlayersEditable(editable);
        model.setResultsEditable(editable);
        model.setBoardsEditable(editable);
        model.setClockPositionEditable(editable);
    }

    /**
     * Set the round to show in the table.
     *
     * @param round The round to show
     */
    public void setRound(Round round) {
        // A null round gives the model a null list, which getRowCount reports as zero rows and
        // which addGame then skips.
        setGames(round == null ? null : round.getGames());
    }

    /**
     * Linear search of the board source for the first board whose name equals id; returns null
     * when none matches, including when id is null, since equals(null) is false.
     */
    private EBSBoard<String> getEBSBoard(String id) {
        List<EBSBoard> boards = PluginManager.instance().getBoardSource().getBoards();
        EBSBoard<String> board = null;
        for (EBSBoard b : boards) {
            if (b.getName().equals(id)) {
                board = b;
                break;
            }
        }
        return board;
    }

    /**
     * @param games The games list to set.
     */
    private void setGames(List<Game> games) {
        // The list is stored, not copied, so every later edit writes into the caller's games list.
        model.games = games;
        model.fireTableDataChanged();
    }

    /**
     * Plain DefaultCellEditor around the boards combo box; the value it commits is the selected or
     * typed item, which setValueAt casts to String.
     */
    class MyBoardEditor extends DefaultCellEditor {

        public MyBoardEditor() {
            super(boardsComboBox);
        }
    }

    /**
     * SwingX ComboBoxCellEditor, the editor meant for combo boxes with the autocomplete decoration
     * that setPlayers adds; the committed value is a Player, as setValueAt expects for columns 2
     * and 3.
     */
    class MyPlayersEditor extends ComboBoxCellEditor {

        public MyPlayersEditor() {
            super(playersComboBox);
        }
    }

    class MyResultsEditor extends DefaultCellEditor {

        public MyResultsEditor() {
            super(resultsComboBox);
        }

        /**
         * Covariant override that narrows the return type to JComboBox so callers can use it
         * without a cast.
         */
        @Override
        public JComboBox getComponent() {
            return (JComboBox) super.getComponent();
        }
    }

    class MyClockPositionEditor extends DefaultCellEditor {

        public MyClockPositionEditor() {
            super(clockPositionComboBox);
        }

        @Override
        public JComboBox getComponent() {
            return (JComboBox) super.getComponent();
        }
    }

    /**
     * Table model over the shared games list; the row index is the index into games, and each
     * column maps to one Game property.
     */
    class RoundTableModel extends AbstractTableModel {

        /**
         * May become null through setRound(null); getRowCount guards against that, while the other
         * methods are only reached for rows that getRowCount reported.
         */
        List<Game> games = new ArrayList<Game>();
        private boolean resultsEditable = true;
        private boolean boardsEditable = true;
        private boolean playersEditable = true;
        private boolean clockPositionEditable = true;

        @Override
        public int getRowCount() {
            return (games == null ? 0 : games.size());
        }

        @Override
        public int getColumnCount() {
            return 6;
        }

        /**
         * Column 0 is not stored anywhere; it is the 1-based position in the list, so row 0 shows
         * 1 and numbers shift down after a deletion.
         */
        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            Game game = games.get(rowIndex);
            if (columnIndex == 0) {
                return rowIndex + 1;
            }
            if (columnIndex == 1) {
                return game.getBoardIdentifier();
            }
            if (columnIndex == 2) {
                return game.getWhitePlayer();
            }
            if (columnIndex == 3) {
                return game.getBlackPlayer();
            }
            if (columnIndex == 4) {
                return game.getResult();
            }
            if (columnIndex == 5) {
                return game.getClockPosition();
            }
            // Not reached for the table's columns, since getColumnCount limits them to 0 through
            // 5.
            return "illegal columnIndex";
        }

        @Override
        public String getColumnName(int columnIndex) {
            if (columnIndex == 0) {
                return "game nr";
            }
            if (columnIndex == 1) {
                return "board id";
            }
            if (columnIndex == 2) {
                return "white player";
            }
            if (columnIndex == 3) {
                return "black player";
            }
            if (columnIndex == 4) {
                return "result";
            }
            if (columnIndex == 5) {
                // Column 5 shows the game's clock position value, Game.REGULAR or Game.SWAPPED.
                return "player position";
            }
            return "illegal columnIndex";
        }

        /**
         * Column 0 is never editable; the others follow the flags set through setEditable, with
         * both player columns sharing one flag.
         */
        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            if (columnIndex == 0) {
                return false;
            }
            if (columnIndex == 1) {
                return boardsEditable;
            }
            if (columnIndex == 2 || columnIndex == 3) {
                return playersEditable;
            }
            if (columnIndex == 4) {
                return resultsEditable;
            }
            if (columnIndex == 5) {
                return clockPositionEditable;
            }
            return false;
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // Ignores an index past the end of the list instead of throwing, for example an edit
            // committed for a row that no longer exists.
            if (rowIndex >= games.size()) {
                return;
            }
            Game game = games.get(rowIndex);
            // Column 0 has no branch, so values for it are dropped; the casts rely on the editors
            // installed in the constructor returning String for board, result and clock position,
            // and Player for the player columns.
            if (columnIndex == 1) {
                game.setBoardIdentifier((String) aValue);
            } else if (columnIndex == 2) {
                game.setWhitePlayer((Player) aValue);
            } else if (columnIndex == 3) {
                game.setBlackPlayer((Player) aValue);
            } else if (columnIndex == 4) {
                game.setResult((String) aValue);
            } else if (columnIndex == 5) {
                game.setClockPosition((String) aValue);
            }
        }

        /**
         * Removes the game from the shared list itself, not a copy; the index must be within the
         * list, as deleteGame ensures by passing the selected row.
         */
        public void deleteRow(int rowIndex) {
            games.remove(rowIndex);
            fireTableDataChanged();
        }

        /**
         * @param editable true if the results column should be editable
         */
        public void setResultsEditable(boolean editable) {
            this.resultsEditable = editable;
        }

        /**
         * @param editable true if the players columns should be editable
         */
        public void setPlayersEditable(boolean editable) {
            this.playersEditable = editable;
        }

        /**
         * @param editable true if boards column should be editable
         */
        public void setBoardsEditable(boolean editable) {
            this.boardsEditable = editable;
        }

        /**
         * @param editable true if the clock position column should be editable
         */
        public void setClockPositionEditable(boolean editable) {
            clockPositionEditable = editable;
        }
    }

    /**
     * Renderer for the board id column that checks each value against the board source's current
     * identifiers on every paint.
     */
    class RoundTableCellRenderer extends DefaultTableCellRenderer {

        public RoundTableCellRenderer() {
            super();
        }

        @Override
        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Perform the default rendering.
            Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // An id the board source reports is drawn black and any other id, including null, red.
            if (column == 1) {
                if (PluginManager.instance().getBoardSource().getBoardIdentifiers().contains(value)) {
                    component.setForeground(Color.BLACK);
                } else {
                    component.setForeground(Color.RED);
                }
            } else {
                // DefaultTableCellRenderer reuses one component for every cell, so the colour is
                // reset here; otherwise red from a board cell would carry over into later cells.
                component.setForeground(Color.BLACK);
            }
            return component;
        }
    }

    /**
     * Builds a new combo model from a snapshot array of the current players, so later list changes
     * only show up once a new model is built.
     */
    private DefaultComboBoxModel createPlayersComboBoxModel(ArrayListModel<Player> players) {
        return new DefaultComboBoxModel(players.toArray(new Player[0]));
    }

    /**
     * @param players the players to set
     */
    public void setPlayers(final ArrayListModel<Player> players) {
        // Rebuilds the players combo model on every add, remove or change in the list; repaint
        // here also refreshes the table through the repaint override.
        players.addListDataListener(new ListDataListener() {

            @Override
            public void intervalAdded(ListDataEvent e) {
                playersComboBox.setModel(createPlayersComboBoxModel(players));
                repaint();
            }

            @Override
            public void intervalRemoved(ListDataEvent e) {
                playersComboBox.setModel(createPlayersComboBoxModel(players));
                repaint();
            }

            @Override
            public void contentsChanged(ListDataEvent e) {
                playersComboBox.setModel(createPlayersComboBoxModel(players));
                repaint();
            }
        });
        // The model is set before decorating, so autocomplete starts with the current players.
        playersComboBox.setModel(createPlayersComboBoxModel(players));
        AutoCompleteDecorator.decorate(playersComboBox);
    }

    /**
     * Set the boards list
     *
     * @param boards a list of board identifiers
     */
    public void setBoards(ArrayList<String> boards) {
        // Replaces the live MyComboBoxModel with a fixed snapshot of the given ids, so from then
        // on the dropdown no longer follows the board source.
        boardsComboBox.setModel(new DefaultComboBoxModel(boards.toArray(new String[0])));
    }

    // This method is called from within the constructor to initialize the form.
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // Builds the popup menu, the button bar and the table, wires them to actions, and binds
        // the binding group at the end.
        bindingGroup = new org.jdesktop.beansbinding.BindingGroup();

        popupMenu = new javax.swing.JPopupMenu();
        gameStartMenuItem = new javax.swing.JMenuItem();
        jSeparator1 = new javax.swing.JPopupMenu.Separator();
        gameEndMenuItem = new javax.swing.JMenuItem();
        resetGameEndMenuItem = new javax.swing.JMenuItem();
        jSeparator2 = new javax.swing.JPopupMenu.Separator();
        swapClockPositionMenuItem = new javax.swing.JMenuItem();
        jPanel5 = new javax.swing.JPanel();
        newGameButton = new javax.swing.JButton();
        deleteGameButton = new javax.swing.JButton();
        jScrollPane4 = new javax.swing.JScrollPane();
        roundTable = new javax.swing.JTable();

        popupMenu.setName("popupMenu"); // NOI18N

        // Actions are looked up by the names of the @Action methods of this class; each menu item
        // and button takes its text and handler from the action set on it.
        ActionMap actionMap = Application.getInstance(ElectronicBoardServer.class).getContext().getActionMap(RoundPanel.class, this);
        gameStartMenuItem.setAction(actionMap.get("resetGame")); // NOI18N
        gameStartMenuItem.setName("gameStartMenuItem"); // NOI18N
        popupMenu.add(gameStartMenuItem);

        jSeparator1.setName("jSeparator1"); // NOI18N
        popupMenu.add(jSeparator1);

        gameEndMenuItem.setAction(actionMap.get("defineGameEnd")); // NOI18N
        gameEndMenuItem.setName("gameEndMenuItem"); // NOI18N
        popupMenu.add(gameEndMenuItem);

        resetGameEndMenuItem.setAction(actionMap.get("resetGameEnd")); // NOI18N
        resetGameEndMenuItem.setName("resetGameEndMenuItem"); // NOI18N
        popupMenu.add(resetGameEndMenuItem);

        jSeparator2.setName("jSeparator2"); // NOI18N
        popupMenu.add(jSeparator2);

        swapClockPositionMenuItem.setAction(actionMap.get("swapClockPosition")); // NOI18N
        swapClockPositionMenuItem.setName("swapClockPositionMenuItem"); // NOI18N
        popupMenu.add(swapClockPositionMenuItem);

        setName("Form"); // NOI18N

        jPanel5.setName("jPanel5"); // NOI18N

        newGameButton.setAction(actionMap.get("addGame")); // NOI18N
        newGameButton.setName("newGameButton"); // NOI18N

        deleteGameButton.setAction(actionMap.get("deleteGame")); // NOI18N
        deleteGameButton.setName("deleteGameButton"); // NOI18N

        javax.swing.GroupLayout jPanel5Layout = new javax.swing.GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(
            jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(newGameButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(deleteGameButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(648, Short.MAX_VALUE))
        );
        jPanel5Layout.setVerticalGroup(
            jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(newGameButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent(deleteGameButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        );

        jScrollPane4.setName("jScrollPane4"); // NOI18N

        // Placeholder model; the constructor replaces it with the six-column RoundTableModel right
        // after this method returns.
        roundTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
            },
            new String [] {
                "board ", "white player", "black player", "result"
            }
        ));
        roundTable.setName("roundTable"); // NOI18N
        org.jdesktop.beansbinding.Binding binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, roundTable, org.jdesktop.beansbinding.ELProperty.create("${selectedElement}"), roundTable, org.jdesktop.beansbinding.BeanProperty.create("selectedElement"));
        bindingGroup.addBinding(binding);

        jScrollPane4.setViewportView(roundTable);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        // The scroll pane with the table takes the spare width and height; the button bar keeps
        // its preferred height at the bottom.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(12, 12, 12)
                .addComponent(jScrollPane4, javax.swing.GroupLayout.DEFAULT_SIZE, 803, Short.MAX_VALUE)
                .addContainerGap())
            .addComponent(jPanel5, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane4, javax.swing.GroupLayout.DEFAULT_SIZE, 114, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel5, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // Bound only after all components and bindings exist, so the binding sees fully built
        // objects.
        bindingGroup.bind();
    }

    /**
     * Appends an empty Game to the shared list; does nothing when no list is set, for example
     * after setRound(null).
     */
    @org.jdesktop.application.Action
    public void addGame() {
        Game game = new Game();
        if (model.games != null) {
            model.games.add(game);
            model.fireTableDataChanged();
        }
    }

    @org.jdesktop.application.Action
    public void deleteGame() {
        // The selected row is used directly as the list index, so the table rows and the games
        // list must stay in the same order.
        int selection = roundTable.getSelectedRow();
        if (selection != -1) {
            // A running editor is cancelled rather than stopped; stopping would commit its value
            // through setValueAt with the old row index, which after the removal points at the
            // next game or past the end.
            if (roundTable.isEditing()) {
                roundTable.getCellEditor().cancelCellEditing();
            }
            model.deleteRow(selection);
        }
    }

    private void showMessage(String message) {
        JOptionPane.showMessageDialog(this, message);
    }

    /**
     * Open a dialog in order to let the user change the reconstruction position
     * of the selected game.
     */
    @org.jdesktop.application.Action
    public void resetGame() {
        // Looks up the board by the selected game's board id, asks the user which known board
        // state to start move reconstruction from, and passes that state back to the board.
        int selection = roundTable.getSelectedRow();
        if (selection != -1) {
            Game g = model.games.get(selection);
            String id = g.getBoardIdentifier();
            EBSBoard<String> board = getEBSBoard(id);
            if (board != null) {
                String prefix = board.getFirstBoardStateForReconstruction();
                // Preselects the state whose text equals the board's current reconstruction start;
                // with no match it stays 0. If the third triple matches and its first value is 2,
                // the dialog opens at 2.
                int index = 0;
                List<Triple<Integer, String, ? extends BoardState>> states = board.getBoardStates();
                if (states != null) {
                    for (Triple<Integer, String, ? extends BoardState> triple : states) {
                        String statePrefix = triple.getSecond();
                        if (statePrefix.equals(prefix)) {
                            index = triple.getFirst();
                            break;
                        }
                    }
                    ResetGamePanel panel = new ResetGamePanel(board.getName(), states, index, false);
                    String title = "select valid position for move reconstruction";
                    int result = JOptionPane.showConfirmDialog(null, panel, title, JOptionPane.OK_CANCEL_OPTION);
                    if (result == JOptionPane.OK_OPTION) {
                        Triple<Integer, String, ? extends BoardState> sel = panel.getSelection();
                        String position = sel.getSecond();
                        // The game's clock position goes along with the chosen state, so the board
                        // reconstructs with the player orientation shown in the table.
                        boolean swapped = g.getClockPosition().equals(Game.SWAPPED);
                        board.setFirstBoardStateForReconstruction(position, swapped);
                    }
                } else {
                    showMessage("no known positions on board " + id + ".");
                }
            } else {
                showMessage("No physical board " + id + " available.");
            }
        } else {
            showMessage("no game selected.");
        }
    }

    /**
     * Open a dialog in order to let the user define the end position of the
     * selected game. All positions after this position will not be uploaded
     */
    @org.jdesktop.application.Action
    public void defineGameEnd() {
        // Acts only with a selected row and a current tournament round; otherwise it reports that
        // no game is selected.
        int selection = roundTable.getSelectedRow();
        Round round = TournamentManager.getSingleton().getTournament().getCurrentRound();
        if (selection != -1 && round != null) {
            Game g = model.games.get(selection);
            String boardId = g.getBoardIdentifier();
            int lastMoveIndex = g.getLastMoveIndex();
            String pdn = g.getPDNString();
            // The positions come from parsing the game's own PDN string, not from the physical
            // board, so no board needs to be present here.
            List<Triple<Integer, String, ? extends BoardState>> states = PDNUtil.read(pdn);
            if (states == null) {
                showMessage("<html>board " + boardId + ": No pdn available.");
            } else if (states.size() == 1) {
                showMessage("<html>board " + boardId + ": Pdn game has no moves.<br>So, no choice in end position.");
            } else {
                // The game's current last move index is passed as the position to preselect in the
                // dialog.
                ResetGamePanel<String> panel = new ResetGamePanel<String>(boardId, states, lastMoveIndex, true);
                panel.setHelp("<html>Select the last position reached in the game; all later positions will not be uploaded.");
                String title = "select last game move";
                int result = JOptionPane.showConfirmDialog(null, panel, title, JOptionPane.OK_CANCEL_OPTION);
                if (result == JOptionPane.OK_OPTION) {
                    // The first value of the chosen triple is stored as the game's last move
                    // index.
                    Integer lastMove = panel.getSelection().getFirst();
                    g.setLastMoveIndex(lastMove);
                }
            }
        } else {
            showMessage("no game selected.");
        }
    }

    /**
     * Remove a former defined end position of the selected game.
     */
    @org.jdesktop.application.Action
    public void resetGameEnd() {
        int selection = roundTable.getSelectedRow();
        Round round = TournamentManager.getSingleton().getTournament().getCurrentRound();
        if (selection != -1 && round != null) {
            Game g = model.games.get(selection);
            // -1 is the value this panel stores to mark that no end position is defined.
            g.setLastMoveIndex(-1);
        } else {
            showMessage("no game selected");
        }
    }

    /**
     * Open a dialog in order to let the user define the player position of
     * the selected game.
     */
    @org.jdesktop.application.Action
    public void swapClockPosition() {
        // Like resetGame, but the dialog also lets the user flip the clock position, and the
        // choice is written to both the game and the board.
        int selection = roundTable.getSelectedRow();
        if (selection != -1) {
            Game g = model.games.get(selection);
            String id = g.getBoardIdentifier();
            EBSBoard<String> board = getEBSBoard(id);
            if (board != null) {
                String prefix = board.getFirstBoardStateForReconstruction();
                List<Triple<Integer, String, ? extends BoardState>> states = board.getBoardStates();
                if (states != null) {
                    // Preselects the board's current reconstruction start as in resetGame,
                    // defaulting to 0 when no state text matches.
                    int index = 0;
                    for (Triple<Integer, String, ? extends BoardState> triple : states) {
                        String statePrefix = triple.getSecond();
                        if (statePrefix.equals(prefix)) {
                            index = triple.getFirst();
                            break;
                        }
                    }
                    boolean swapped = g.getClockPosition().equals(Game.SWAPPED);
                    ClockPositionPanel panel = new ClockPositionPanel(board.getName(), states, index, swapped, false);
                    String title = "define player position";
                    int result = JOptionPane.showConfirmDialog(null, panel, title, JOptionPane.OK_CANCEL_OPTION);
                    if (result == JOptionPane.OK_OPTION) {
                        Triple<Integer, String, ? extends BoardState> sel = panel.getSelection();
                        String position = sel.getSecond();
                        // The game is updated first, and repaint then refreshes the table so the
                        // clock position column shows the new value.
                        g.setClockPosition(panel.getSwappedClockPosition() ? Game.SWAPPED : Game.REGULAR);
                        repaint();
                        // The board receives the same swapped flag that was just stored in the
                        // game, keeping both in step.
                        board.setFirstBoardStateForReconstruction(position, panel.getSwappedClockPosition());
                    }
                } else {
                    showMessage("no known positions on board " + id + ".");
                }
            } else {
                showMessage("No physical board " + id + " available.");
            }
        } else {
            showMessage("no game selected");
        }
    }

    /**
     * Combo model that stores only the selection; the list items are read from the board source on
     * every call, so size and items can change between calls.
     */
    class MyComboBoxModel implements ComboBoxModel {

        private List<ListDataListener> listeners = new ArrayList<ListDataListener>();
        private Object selectedItem;

        @Override
        public void setSelectedItem(Object anItem) {
            selectedItem = anItem;
            notifyListeners();
        }

        @Override
        public Object getSelectedItem() {
            return selectedItem;
        }

        @Override
        public int getSize() {
            return getBoardIdentifiers().size();
        }

        private List<String> getBoardIdentifiers() {
            return PluginManager.instance().getBoardSource().getBoardIdentifiers();
        }

        @Override
        public Object getElementAt(int index) {
            return getBoardIdentifiers().get(index);
        }

        @Override
        public void addListDataListener(ListDataListener l) {
            listeners.add(l);
        }

        @Override
        public void removeListDataListener(ListDataListener l) {
            listeners.remove(l);
        }

        /**
         * Every selection change sends a contentsChanged event covering 0 through the current
         * size; the type value 0 is ListDataEvent.CONTENTS_CHANGED, the event a JComboBox listens
         * to in order to show the new selection.
         */
        private void notifyListeners() {
            for (ListDataListener l : listeners) {
                l.contentsChanged(new ListDataEvent(this, 0, 0, getSize()));
            }
        }
    }

    /**
     * Shows the popup menu for a table row.
     */
    class TablePopupListener extends MouseAdapter {

        JTable table;

        public TablePopupListener(JTable table) {
            this.table = table;
        }

        /**
         * isPopupTrigger is true on press on some platforms and on release on others, so both
         * events are checked.
         */
        @Override
        public void mousePressed(MouseEvent me) {
            firePopup(me);
        }

        @Override
        public void mouseReleased(MouseEvent me) {
            firePopup(me);
        }

        public void firePopup(MouseEvent me) {
            if (me.isPopupTrigger()) {
                // The popup opens only when the pointer is on the row that is already selected, so
                // the menu actions, which read the selected row, act on the row the user pointed
                // at; a right-click on any other row does nothing.
                if (table.getModel().getRowCount() != 0) {
                    // only show the popup when pointing at the selected row
                    int selectedRow = table.getSelectedRow();
                    if (selectedRow != -1) {
                        int row = table.rowAtPoint(me.getPoint());
                        if (row == selectedRow) {
                            updateMenu();
                            popupMenu.show(table, me.getX(), me.getY());
                        }
                    }
                }
            }
        }

        /**
         * All four items share one enabled state: the round must be started in View, and when a
         * row is selected under a current round, a board with that game's id must also exist.
         */
        private void updateMenu() {
            int selection = roundTable.getSelectedRow();
            Round round = TournamentManager.getSingleton().getTournament().getCurrentRound();
            boolean enabled = View.getInstance().isRoundStarted();
            if (selection != -1 && round != null) {
                Game g = model.games.get(selection);
                String id = g.getBoardIdentifier();
                enabled = enabled && getEBSBoard(id) != null;
            }
            swapClockPositionMenuItem.setEnabled(enabled);
            gameStartMenuItem.setEnabled(enabled);
            gameEndMenuItem.setEnabled(enabled);
            resetGameEndMenuItem.setEnabled(enabled);
        }
    }

    /**
     * Notify all table model listeners that the model has changed and repaint
     * the panel.
     */
    @Override
    public void repaint() {
        // Every repaint, including those from setPlayers' listener and swapClockPosition, also
        // tells table listeners that all data changed, so edits to Game objects made outside the
        // table become visible.
        if (model != null) {
            model.fireTableDataChanged();
        }
        super.repaint();
    }

    private javax.swing.JButton deleteGameButton;
    /**
     * The menu items are protected, unlike the other components, so subclasses in the package can
     * reach them.
     */
    protected javax.swing.JMenuItem gameEndMenuItem;
    protected javax.swing.JMenuItem gameStartMenuItem;
    private javax.swing.JPopupMenu.Separator jSeparator1;
    private javax.swing.JPopupMenu.Separator jSeparator2;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JScrollPane jScrollPane4;
    private javax.swing.JButton newGameButton;
    private javax.swing.JPopupMenu popupMenu;
    protected javax.swing.JMenuItem resetGameEndMenuItem;
    private javax.swing.JTable roundTable;
    protected javax.swing.JMenuItem swapClockPositionMenuItem;
    private org.jdesktop.beansbinding.BindingGroup bindingGroup;
}
