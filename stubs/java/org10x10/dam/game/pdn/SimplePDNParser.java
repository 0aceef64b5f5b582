// Stand-in for the org10x10 draughts library, which no registry serves; only the members ebs calls.
package org10x10.dam.game.pdn;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org10x10.dam.game.AnnotatedMove;
import org10x10.dam.game.Move;
import org10x10.dam.game.SetupMove;

/**
 * A lenient PDN reader. A game is a run of tags followed by movetext; a new tag section after
 * moves, or a result token, ends a game. A tag section made only of FEN tags that comes after
 * moves of an unfinished game is read as a {@link SetupMove} instead. Every move is an
 * {@link AnnotatedMove} whose annotation is the text of the comment(s) following it.
 */
public class SimplePDNParser {
    private static final Pattern MOVE = Pattern.compile("([1-9]\\d?)(?:[-xX][1-9]\\d?)*[-xX]([1-9]\\d?)");
    private static final Pattern RESULT = Pattern.compile("2-0|0-2|1-1|1-0|0-1|0-0|1/2-1/2|\\*");
    private static final Pattern TAG = Pattern.compile("\\[\\s*(\\w+)\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    /**
     * A token: kind 'T' tag (text = name, value = value), 'C' comment or 'W' word (text);
     * end is the offset just after it.
     */
    private record Token(char kind, String text, String value, int end) {
    }

    public List<PDNGame> parsePDNText(String text) {
        List<PDNGame> games = new ArrayList<>();
        List<Token> tokens = tokenize(text == null ? "" : text);
        PDNGame game = null;
        boolean closed = false;
        for (int i = 0; i < tokens.size(); i++) {
            Token t = tokens.get(i);
            List<Move> moves = game == null ? null : game.moveList();
            if (t.kind == 'T') {
                boolean setup = game != null && !closed && !moves.isEmpty() && onlyFenTags(tokens, i);
                if (setup) {
                    if (t.text.equalsIgnoreCase("FEN")) {
                        moves.add(new SetupMove(PDNGame.parseFEN(t.value)));
                    }
                    continue;
                }
                if (game == null || closed || !moves.isEmpty()) {
                    game = new PDNGame();
                    games.add(game);
                    closed = false;
                }
                game.setTag(t.text, t.value);
            } else if (t.kind == 'C') {
                if (game != null && !closed && !moves.isEmpty() && moves.get(moves.size() - 1) instanceof AnnotatedMove) {
                    AnnotatedMove m = (AnnotatedMove) moves.get(moves.size() - 1);
                    String merged = m.getAnnotation() == null ? t.text : m.getAnnotation() + " " + t.text;
                    moves.set(moves.size() - 1,
                            new AnnotatedMove(m.getBeginField(), m.getEndField(), m.isCapture(), merged));
                }
            } else if (RESULT.matcher(t.text).matches()) {
                closed = true;
            } else {
                String word = bare(t.text);
                Matcher m = MOVE.matcher(word);
                if (m.matches()) {
                    if (game == null || closed) {
                        game = new PDNGame();
                        games.add(game);
                        closed = false;
                    }
                    game.moveList().add(new AnnotatedMove(Integer.parseInt(m.group(1)),
                            Integer.parseInt(m.group(2)), word.matches(".*[xX].*"), null));
                }
            }
        }
        return games;
    }

    /** The first game of the text, or an empty game from the begin position when there is none. */
    public PDNGame parsePDNGame(String text) {
        List<PDNGame> games = parsePDNText(text);
        return games.isEmpty() ? new PDNGame() : games.get(0);
    }

    /** The offset just after the last move of the text, skipping tags, comments and variations; -1 if none. */
    public static int lastMoveEnd(String text) {
        int last = -1;
        for (Token t : tokenize(text)) {
            if (t.kind == 'W' && !RESULT.matcher(t.text).matches() && MOVE.matcher(bare(t.text)).matches()) {
                last = t.end;
            }
        }
        return last;
    }

    /** The word without its move number and move marks (!?+#). */
    private static String bare(String word) {
        return word.replaceFirst("^\\d+\\.+", "").replaceFirst("[!?+#]+$", "");
    }

    private static boolean onlyFenTags(List<Token> tokens, int i) {
        for (; i < tokens.size() && tokens.get(i).kind == 'T'; i++) {
            if (!tokens.get(i).text.equalsIgnoreCase("FEN")) {
                return false;
            }
        }
        return true;
    }

    /** Splits the text into tags, comments and words; variations (...) and ; comments are dropped. */
    private static List<Token> tokenize(String s) {
        List<Token> tokens = new ArrayList<>();
        int n = s.length();
        int i = 0;
        while (i < n) {
            char c = s.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '[') {
                int start = i;
                boolean quoted = false;
                for (i++; i < n && (quoted || s.charAt(i) != ']'); i++) {
                    if (s.charAt(i) == '\\' && quoted) {
                        i++;
                    } else if (s.charAt(i) == '"') {
                        quoted = !quoted;
                    }
                }
                i++;
                Matcher m = TAG.matcher(s.substring(start, Math.min(i, n)));
                if (m.lookingAt()) {
                    tokens.add(new Token('T', m.group(1), m.group(2).replaceAll("\\\\(.)", "$1"), Math.min(i, n)));
                }
            } else if (c == '{') {
                int close = s.indexOf('}', i);
                close = close < 0 ? n : close;
                tokens.add(new Token('C', s.substring(i + 1, close).trim(), null, Math.min(close + 1, n)));
                i = close + 1;
            } else if (c == '(') {
                for (int depth = 0; i < n; i++) {
                    depth += s.charAt(i) == '(' ? 1 : s.charAt(i) == ')' ? -1 : 0;
                    if (depth == 0) {
                        break;
                    }
                }
                i++;
            } else if (c == ';') {
                int eol = s.indexOf('\n', i);
                i = eol < 0 ? n : eol + 1;
            } else {
                int j = i;
                while (j < n && !Character.isWhitespace(s.charAt(j)) && "[{(;".indexOf(s.charAt(j)) < 0) {
                    j++;
                }
                tokens.add(new Token('W', s.substring(i, j), null, j));
                i = j;
            }
        }
        return tokens;
    }
}
