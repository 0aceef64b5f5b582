/*
 * Receives a game update together with the board it came from.
 */
package ebs.plugins;

import ebs.plugins.input.dgt.boco.BocoBoard;
import ebs.tournament.Game;

public interface GameEventListener {

    void updateGame(BocoBoard board, Game game);
}
