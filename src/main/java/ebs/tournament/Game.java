/*
 * One game on an electronic board: its two players, the board id it belongs to, a result string,
 * the move text, a clock position and a last-move index. getPDNString turns a game into bracketed
 * header tags followed by the moves. It reads event, site and round from the tournament held by
 * TournamentManager. The copy constructor gives the copy its own Player objects, which Round's
 * copy constructor relies on. Equality compares players, board id, result and moves only.
 */
package ebs.tournament;

import ebs.ElectronicBoardServer;

public class Game {
    /**
     * Score strings for the result field; every new game starts with UNKNOWNRESULT.
     */
    public static String WHITEWINS = "2-0";
    public static String BLACKWINS = "0-2";
    public static String DRAW = "1-1";
    public static String WHITEDRAW = "1+-1";
    public static String BLACKDRAW = "1-1+";
    public static String UNKNOWNRESULT = "*";
    /**
     * Values for clockPosition; a game starts with REGULAR.
     */
    public static String REGULAR = "regular";
    public static String SWAPPED = "swapped";
    
    private Player whitePlayer;
    private Player blackPlayer;
    private String boardIdentifier;
    private String result = UNKNOWNRESULT;
    private String clockPosition = REGULAR;
    private String moves = "";
    /**
     * Stays -1 until setLastMoveIndex is called.
     */
    private int lastMoveIndex = -1;
    
    /**
     * The players stay null until set; getPDNString and Round.getPlayers skip null players.
     */
    public Game(String boardID) {
        this.boardIdentifier = boardID;
    }

    public Game() {
    }

    /**
     * Copies the players, board id, result, moves and clock position. The last move index resets
     * to -1.
     */
    public Game(Game g) {
        this(g.whitePlayer == null ? null : new Player(g.whitePlayer), 
                g.blackPlayer == null ? null : new Player(g.blackPlayer), 
                g.boardIdentifier, g.result, g.moves);
        this.clockPosition = g.clockPosition;
    }

    /**
     * Leaves clockPosition at REGULAR and lastMoveIndex at -1 through the field initializers; the
     * copy constructor then sets the clock position.
     */
    private Game(Player wp, Player bp, String id, String result, String moves) {
        this.whitePlayer = wp;
        this.blackPlayer = bp;
        this.boardIdentifier = id;
        this.result = result;
        this.moves = moves;
    }

    public Player getWhitePlayer() {
        return whitePlayer;
    }

    public void setWhitePlayer(Player whitePlayer) {
        this.whitePlayer = whitePlayer;
    }

    public Player getBlackPlayer() {
        return blackPlayer;
    }

    public void setBlackPlayer(Player blackPlayer) {
        this.blackPlayer = blackPlayer;
    }

    public String getBoardIdentifier() {
        return boardIdentifier;
    }

    public void setBoardIdentifier(String boardIdentifier) {
        this.boardIdentifier = boardIdentifier;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setMoves(String moves) {
        this.moves = moves;
    }

    public String getMoves() {
        return moves;
    }

    public int getLastMoveIndex() {
        return lastMoveIndex;
    }

    public void setLastMoveIndex(int lastMoveIndex) {
        this.lastMoveIndex = lastMoveIndex;
    }

    

    /**
     * Needs TournamentManager to hold a tournament, since its name is read without a null check.
     * Tags are written in a fixed order, and the Round tag appears only when a current round is
     * set. The moves follow the Result tag directly with no blank line between them. GeneratedBy
     * joins the server name and version with no separator.
     */
    public String getPDNString() {
        StringBuilder s = new StringBuilder();
        Tournament t = TournamentManager.getSingleton().getTournament();
        append(s, "Event", t.getName());
        append(s, "Site", t.getSite());
        Round currentRound = t.getCurrentRound();
        if (currentRound != null) {
            append(s, "Round", currentRound.getName());
        }
        Player white = getWhitePlayer();
        Player black = getBlackPlayer();
        if (white != null) {
            append(s, "White", white.getName());
        }
        if (black != null) {
            append(s, "Black", black.getName());
        }
        String version = ElectronicBoardServer.getVersion();
        String name = ElectronicBoardServer.getName();
        append(s, "BoardId", boardIdentifier);
        append(s, "GeneratedBy", name + version);
        append(s, "Result", getResult());
        if (getMoves() != null) {
            s.append(getMoves());
        }
        return s.toString();
    }

    /**
     * Writes one tag line and skips null values. For example, key "Site" with value "Utrecht"
     * gives [Site "Utrecht"] followed by a newline.
     */
    private void append(StringBuilder s, String key, String value) {
        if (value != null ) {
            s.append("[").append(key).append(" \"").append(value).append("\"]\n");
        }
    }

    @Override
    public String toString() {
        // A null player prints as "null" through string concatenation.
        return whitePlayer + " - " + blackPlayer + " : " + result;
    }

    /**
     * Clock position and last-move index are not compared, so two games that differ only in those
     * are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Game) {
            Game other = (Game) o;
            return equal(whitePlayer, other.whitePlayer) &&
                    equal(blackPlayer, other.blackPlayer) &&    
                    equal(boardIdentifier, other.boardIdentifier) &&
                    equal(result, other.result) && 
                    equal(moves,other.moves);
        }
        return false;
    }

    /**
     * Null-safe comparison: two nulls are equal, and one null is never equal to a non-null value.
     */
    private <T> boolean equal(T first, T second) {
        return (first == second) ||
              (first!=null && second!=null && first.equals(second));
    }

    public void setClockPosition(String position) {
        clockPosition = position;
    }

    public String getClockPosition() {
        return clockPosition;
    }

}
