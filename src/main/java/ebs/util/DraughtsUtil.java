/*
 * Builds the standard 10x10 draughts starting position and a reversed copy of it, and tests
 * whether a board equals either one; every call creates fresh BoardState objects.
 */
package ebs.util;

import org10x10.dam.game.BoardState;

/**
 * Utility methods that belong to Draughts.
 */
public class DraughtsUtil {
    public static boolean isBeginState(BoardState bs) {
        return bs.equals(getBeginState()) || bs.equals(getReversedBeginState());
    }

    public static BoardState getBeginState() {
        BoardState state = new BoardState(10, 10);
        state.setBegin();
        return state;
    }

    public static BoardState getReversedBeginState() {
        BoardState state = getBeginState();
        int[] p = state.getPieces();
        int n = p.length;
        // Swaps entries from index 1 inward and leaves index 0 untouched; in an odd-length range
        // the middle element meets itself and stays put.
        for (int left = 1, right = n - 1; left < right; left++, right--) {
            int temp = p[left];
            p[left] = p[right];
            p[right] = temp;
        }
        state.setPieces(p);
        return state;
    }
}
