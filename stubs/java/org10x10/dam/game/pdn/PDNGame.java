// Stand-in for the org10x10 draughts library, which no registry serves; only the members ebs calls.
package org10x10.dam.game.pdn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org10x10.dam.game.BoardState;
import org10x10.dam.game.Move;

/** A PDN game: its tags (names matched case-insensitively) and its moves. */
public class PDNGame {
    private final Map<String, String> tags = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final List<Move> moves = new ArrayList<>();

    public PDNGame() {
    }

    void setTag(String name, String value) {
        tags.put(name, value);
    }

    List<Move> moveList() {
        return moves;
    }

    public List<Move> getMoves() {
        return Collections.unmodifiableList(moves);
    }

    /** A new copy of the position given by the FEN tag, or of the begin position when there is none. */
    public BoardState getInitialPosition() {
        String fen = tags.get("FEN");
        if (fen == null) {
            BoardState bs = new BoardState(10, 10);
            bs.setBegin();
            return bs;
        }
        return parseFEN(fen);
    }

    /**
     * Parses a FEN such as "W:W31,32,K45:B1,2,K3": the side to move, then per colour a list of
     * fields, K marking a king; ranges like 31-35 are accepted. Unreadable parts are ignored.
     */
    static BoardState parseFEN(String fen) {
        BoardState bs = new BoardState(10, 10);
        String[] parts = fen.replaceAll("[\\s\"]", "").replaceAll("\\.$", "").split(":");
        bs.setWhiteToMove(!parts[0].toUpperCase().startsWith("B"));
        for (int i = 1; i < parts.length; i++) {
            if (parts[i].isEmpty()) {
                continue;
            }
            char colour = Character.toUpperCase(parts[i].charAt(0));
            if (colour != 'W' && colour != 'B') {
                continue;
            }
            for (String entry : parts[i].substring(1).split(",")) {
                boolean king = entry.toUpperCase().startsWith("K");
                int piece = (colour == 'W' ? 1 : 2) + (king ? 2 : 0);
                String[] range = entry.substring(king ? 1 : 0).split("-");
                try {
                    int from = Integer.parseInt(range[0]);
                    int to = range.length > 1 ? Integer.parseInt(range[1]) : from;
                    for (int f = Math.max(from, 1); f <= Math.min(to, 50); f++) {
                        bs.setPiece(f, piece);
                    }
                } catch (NumberFormatException e) {
                    // skip an unreadable entry
                }
            }
        }
        return bs;
    }

    private String tag(String name) {
        return tags.get(name);
    }

    public String getEvent() {
        return tag("Event");
    }

    public String getSite() {
        return tag("Site");
    }

    public String getDate() {
        return tag("Date");
    }

    public String getRound() {
        return tag("Round");
    }

    public String getWhite() {
        return tag("White");
    }

    public String getBlack() {
        return tag("Black");
    }

    public String getWhiteClock() {
        return tag("WhiteClock");
    }

    public String getBlackClock() {
        return tag("BlackClock");
    }
}
