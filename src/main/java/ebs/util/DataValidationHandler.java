package ebs.util;

/**
 * Interface implemented by handler creators of panels that need to be checked
 * for valid data or contents.
 */
public interface DataValidationHandler {


    /**
     * Returns true if the contents or values the panel represents
     * is different.
     *
     * @return true if the contents is different (dirty), false otherwise
     */
    public boolean isDirty();

    /**
     * Applies the values the panel represents.
     */
    public void applyData();

    /**
     * Resets the values the panel represents.
     */
    public void discardData();
}
