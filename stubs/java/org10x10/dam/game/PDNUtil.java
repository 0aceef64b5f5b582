// Stand-in for the org10x10 draughts library, which no registry serves; only the members ebs calls.
package org10x10.dam.game;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org10x10.dam.game.pdn.PDNGame;
import org10x10.dam.game.pdn.SimplePDNParser;

/** Helpers for PDN games and their clock comments ({%clock w1:29:58 b1:30:00}). */
public final class PDNUtil {
    private static final Pattern CLOCK = Pattern.compile("%clock\\s+w([^\\s}]+)\\s+b([^\\s}]+)");
    /** Also matches an incomplete clock command, so that it gets replaced as a whole. */
    private static final Pattern CLOCK_LOOSE = Pattern.compile("%clock(?:\\s+w[^\\s}]*)?(?:\\s+b[^\\s}]*)?");

    private PDNUtil() {
    }

    /** The initial position followed by the position after each move (copies). */
    public static List<BoardState> getBoardStates(PDNGame g) {
        List<BoardState> states = new ArrayList<>();
        BoardState bs = g.getInitialPosition();
        states.add((BoardState) bs.clone());
        for (Move m : g.getMoves()) {
            if (m instanceof SetupMove) {
                bs = ((SetupMove) m).getBoardState();
            } else {
                bs.moveForward(m);
            }
            states.add((BoardState) bs.clone());
        }
        return states;
    }

    /** {white, black} from "%clock w&lt;white&gt; b&lt;black&gt;" in the annotation, else null. */
    public static String[] parseClockTag(String annotation) {
        if (annotation == null) {
            return null;
        }
        Matcher m = CLOCK.matcher(annotation);
        return m.find() ? new String[]{m.group(1), m.group(2)} : null;
    }

    /**
     * Sets the clock comment of the last move of the pdn to the given values (blank or null
     * becomes "-"): the %clock command in a comment right after the move is replaced, otherwise
     * " {%clock w.. b..}" is inserted after the move. A pdn without moves is returned unchanged.
     */
    public static String updateLastClockTag(String pdn, String white, String black) {
        int end = pdn == null ? -1 : SimplePDNParser.lastMoveEnd(pdn);
        if (end < 0) {
            return pdn;
        }
        String clock = "%clock w" + clockValue(white) + " b" + clockValue(black);
        int n = pdn.length();
        int i = end;
        while (true) {
            while (i < n && Character.isWhitespace(pdn.charAt(i))) {
                i++;
            }
            if (i >= n || pdn.charAt(i) != '{') {
                break;
            }
            int close = pdn.indexOf('}', i);
            close = close < 0 ? n : close;
            Matcher m = CLOCK_LOOSE.matcher(pdn).region(i + 1, close);
            if (m.find()) {
                return pdn.substring(0, m.start()) + clock + pdn.substring(m.end());
            }
            i = Math.min(close + 1, n);
        }
        return pdn.substring(0, end) + " {" + clock + "}" + pdn.substring(end);
    }

    private static String clockValue(String value) {
        return value == null || value.isBlank() ? "-" : value.trim();
    }
}
