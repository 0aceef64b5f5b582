// Stand-in for the org10x10 draughts library, which no registry serves; only the members ebs calls.
package org10x10.dam.game;

/** A move from a begin field to an end field, optionally with the fields it captures. */
public class Move {
    private final int beginField;
    private final int endField;
    private final boolean capture;
    /** The captured fields when known, else null (BoardState then finds them). */
    final int[] capturedFields;

    public Move(int beginField, int endField, boolean capture) {
        this.beginField = beginField;
        this.endField = endField;
        this.capture = capture;
        this.capturedFields = null;
    }

    /** A move that carries its captured fields; it is a capture when there are any. */
    public Move(int beginField, int endField, int[] capturedFields) {
        this.beginField = beginField;
        this.endField = endField;
        this.capture = capturedFields != null && capturedFields.length > 0;
        this.capturedFields = capturedFields == null ? null : capturedFields.clone();
    }

    public int getBeginField() {
        return beginField;
    }

    public int getEndField() {
        return endField;
    }

    public boolean isCapture() {
        return capture;
    }

    /** "32-28", or "28x19" for a capture. */
    public String getNotation() {
        return beginField + (capture ? "x" : "-") + endField;
    }

    @Override
    public String toString() {
        return getNotation();
    }
}
