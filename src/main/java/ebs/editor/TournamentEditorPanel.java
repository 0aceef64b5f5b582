/*
 * Swing panel that shows a tournament's name, site and one selected round, with a player list
 * beside the round panel. setTournament loads a tournament into the fields, picks the round to
 * show, refills the shared player model and notifies TournamentListeners. getTournamentClone
 * builds a new Tournament from the live one and writes the text fields into it; addRound adds to
 * the live tournament and then replaces it with such a clone. The editable flag is pushed to every
 * sub-editor and fired as a property change, which enables or disables the addRound action.
 * resetRoundData and applyRoundData move the name, site and round-name text between the fields and
 * the tournament's current round, or its first round when none is current.
 */
package ebs.editor;

import ebs.ArrayListModel;
import ebs.ElectronicBoardServer;
import ebs.tournament.Player;
import ebs.tournament.Round;
import ebs.tournament.Tournament;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/** Displays a tournament and allows to edit it.
 * 
 */
public class TournamentEditorPanel extends javax.swing.JPanel {
    private RoundPanel roundPanel;
    private PlayerPanel playerPanel;
    private Tournament tournament;
    /** The round that is shown on the round panel. */
    private Round visibleRound;
    
    private boolean editable;

    /**
     * initComponents must run first because it creates the holders and buttons used below;
     * setEditable runs last because it reaches into playerPanel and roundPanel, which must already
     * be assigned. useRoundButtons only hides or shows the reset and apply buttons.
     */
    public TournamentEditorPanel(RoundPanel roundPanel, boolean editable, boolean useRoundButtons) {
        initComponents();
        resetRoundDataButton.setVisible(useRoundButtons);
        applyRoundDataButton.setVisible(useRoundButtons);
        playerPanelHolder.add(playerPanel = new PlayerPanel(editable));
        this.roundPanel = roundPanel;
        roundPanelHolder.add(roundPanel, BorderLayout.CENTER);
        setEditable(editable);
    }

    /**
     * The round-name field is disabled rather than made read-only, unlike the site and tournament
     * fields. The change event is dropped by the Component API when old and new values are equal,
     * so calling this twice with the same value notifies nothing.
     */
    public void setEditable(boolean on) {
        boolean old = this.editable;
        this.editable = on;
        siteField.setEditable(editable);
        tournamentField.setEditable(editable);
        
        playerPanel.setEditable(editable);
        roundNameField.setEnabled(editable);
        roundPanel.setEditable(editable);
        
        resetRoundDataButton.setEnabled(on);
        applyRoundDataButton.setEnabled(on);
        firePropertyChange("editable", old, on);
    }

    public boolean getEditable() {
        return editable;
    }
    
    /**
     * Sets the visible round and fires a "roundStarted" property change.
     * @param r
     */
    public void setVisibleRound(Round r) {
        // The event carries only whether some round is shown, so switching from one round to
        // another fires nothing (true to true); only null to non-null or back does.
        final boolean old = isRoundVisible();
        visibleRound = r;
        firePropertyChange("roundStarted", old, isRoundVisible());
    }
    
    /**Tells if some rounds are visible on this tournament editor panel.*/
    public boolean isRoundVisible() {
        return visibleRound != null;
    }
    
    /**
     * t must not be null, since its name is read at once. The round shown is the current round,
     * else the first; with no rounds the round panel and name field are cleared.
     */
    public void setTournament(Tournament t) {
        tournament = t;
        tournamentField.setText(t.getName());
        siteField.setText(t.getSite());
        if (t.getRounds().size() > 0) {
            Round current = t.getCurrentRound();
            if (current == null) {
                // we choose the first round
                showRound(t.getRounds().get(0));
            } else {
                // we choose the current round
                showRound(current);
            }
        } else {
            showRound(null);
        }
        // The same model instance held by the player panel is cleared and refilled, then handed to
        // the round panel and back, so both panels share one list. Listeners are notified last,
        // after all fields show the new tournament.
        ArrayListModel<Player> model = playerPanel.getPlayerListModel();
        model.clear();
        model.addAll(tournament.getAvailablePlayers());
        roundPanel.setPlayers(model);
        playerPanel.setPlayerListModel(model);
        notifyTournamentListeners();
    }
    
    /** Creates a clone of the current tournament and updates the tournament.
     */
    public Tournament getTournamentClone() {
        // The live tournament is changed here: the edited player list is stored back into it
        // before copying, so the copy carries the current players.
        tournament.setAvailablePlayers(playerPanel.getPlayerListModel());
        Tournament t = new Tournament(tournament);
        t.setName(tournamentField.getText());
        t.setSite(siteField.getText());
        // The round name field is written into the clone of the visible round.
        int visible = tournament.getRounds().indexOf(visibleRound);
        if (visible != -1) {
            Round r = t.getRounds().get(visible);
            r.setName(roundNameField.getText());
        }
        return t;
    }
    
