/*
 * Parses PDN text and turns only its first game into a list of positions: entry 0 is the initial
 * position with move text "-", and entry i is the board after move i-1 with that move's notation,
 * or "unknown" for a setup move. Returns null when no game is found.
 */
package ebs.util;

import java.util.ArrayList;
import java.util.List;

import org10x10.dam.game.BoardState;
import org10x10.dam.game.Move;
import org10x10.dam.game.SetupMove;
import org10x10.dam.game.pdn.PDNGame;
import org10x10.dam.game.pdn.SimplePDNParser;

public class PDNUtil {
  public static List<Triple<Integer, String, ? extends BoardState>> read(String pdnString) {
    SimplePDNParser gp = new SimplePDNParser();
    List<PDNGame> games = gp.parsePDNText(pdnString);
    if (games.isEmpty()) {
      return null;
    }
    PDNGame game = games.get(0);
    return convert(game);
  }

  private static List<Triple<Integer, String, ? extends BoardState>> convert(PDNGame pdnGame) {
    List<Triple<Integer, String, ? extends BoardState>> states = new ArrayList<Triple<Integer, String, ? extends BoardState>>();
    List<Move> moves = pdnGame.getMoves();
    BoardState bs = pdnGame.getInitialPosition();
    Move move = null;
    // Each entry stores a clone because moveForward changes bs in place; without the copies every
    // entry would share one board ending at the final position.
    states.add(new Triple<Integer, String, BoardState>(0, "-", (BoardState) bs.clone()));
    for (int i = 0; i < moves.size(); i++) {
      move = moves.get(i);
      String moveString = null;
      if (move instanceof SetupMove) {
        // A setup move replaces the working board, and the moves after it continue from that
        // position.
        bs = ((SetupMove) move).getBoardState();
        moveString = "unknown";
      }
      else {
        bs.moveForward(move);
        moveString = move.getNotation();
      }
      states.add(new Triple<Integer, String, BoardState>(i + 1, moveString, (BoardState) bs.clone()));
    }
    return states;
  }
}
