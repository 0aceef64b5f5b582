// Stand-in for the org10x10 draughts library, which no registry serves; only the members ebs calls.
package org10x10.dam.ui.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.JPanel;

import org10x10.dam.game.BoardState;

/** A panel that paints a draughts board with the pieces of its current BoardState as background. */
public class SwingBoardPanel extends JPanel {
    private static final Color LIGHT = new Color(0xF0D9B5);
    private static final Color DARK = new Color(0x8B5A2B);
    private static final Color WHITE_PIECE = new Color(0xFAFAF0);
    private static final Color BLACK_PIECE = new Color(0x202020);

    private final Board board = new Board();
    private BoardState state;

    /** Holds the position that the panel shows. */
    public class Board {
        /** Stores (a copy of) the state and repaints the panel; null shows an empty board. */
        public void setBoardState(BoardState bs) {
            state = bs == null ? null : (BoardState) bs.clone();
            repaint();
        }
    }

    public Board getBoard() {
        return board;
    }

    /** At least 250x250 unless a preferred size was set. */
    @Override
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        return isPreferredSizeSet() ? d : new Dimension(Math.max(d.width, 250), Math.max(d.height, 250));
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        int rows = state == null ? 10 : state.getRowCount();
        int cols = state == null ? 10 : state.getColumnCount();
        Insets in = getInsets();
        int w = getWidth() - in.left - in.right;
        int h = getHeight() - in.top - in.bottom;
        int sq = Math.min(w / cols, h / rows);
        if (sq <= 0) {
            return;
        }
        int x0 = in.left + (w - sq * cols) / 2;
        int y0 = in.top + (h - sq * rows) / 2;
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                int x = x0 + c * sq;
                int y = y0 + r * sq;
                boolean dark = (r + c) % 2 == 1;
                g2.setColor(dark ? DARK : LIGHT);
                g2.fillRect(x, y, sq, sq);
                int piece = dark && state != null ? state.getPiece(r * (cols / 2) + c / 2 + 1) : 0;
                if (piece != 0) {
                    paintPiece(g2, piece, x, y, sq);
                }
            }
        }
        g2.dispose();
    }

    private static void paintPiece(Graphics2D g2, int piece, int x, int y, int sq) {
        boolean white = piece == 1 || piece == 3;
        int m = Math.max(1, sq / 8);
        g2.setColor(white ? WHITE_PIECE : BLACK_PIECE);
        g2.fillOval(x + m, y + m, sq - 2 * m, sq - 2 * m);
        g2.setColor(white ? BLACK_PIECE : WHITE_PIECE);
        g2.drawOval(x + m, y + m, sq - 2 * m, sq - 2 * m);
        if (piece > 2) {
            int k = sq / 3;
            g2.drawOval(x + k, y + k, sq - 2 * k, sq - 2 * k);
            g2.drawOval(x + k + 1, y + k + 1, sq - 2 * k - 2, sq - 2 * k - 2);
        }
    }
}