    /** Makes a round appear.
     */
    private void showRound(Round r) {
        // The "roundStarted" event fires before the round panel is updated; a null round clears
        // the name field.
        setVisibleRound(r);
        roundPanel.setRound(r);
        roundNameField.setText(r == null ? "" : r.getName());
    }
    
    @Action
    public void copyVisibleRound() {
        // The new name is asked before anything changes, so cancelling leaves the tournament
        // untouched; the copy is then added through the same path as a fresh round.
        String name = getNewRoundName("get new round name", "name");
        if (name == null) {
            return; // cancelled!
        }
       Round newRound = new Round( visibleRound);
       addRound(newRound, name);
    }
    
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        JPanel jPanel2 = new JPanel();
        JLabel jLabel2 = new JLabel();
        tournamentField = new JTextField();
        JLabel jLabel4 = new JLabel();
        siteField = new JTextField();
        JLabel jLabel3 = new JLabel();
        roundNameField = new JTextField();
        resetRoundDataButton = new JButton();
        applyRoundDataButton = new JButton();
        roundPanelHolder = new JPanel();
        playerPanelHolder = new JPanel();

        setName("Form"); // NOI18N
        setPreferredSize(new Dimension(500, 500));

        jPanel2.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        jPanel2.setName("jPanel2"); // NOI18N

        ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(ebs.ElectronicBoardServer.class).getContext().getResourceMap(TournamentEditorPanel.class);
        jLabel2.setText(resourceMap.getString("jLabel2.text")); // NOI18N
        jLabel2.setName("jLabel2"); // NOI18N

        tournamentField.setName("tournamentField"); // NOI18N

        jLabel4.setText(resourceMap.getString("jLabel4.text")); // NOI18N
        jLabel4.setName("jLabel4"); // NOI18N

        siteField.setName("siteField"); // NOI18N

        jLabel3.setText(resourceMap.getString("jLabel3.text")); // NOI18N
        jLabel3.setName("jLabel3"); // NOI18N

        roundNameField.setName("roundNameField"); // NOI18N

        ActionMap actionMap = org.jdesktop.application.Application.getInstance(ebs.ElectronicBoardServer.class).getContext().getActionMap(TournamentEditorPanel.class, this);
        resetRoundDataButton.setAction(actionMap.get("resetRoundData")); // NOI18N
        resetRoundDataButton.setText(resourceMap.getString("resetRoundDataButton.text")); // NOI18N
        resetRoundDataButton.setName("resetRoundDataButton"); // NOI18N

