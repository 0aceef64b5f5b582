/*
 * Renders each board with the default list label, then colours it black when the tournament's
 * current round contains the board's id and red otherwise. A red entry gets a tooltip saying
 * whether no current round is set or the round simply lacks that id.
 */
package ebs.plugins.input.dgt.gui;

import ebs.plugins.input.dgt.boco.BocoBoard;
import ebs.tournament.Tournament;
import ebs.tournament.TournamentManager;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

public class BoardListCellRenderer extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        JLabel result = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        BocoBoard b = (BocoBoard)value;
        Tournament t = TournamentManager.getSingleton().getTournament();
        // Black entries keep a null tooltip, which clears any text left on the reused label by an
        // earlier red render.
        String tooltip = null;
        if( t.getCurrentRound() != null && t.getCurrentRound().containsBoard(b.getId()) ) {
            result.setForeground(Color.black);
        }
        else {
            if( t.getCurrentRound() == null )
                tooltip = "no current round set in live data";
            else
                tooltip = "missing board id in current round";
            result.setForeground(Color.red);
        }
        result.setToolTipText(tooltip);
        return result;
    }

}
