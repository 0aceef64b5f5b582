// Stand-in for the org10x10 draughts library, which no registry serves; only the members ebs calls.
package org10x10.dam.game;

/** A position set up in the middle of a game; it replaces the current position. */
public class SetupMove extends Move {
    private final BoardState boardState;

    public SetupMove(BoardState boardState) {
        super(0, 0, false);
        this.boardState = (BoardState) boardState.clone();
    }

    /** A copy of the set-up position. */
    public BoardState getBoardState() {
        return (BoardState) boardState.clone();
    }
}