        applyRoundDataButton.setAction(actionMap.get("applyRoundData")); // NOI18N
        applyRoundDataButton.setText(resourceMap.getString("applyRoundDataButton.text")); // NOI18N
        applyRoundDataButton.setName("applyRoundDataButton"); // NOI18N

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jLabel2)
                    .addComponent(jLabel4, GroupLayout.PREFERRED_SIZE, 71, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, 49, GroupLayout.PREFERRED_SIZE))
                .addGap(11, 11, 11)
                .addGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(tournamentField, GroupLayout.DEFAULT_SIZE, 181, Short.MAX_VALUE)
                    .addComponent(siteField, GroupLayout.DEFAULT_SIZE, 181, Short.MAX_VALUE)
                    .addComponent(roundNameField, GroupLayout.DEFAULT_SIZE, 181, Short.MAX_VALUE))
                .addPreferredGap(ComponentPlacement.UNRELATED, 18, GroupLayout.PREFERRED_SIZE)
                .addGroup(jPanel2Layout.createParallelGroup(Alignment.TRAILING, false)
                    .addComponent(applyRoundDataButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(resetRoundDataButton, GroupLayout.DEFAULT_SIZE, 84, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(tournamentField, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE))
                .addGap(6, 6, 6)
                .addGroup(jPanel2Layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(jLabel4)
                    .addComponent(siteField, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                    .addComponent(resetRoundDataButton))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel2Layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(roundNameField, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                    .addComponent(applyRoundDataButton))
                .addContainerGap())
        );

        // Makes the three text fields the same height whatever their own preferred sizes are.
        jPanel2Layout.linkSize(SwingConstants.VERTICAL, new Component[] {roundNameField, siteField, tournamentField});

        roundPanelHolder.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        roundPanelHolder.setName("roundPanelHolder"); // NOI18N
        roundPanelHolder.setLayout(new BorderLayout());

        playerPanelHolder.setName("playerPanelHolder"); // NOI18N
        playerPanelHolder.setLayout(new BorderLayout());

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(roundPanelHolder, GroupLayout.DEFAULT_SIZE, 391, Short.MAX_VALUE)
                    .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(playerPanelHolder, GroupLayout.DEFAULT_SIZE, 79, Short.MAX_VALUE)
                .addContainerGap())
        );
        // The player holder forms its own vertical group in parallel with the left column, so it
        // spans the full height beside both the header panel and the round panel.
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(13, 13, 13)
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(roundPanelHolder, GroupLayout.DEFAULT_SIZE, 350, Short.MAX_VALUE)
                .addGap(13, 13, 13))
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(playerPanelHolder, GroupLayout.DEFAULT_SIZE, 476, Short.MAX_VALUE)
                .addContainerGap())
        );
    }// </editor-fold>                        

    /** Adds a new empty round with a name asked from the user.*/
    @Action(enabledProperty="editable")
    public void addRound() {
        // ask for round name
        String name = getNewRoundName("get new round name", "name");
        if (name == null) {
            return; // cancelled!
        }
        final Round round = new Round();
        addRound(round, name);
    }
    
    
    /** Names the round, adds it to the tournament and shows it.*/
    private void addRound(Round round, String name) {
        // The name must be unique in the tournament, as getNewRoundName ensures, because the new
        // round is found again in the clone by that name.
        round.setName(name);

        tournament.addRound(round);
        // The clone also picks up any unsaved edits in the name, site and round-name fields and
        // the player list.
        Tournament clone = getTournamentClone();
        Round r = clone.getRound(name);
        // Replaces the tournament field with the clone, selects the current round (else the
        // first), refills the player model and notifies listeners; then the new round is shown.
        setTournament(clone);
        // Overrides the round chosen by setTournament, so the new round is shown even when another
        // round is current.
        showRound(r);

    }
    
    /**
     * Renames the shown round in place, with no clone and no listener notification. The dialog
     * starts with the old name; confirming it unchanged counts as a conflict because the round
     * already holds it, so the dialog repeats until another name is entered or the user cancels.
     */
    public void renameRound() {
        if (visibleRound == null) {
            return;
        }
        // ask for round name
        String name = getNewRoundName("get new round name", visibleRound.getName());
        if (name == null) {
            return; // cancelled!
        }
        visibleRound.setName(name);
    }
    
    
    /**
     * If the new name conflicts with another round name, ask again. 
     * @return null if cancelled!
     */
    public String getNewRoundName(String title, String oldValue) {
        // Each conflicting entry reopens the dialog with a new title and the rejected name
        // prefilled; only a unique name or a cancel ends the recursion.
        String name = JOptionPane.showInputDialog(this, title, oldValue);
        if (name == null) {
            return null; // user cancelled
        }
        if (tournament.containsRound(name)) {
            return getNewRoundName("name not unique! Enter new round name.", name);
        }
        return name;
    }
    
    /**
     * Updates the tournament's current round and the display but does not notify
     * TournamentListeners.
     */
    public void setCurrentRound(Round r) {
        tournament.setCurrentRound(r);
        showRound(r);
    }
    
    protected RoundPanel getRoundPanel() {
        return roundPanel;
    }
    
    

    protected JPanel getPlayerPanelHolder() {
        return playerPanelHolder;
    }
    /**
     * Plain list: a listener added twice is called twice, and remove drops one occurrence per
     * call.
     */
    private List<TournamentListener> listeners = new ArrayList<>();
// Variables declaration - do not modify                   
    private JButton applyRoundDataButton;
    private JPanel playerPanelHolder;
    private JButton resetRoundDataButton;
    protected javax.swing.JTextField roundNameField;
    private JPanel roundPanelHolder;
    private JTextField siteField;
    private JTextField tournamentField;
    // End of variables declaration                   

    public void addTournamentListener(TournamentListener listener) {
        listeners.add(listener);
    }

    public void removeTournamentListener(TournamentListener listener) {
        listeners.remove(listener);
    }

    /**
     * Receives the panel's tournament each time setTournament runs, or whenever
     * notifyTournamentListeners is called directly.
     */
    public static interface TournamentListener {

        public void newTournament(Tournament tournament);
    }

    public void notifyTournamentListeners() {
        for (TournamentListener listener : listeners) {
            // Passes the live tournament object, not a copy, so listeners see later in-place
            // changes such as renameRound.
            listener.newTournament(tournament);
        }
    }
    
    @Action
    public void resetRoundData() {
        // Does nothing before setTournament. The round read back is the tournament's current
        // round, else the first, which may differ from the round being shown; with no rounds the
        // round-name field keeps its text.
        if (tournament == null) return;
        if (tournament.getRounds().size() > 0) {
            Round current = tournament.getCurrentRound();
            if (current == null) {
                current = tournament.getRounds().get(0);
            }
            roundNameField.setText(current.getName());
        }
        siteField.setText(tournament.getSite());
        tournamentField.setText(tournament.getName());
    }
    
    @Action
    public void applyRoundData() {
        // Writes straight into the live tournament, with no clone and no listener notification,
        // choosing the round the same way as resetRoundData; with no rounds the round-name text is
        // ignored.
        if (tournament == null) return;
        if (tournament.getRounds().size() > 0) {
            Round current = tournament.getCurrentRound();
            if (current == null) {
                current = tournament.getRounds().get(0);
            }
            current.setName(roundNameField.getText());
        }
        tournament.setSite( siteField.getText());
        tournament.setName( tournamentField.getText());

    }
    

}
