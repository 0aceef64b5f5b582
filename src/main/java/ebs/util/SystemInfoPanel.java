/*
 * Shows the JVM's system properties as a read-only two-column table sorted by key. The constructor
 * lays out the table and fills it from System.getProperties(). showDialog wraps the panel in a
 * modal dialog, blocks until the dialog is closed, then disposes it so that each call builds a
 * fresh one.
 */
package ebs.util;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.MenuComponent;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class SystemInfoPanel extends JPanel {

  private JDialog dialog;
  private int option;
  public final int OKAY_OPTION = 1;
  public final int CANCEL_OPTION = 0;

  public @Override
  void remove(MenuComponent comp) {
  }

  public SystemInfoPanel() {
    initComponents();
    addProperties(System.getProperties());
  }

  // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
  private void initComponents() {
    JScrollPane jScrollPane1 = new JScrollPane();
    propertiesTable = new JTable();
    setLayout(new GridBagLayout());
    // The anonymous model returns false for every cell, which keeps the table read-only; its
    // columns are set up later by addProperties.
    propertiesTable.setModel(new DefaultTableModel() {

      @Override
      public boolean isCellEditable(int row, int column) {
        return false;
      }
    });
    propertiesTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
    jScrollPane1.setViewportView(propertiesTable);

    GridBagConstraints gridBagConstraints;
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    // Row 0 holds nothing, so the scroll pane is the only cell; fill BOTH with weights of 1.0 lets
    // it take all extra space as the panel grows.
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    add(jScrollPane1, gridBagConstraints);

  }
  // </editor-fold>

  public void addProperties(Properties props) {
    // Each call resets the two columns and appends rows, so calling it again adds duplicates
    // beside the existing rows; widths of 5 and 150 give the value column most of the width.
    DefaultTableModel model = (DefaultTableModel) propertiesTable.getModel();
    model.setColumnCount(2);
    model.setColumnIdentifiers(new String[]{"property", "value"});
    propertiesTable.getColumnModel().getColumn(0).setPreferredWidth(5);
    propertiesTable.getColumnModel().getColumn(1).setPreferredWidth(150);

    // Every key must be a String, since copying into a String[] otherwise throws
    // ArrayStoreException; sorting uses String order, so uppercase keys come before lowercase
    // ones.
    String[] sorted = props.keySet().toArray(new String[]{});
    Arrays.sort(sorted);
    for (int i = 0; i < sorted.length; i++) {
      model.addRow(new Object[]{sorted[i], props.get(sorted[i])});
    }
  }

  public void showDialog(JFrame parent) {
    if (dialog == null) {
      dialog = new JDialog(parent, true);
      dialog.getContentPane().add(this);
      dialog.setTitle("system properties");
      dialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
      dialog.pack();
    }
    // On a modal dialog show() returns only once the dialog is hidden, which happens here when the
    // user closes it.
    dialog.show();
    dialog.dispose();
    dialog = null;
  }

  public static void main(String[] argv) {
    SystemInfoPanel sip = new SystemInfoPanel();
    sip.showDialog(null);
  }
  // Variables declaration - do not modify//GEN-BEGIN:variables
  private JTable propertiesTable;
  // End of variables declaration//GEN-END:variables
}
