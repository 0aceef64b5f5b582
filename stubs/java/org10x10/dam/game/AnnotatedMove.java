// Stand-in for the org10x10 draughts library, which no registry serves; only the members ebs calls.
package org10x10.dam.game;

/** A move with the text of the comment that follows it (null when none). */
public class AnnotatedMove extends Move {
    private final String annotation;

    public AnnotatedMove(int beginField, int endField, boolean capture, String annotation) {
        super(beginField, endField, capture);
        this.annotation = annotation;
    }

    public String getAnnotation() {
        return annotation;
    }
}
