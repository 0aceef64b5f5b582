package ebs.editor;

import ebs.tournament.Round;

/** used during a live tournament and allows the editor to change individual boards results and active boards.
 * After a round ended, allows the users to modify other parts of a tournament 
 */
public class LiveTournamentPanel extends TournamentEditorPanel {

    public LiveTournamentPanel() {
        // getRoundPanel's cast relies on this panel being a LiveRoundPanel.
        super(new LiveRoundPanel(), false, true);
        // Starts restricted; full editing is switched on after a round ends.
        setFullyEditable(false);
    }

    public void setRoundStarted(boolean b) {
        getRoundPanel().setRoundStarted(b);
    }

    @Override
    protected LiveRoundPanel getRoundPanel() {
        return (LiveRoundPanel) super.getRoundPanel();
    }

    /** allows the user to modify other parts of a tournament after a round ends */
    public void setFullyEditable(boolean on) {
        super.setEditable(on);
        roundNameField.setEnabled(on);
        getRoundPanel().setFullyEditable(on);
        // The player panel is hidden whenever full editing is off.
        getPlayerPanelHolder().setVisible(on);
    }

    @Override public void setCurrentRound(Round r) {
        // Adds nothing beyond the superclass behaviour.
        super.setCurrentRound(r);
    }
}
