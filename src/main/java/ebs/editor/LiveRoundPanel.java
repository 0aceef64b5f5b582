package ebs.editor;

/** functionality is changed in a live tournament: editors are not in control of a round anymore */
public class LiveRoundPanel extends RoundPanel {

    public LiveRoundPanel() {
        super();
        setEditable(true);//all boards and results are editable
    }

    /**
     * When off, everything is disabled first, then results and boards are re-enabled. Clock
     * positions stay locked. Reversing the order would undo the selective enabling.
     */
    public void setFullyEditable(boolean on) {
        if (on) {
            setEditable(true);
        } else {
            setEditable(false);
            setResultsEditable(true);
            setBoardsEditable(true);
            setClockPositionEditable(false);
        }
    }

    public void setResultsEditable(boolean on) {
        model.setResultsEditable(on);
    }

    public void setBoardsEditable(boolean on) {
        model.setBoardsEditable(on);
    }

    public void setClockPositionEditable(boolean on) {
        model.setClockPositionEditable(on);
    }
    
    /**
     * The game-end menu items are usable only while a round is running.
     */
    void setRoundStarted(boolean b) {
        gameEndMenuItem.setEnabled(b);
        resetGameEndMenuItem.setEnabled(b);
    }
}
