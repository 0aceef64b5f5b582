/*
 * Checks the Tournament copy constructor, Round lookup by board and how Tournament equality reacts
 * to game changes, all on one fixture that tournament() builds from round(), which turns board,
 * white, black triples into games. The copy is expected to be deep. Its current round points into
 * its own round list. Its available players gather every player of the games and of the given list
 * once each, in name order. A change to a game in one tournament leaves the other unchanged.
 */
package ebs.tournament;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class TournamentTest {

    private static Round round(String name, String... boardWhiteBlack) {
        Round r = new Round();
        r.setName(name);
        // Reads the varargs three at a time as board, white and black, so a length that is not a
        // multiple of three throws ArrayIndexOutOfBoundsException, and round("2") with no triples
        // gives a round without games.
        for (int i = 0; i < boardWhiteBlack.length; i += 3) {
            Game g = new Game(boardWhiteBlack[i]);
            g.setWhitePlayer(new Player(boardWhiteBlack[i + 1]));
            g.setBlackPlayer(new Player(boardWhiteBlack[i + 2]));
            r.addGame(g);
        }
        return r;
    }

    /** Two rounds, the second current, and players beyond those in the games. */
    private static Tournament tournament() {
        Tournament t = new Tournament();
        t.setName("Open");
        t.setSite("Utrecht");
        t.addRound(round("1", "101", "Bert", "Anna"));
        t.addRound(round("2", "101", "Anna", "Cees", "102", "Dirk", "Bert"));
        t.setCurrentRound(t.getRounds().get(1));
        // Anna is in this list and also plays in both rounds, so the copy must still show her only
        // once.
        t.setAvailablePlayers(List.of(new Player("Eva"), new Player("Anna")));
        return t;
    }

    @Test
    void copyHasItsOwnCurrentRoundAndAllPlayersOnce() {
        Tournament t = tournament();
        Tournament copy = new Tournament(t);
        assertSame(copy.getRounds().get(1), copy.getCurrentRound());
        assertNotSame(t.getCurrentRound(), copy.getCurrentRound());
        assertEquals(t.getRounds(), copy.getRounds());
        // Bert, Anna, Cees and Dirk come from the games and Eva from the list; Anna occurs three
        // times in all but appears once here.
        assertEquals("[Anna, Bert, Cees, Dirk, Eva]", copy.getAvailablePlayers().toString());
        assertEquals(copy, new Tournament(copy));

        // Only the copy's game 102 gets a result; the original keeping UNKNOWNRESULT shows that
        // the two tournaments share no Game objects.
        copy.getCurrentRound().getGame("102").setResult(Game.BLACKWINS);
        assertEquals(Game.UNKNOWNRESULT, t.getCurrentRound().getGame("102").getResult());

        // A current round named "2" but without the games of the listed second round leaves the
        // copy with no current round.
        t.setCurrentRound(round("2"));
        assertNull(new Tournament(t).getCurrentRound());
    }

    @Test
    void roundFindsGamesByBoard() {
        Round r = tournament().getCurrentRound();
        assertTrue(r.containsBoard("102"));
        assertFalse(r.containsBoard("103"));
        // containsBoard rejects null with NullPointerException, while getGame(null) below returns
        // null instead.
        assertThrows(NullPointerException.class, () -> r.containsBoard(null));
        // Shows white, then black, then the result, with * for a game whose result was never set.
        assertEquals("Dirk - Bert : *", r.getGame("102").toString());
        assertNull(r.getGame("103"));
        assertNull(r.getGame(null));
    }

    /** View's exit listener offers to save when a copy of the live tournament differs from the copy made at start. */
    @Test
    void liveCopyDiffersOnlyOnceAResultChanges() {
        Tournament live = tournament();
        Tournament atStart = new Tournament(live);
        // The last move index takes no part in Tournament equality, so stepping through a game
        // alone is not a change.
        live.getCurrentRound().getGame("101").setLastMoveIndex(12);
        assertEquals(atStart, new Tournament(live));
        live.getCurrentRound().getGame("101").setResult(Game.DRAW);
        assertNotEquals(atStart, new Tournament(live));
    }
}
