/*
 * Tests ValidationTabbedPane against Settings panels that implement DataValidationHandler and log
 * each applyData and discardData call into a shared StringBuilder under their component name. The
 * pane should report dirty when any tab is dirty, including a tab in a nested
 * ValidationTabbedPane. It should apply or discard only the dirty tabs. It should ignore selection
 * indexes outside its range, and selection should never call a tab.
 */
package ebs.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class ValidationTabbedPaneTest {

    /** A settings tab that records what it is asked to do. */
    static class Settings extends JPanel implements DataValidationHandler {
        /**
         * The tests set this directly to make a tab dirty again after an apply.
         */
        boolean dirty;
        final StringBuilder calls;

        Settings(boolean dirty, StringBuilder calls) {
            this.dirty = dirty;
            this.calls = calls;
        }

        public boolean isDirty() {
            return dirty;
        }

        public void applyData() {
            // getName() returns the name that tab() gave the panel, so the log reads like "b
            // apply;".
            calls.append(getName()).append(" apply;");
            dirty = false;
        }

        public void discardData() {
            calls.append(getName()).append(" discard;");
            dirty = false;
        }
    }

    private static Settings tab(ValidationTabbedPane pane, String name, boolean dirty, StringBuilder calls) {
        Settings s = new Settings(dirty, calls);
        s.setName(name);
        pane.addTab(name, s);
        return s;
    }

    /** Nested as the view nests its outputs pane in the top pane. */
    @Test
    void dirtyTabsOfNestedPanesAreFoundAppliedAndDiscarded() {
        StringBuilder calls = new StringBuilder();
        ValidationTabbedPane top = new ValidationTabbedPane();
        // This tab is not a DataValidationHandler, so isDirty, applyData and discardData must pass
        // over it without failing.
        top.addTab("plain", new JPanel());
        ValidationTabbedPane outputs = new ValidationTabbedPane();
        top.addTab("outputs", outputs);
        tab(outputs, "a", false, calls);
        Settings b = tab(outputs, "b", true, calls);
        Settings c = tab(outputs, "c", false, calls);

        assertTrue(top.isDirty());
        top.applyData();
        // Only b was dirty, so a and c must not be applied.
        assertEquals("b apply;", calls.toString());
        assertFalse(top.isDirty());

        c.dirty = true;
        assertTrue(top.isDirty());
        top.discardData();
        // discardData reaches only c; b was cleaned by the earlier apply and is left alone.
        assertEquals("b apply;c discard;", calls.toString());
        assertFalse(b.isDirty() || c.isDirty());
    }

    @Test
    void selectionLeavesACleanTabAndIgnoresIndexesOutOfRange() {
        StringBuilder calls = new StringBuilder();
        ValidationTabbedPane pane = new ValidationTabbedPane();
        tab(pane, "a", false, calls);
        tab(pane, "b", true, calls);
        // Leaving the clean tab a must not cause an apply or a discard.
        pane.setSelectedIndex(1);
        assertEquals(1, pane.getSelectedIndex());
        // 2 is one past the last tab and -1 is below the first, and neither may change the
        // selection. JTabbedPane itself would throw for 2 and clear the selection for -1.
        pane.setSelectedIndex(2);
        pane.setSelectedIndex(-1);
        assertEquals(1, pane.getSelectedIndex());
        assertEquals("", calls.toString());
    }
}
