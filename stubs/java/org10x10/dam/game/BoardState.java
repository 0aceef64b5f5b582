// Stand-in for the org10x10 draughts library, which no registry serves; only the members ebs calls.
package org10x10.dam.game;

import java.util.Arrays;

/**
 * A draughts position: pieces indexed by field number (1-based) and the side to move.
 * Piece codes: 0 empty, 1 white man, 2 black man, 3 white king, 4 black king.
 * Field 1 is the second square of the top row; black starts at the top, white at the bottom.
 */
public class BoardState implements Cloneable {
    private final int rowCount;
    private final int columnCount;
    private int[] pieces;
    private boolean whiteToMove = true;

    /** An empty board with white to move. */
    public BoardState(int rowCount, int columnCount) {
        this.rowCount = rowCount;
        this.columnCount = columnCount;
        this.pieces = new int[rowCount * columnCount / 2 + 1];
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getColumnCount() {
        return columnCount;
    }

    /** The begin position: black men on the top rows, white men on the bottom rows, white to move. */
    public void setBegin() {
        Arrays.fill(pieces, 0);
        int n = pieces.length - 1;
        int men = (rowCount - 2) / 2 * (columnCount / 2);
        for (int f = 1; f <= men; f++) {
            pieces[f] = 2;
            pieces[n + 1 - f] = 1;
        }
        whiteToMove = true;
    }

    public int getPiece(int field) {
        return pieces[field];
    }

    public void setPiece(int field, int piece) {
        pieces[field] = piece;
    }

    /** A copy of the pieces, indexed by field; index 0 is unused. */
    public int[] getPieces() {
        return pieces.clone();
    }

    public void setPieces(int[] pieces) {
        this.pieces = pieces.clone();
    }

    public boolean isWhiteToMove() {
        return whiteToMove;
    }

    public void setWhiteToMove(boolean whiteToMove) {
        this.whiteToMove = whiteToMove;
    }

    /**
     * Plays the move: the piece goes from the begin to the end field, captured pieces are removed
     * (those carried by the move, or else those of the longest capture path from begin to end),
     * a man reaching the far row is crowned, and the turn passes.
     */
    public void moveForward(Move m) {
        int begin = m.getBeginField();
        int end = m.getEndField();
        int piece = pieces[begin];
        if (piece == 0) {
            whiteToMove = !whiteToMove;
            return;
        }
        int[] captured = m.capturedFields;
        if (captured == null && m.isCapture()) {
            captured = findCaptures(begin, end, piece);
        }
        if (captured != null) {
            for (int f : captured) {
                pieces[f] = 0;
            }
        }
        pieces[begin] = 0;
        if (piece == 1 && row(end) == 0) {
            piece = 3;
        } else if (piece == 2 && row(end) == rowCount - 1) {
            piece = 4;
        }
        pieces[end] = piece;
        whiteToMove = !isWhite(piece);
    }

    private static boolean isWhite(int piece) {
        return piece == 1 || piece == 3;
    }

    private int row(int field) {
        return (field - 1) / (columnCount / 2);
    }

    private int column(int field) {
        int r = row(field);
        return 2 * ((field - 1) % (columnCount / 2)) + (r % 2 == 0 ? 1 : 0);
    }

    /** The field at (row, column), or 0 when off the board or on a light square. */
    private int field(int r, int c) {
        if (r < 0 || r >= rowCount || c < 0 || c >= columnCount || (r + c) % 2 == 0) {
            return 0;
        }
        return r * (columnCount / 2) + c / 2 + 1;
    }

    /** The captured fields of the longest capture path from begin to end, or null if none. */
    private int[] findCaptures(int begin, int end, int piece) {
        int[][] best = new int[1][];
        pieces[begin] = 0;
        try {
            search(begin, end, isWhite(piece), piece > 2, new boolean[pieces.length], new int[pieces.length], 0, best);
        } finally {
            pieces[begin] = piece;
        }
        return best[0];
    }

    private void search(int from, int end, boolean white, boolean king, boolean[] taken, int[] path, int n, int[][] best) {
        if (n > 0 && from == end && (best[0] == null || n > best[0].length)) {
            best[0] = Arrays.copyOf(path, n);
        }
        for (int dr = -1; dr <= 1; dr += 2) {
            for (int dc = -1; dc <= 1; dc += 2) {
                int r = row(from) + dr, c = column(from) + dc, f = field(r, c);
                while (king && f != 0 && pieces[f] == 0) {
                    r += dr;
                    c += dc;
                    f = field(r, c);
                }
                if (f == 0 || taken[f] || pieces[f] == 0 || isWhite(pieces[f]) == white) {
                    continue;
                }
                int victim = f;
                r += dr;
                c += dc;
                f = field(r, c);
                while (f != 0 && pieces[f] == 0) {
                    taken[victim] = true;
                    path[n] = victim;
                    search(f, end, white, king, taken, path, n + 1, best);
                    taken[victim] = false;
                    if (!king) {
                        break;
                    }
                    r += dr;
                    c += dc;
                    f = field(r, c);
                }
            }
        }
    }

    @Override
    public Object clone() {
        try {
            BoardState copy = (BoardState) super.clone();
            copy.pieces = pieces.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BoardState && Arrays.equals(pieces, ((BoardState) o).pieces);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(pieces);
    }

    /** One line per row: '.' light square, '-' empty dark square, w b W B for the pieces. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int r = 0; r < rowCount; r++) {
            for (int c = 0; c < columnCount; c++) {
                int f = field(r, c);
                sb.append(f == 0 ? '.' : "-wbWB".charAt(pieces[f]));
            }
            sb.append('\n');
        }
        return sb.toString();
    }
}
