/*
 * Guards tab switches: when the selected tab's component is a DataValidationHandler with pending
 * changes, the user must choose to apply, discard or cancel before the selection moves. The pane
 * is itself a DataValidationHandler that reports dirty if any tab is dirty and forwards apply or
 * discard to each dirty tab component.
 */
package ebs.util;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

public class ValidationTabbedPane extends JTabbedPane implements DataValidationHandler {

    @Override
    public void setSelectedIndex(int index) {
        // Check that index is within range
        if (index < 0 || index >= getTabCount()) {
            // Out-of-range indices are ignored instead of being passed to the superclass.
            return;
        }

        // An index of -1 means no tab is selected yet, so there are no pending changes to check.
        if (getSelectedIndex() == -1) {
            super.setSelectedIndex(index);
        } else {
            // Ask the user to apply or discard the pending modifications of the current module
            Component tab = getComponentAt(getSelectedIndex());
            if (tab instanceof DataValidationHandler) {
                DataValidationHandler handler = (DataValidationHandler) tab;
                if (handler.isDirty()) {
                    // Cancel, or closing the dialog, matches neither branch below and leaves the
                    // current tab selected.
                    int option = askUserWhatToDo();
                    if (option == JOptionPane.YES_OPTION) {
                        // The switch happens before the old tab applies or discards its changes.
                        super.setSelectedIndex(index);
                        handler.applyData();
                    } else if (option == JOptionPane.NO_OPTION) {
                        super.setSelectedIndex(index);
                        handler.discardData();
                    }
                } else {
                    super.setSelectedIndex(index);
                }
            } else {
                super.setSelectedIndex(index);
            }
        }
    }

    private int askUserWhatToDo() {
        Object[] options = new Object[]{"Apply", "Discard", "Cancel"};
        // The three options map in order to YES, NO and CANCEL, so "Apply" returns YES_OPTION;
        // Cancel is the default button.
        return JOptionPane.showOptionDialog(this,
                "The settings of the current module have changed\n"
                + "Do you want to apply the changes or discard them?", "Apply settings",
                JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null, options, options[2]);
    }

    @Override
    public boolean isDirty() {
        boolean result = false;
        for (int i = 0; i < getTabCount(); i++) {
            Component comp = getComponentAt(i);
            if (comp instanceof DataValidationHandler) {
                DataValidationHandler handler = (DataValidationHandler) comp;
                // Once a dirty tab is found, the short-circuit skips isDirty on the remaining
                // tabs.
                result = result || handler.isDirty();
            }
        }
        return result;
    }

    @Override
    public void applyData() {
        for (int i = 0; i < getTabCount(); i++) {
            Component comp = getComponentAt(i);
            if (comp instanceof DataValidationHandler) {
                DataValidationHandler handler = (DataValidationHandler) comp;
                if (handler.isDirty()) {
                    handler.applyData();
                }
            }
        }
    }

    @Override
    public void discardData() {
        for (int i = 0; i < getTabCount(); i++) {
            Component comp = getComponentAt(i);
            if (comp instanceof DataValidationHandler) {
                DataValidationHandler handler = (DataValidationHandler) comp;
                if (handler.isDirty()) {
                    handler.discardData();
                }
            }
        }
    }
}
