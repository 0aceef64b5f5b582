/*
 * Swing panel that shows a table of upload status, with one row per plugin and target file.
 * Uploaders report progress through onStartUpload and onStopUpload. These use getInfo to find or
 * create the row record, update its counters and timestamps, and then fire a table event for that
 * row. MyTableModel reads the shared row list directly and forwards events to its own listeners.
 * The cell renderer draws rows with an upload in progress as selected. The button calls
 * Util.stop() through the application action map.
 */
package ebs.plugins.output;

import ebs.ElectronicBoardServer;
import ebs.util.vfs.Util;

import java.awt.Component;
import java.awt.Dimension;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ActionMap;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;

public class OutputViewPanel extends JPanel
{
	Logger logger = Logger.getLogger( OutputViewPanel.class.getName() );

	
	/**
	 * Each instance is one table row. active is true from onStartUpload until the matching
	 * onStopUpload.
	 */
	private static class Info
	{
		OutputPlugin plugin;
		String file;
		int numberOfUploads;
		int numberOfErrors;
		Date lastUploadAttempt, lastSuccessfullUploadAttempt;
		boolean active;
	}

	/**
	 * Each Info is held in both collections. map finds it by plugin and then by file, and its
	 * position in list is its table row index, so rows are only ever appended.
	 */
	private Map<OutputPlugin,Map<String,Info>> map = new HashMap();
	private List<Info> list = new ArrayList();

	private MyTableModel tableModel;

	public OutputViewPanel()
	{
		initComponents();
		// This replaces the placeholder model from initComponents, so the seven column names come
		// from MyTableModel.
		table.setModel( tableModel = new MyTableModel() );
		// MyTableModel reports Object as the class of every column, so this renderer draws all
		// cells.
		table.setDefaultRenderer( Object.class, new MyTableCellRenderer() );
	}


    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        restartUploadButton = new JButton();
        jScrollPane1 = new JScrollPane();
        table = new JTable();

        ActionMap actionMap = Application.getInstance(ElectronicBoardServer.class).getContext().getActionMap(OutputViewPanel.class, this);
        // The ActionMap binds the @Action method named restartUpload by name, so renaming that
        // method breaks the button.
        restartUploadButton.setAction(actionMap.get("restartUpload"));
        restartUploadButton.setName("restartUploadButton");

        setName("Form");

        jScrollPane1.setName("jScrollPane1");
        jScrollPane1.setPreferredSize(new Dimension(250, 250));

        table.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "plugin", "file", "#uploads", "last upload time", "upload", "#errors"
            }
        ) {
            Class[] types = new Class [] {
                Object.class, String.class, Integer.class, String.class, Object.class, Integer.class
            };
            boolean[] canEdit = new boolean [] {
                false, false, false, false, false, false
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        table.setName("table");
        jScrollPane1.setViewportView(table);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 606, Short.MAX_VALUE)
            .addComponent(restartUploadButton)
        );
        layout.setVerticalGroup(
            layout.createSequentialGroup()
            .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 160, Short.MAX_VALUE)
            .addComponent(restartUploadButton)
        );
    }


	/**
	 * For example, the first call for a new plugin and file pair inserts row 0 through getInfo. It
	 * then sets #uploads to 1 and active to true, and fires an update event for row 0.
	 */
	public void onStartUpload( OutputPlugin plugin, String file )
	{
		logger.log( Level.INFO, "plugin {0}: uploading to {1}.", new Object[] {plugin.getName(),file});
		Info info = getInfo( plugin, file );
		info.numberOfUploads++;
		info.lastUploadAttempt = new Date();
		info.active = true;

		// An event built from the model and one row index tells listeners that only that row
		// changed.
		tableModel.notifyListeners( new TableModelEvent( tableModel, list.indexOf(info) ) );
	}


	/**
	 * The inner map per plugin is created the first time it is needed. A new Info is appended to
	 * list and announced as an INSERT of rows i to i, where column -1 means all columns.
	 */
	private Info getInfo( OutputPlugin plugin, String file)
	{
		// find or create new info object
		Map<String,Info> infoMap = map.get(plugin);
		if(infoMap==null)
		{
			infoMap = new HashMap();
			map.put(plugin, infoMap );
		}
		Info info = infoMap.get(file);
		if(info==null)
		{
			info = new Info();
			info.plugin = plugin;
			info.file = file;
			infoMap.put(file,info);
			list.add(info);
			
			int i = list.size()-1;
			tableModel.notifyListeners( new TableModelEvent( tableModel, i ,i ,-1 ,TableModelEvent.INSERT ) );
		}

		// This stamp is applied on every call, including the one from onStopUpload. As a result,
		// "last attempt" shows the time the most recent start or stop was reported.
		info.lastUploadAttempt = new Date();
		return info;
	}

	
	public void onStopUpload( OutputPlugin plugin, String file, boolean error )
	{
		Object[] args = new Object[] {plugin.getName(), file};
		if( error )
			logger.log( Level.INFO, "plugin {0}: failed to upload to {1}.", args );
		else
			logger.log( Level.INFO, "plugin {0}: succesful upload to {1}.", args );


		// On success, the attempt time that getInfo has just refreshed becomes the last-success
		// time, so both columns show the stop time.
		Info info = getInfo(plugin, file);
		if(error)
			info.numberOfErrors++;
		else
			info.lastSuccessfullUploadAttempt = info.lastUploadAttempt;

		info.active = false;
		tableModel.notifyListeners( new TableModelEvent( tableModel, list.indexOf(info) ) );
	}


	private class MyTableCellRenderer extends DefaultTableCellRenderer
	{
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// The caller's selection state is replaced by the row's active flag. In-progress
			// uploads are drawn with selection colours, and real user selection is not shown.
			isSelected = list.get(row).active;
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}

	}

	private class MyTableModel implements TableModel
	{
		private String[] columnNames = { "plugin", "file", "#uploads","last attempt","last success" ,"active", "#errors" };
		private List<TableModelListener> listeners = new ArrayList();

		public Object getValueAt(int row, int column)
		{
			Info info = list.get(row);
			// Columns 0 to 5 are matched explicitly, and any other index returns the error count.
			// The active column shows 1 or 0.
			if(column==0)
				return info.plugin.getName();
			else if(column==1)
				return info.file;
			else if(column==2)
				return info.numberOfUploads;
			else if(column==3)
				return dateToString(info.lastUploadAttempt);
			else if(column==4)
				return dateToString(info.lastSuccessfullUploadAttempt);
			else if(column==5)
				return info.active ? 1 : 0;
			else
				return info.numberOfErrors;
		}

		public int getRowCount() {
			return list.size();
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public String getColumnName(int columnIndex) {
			return columnNames[columnIndex];
		}

		public Class getColumnClass(int columnIndex) {
			return Object.class;
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}

		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			// The table is read-only, because isCellEditable always returns false, so this is not
			// expected to be called.
			throw new UnsupportedOperationException("Not supported yet.");
		}

		public void addTableModelListener(TableModelListener l) {
			listeners.add(l);
		}

		public void removeTableModelListener(TableModelListener l) {
			listeners.remove(l);
		}

		/**
		 * Events are delivered synchronously on the thread that called onStartUpload or
		 * onStopUpload.
		 */
		public void notifyListeners(TableModelEvent ev) {
			for(TableModelListener l : listeners)
				l.tableChanged(ev);
		}

		/**
		 * The pattern gives an abbreviated day name and 24-hour time, such as "Mon 14:05:09", in
		 * the default locale. A null date is shown as an empty cell.
		 */
		private SimpleDateFormat format = new SimpleDateFormat("EE HH:mm:ss");
		private Object dateToString(Date date) {
			if(date==null)
				return "";

			return format.format( date, new StringBuffer(), new FieldPosition(0)).toString();
		}
	}




    private JButton restartUploadButton;
    private JScrollPane jScrollPane1;
    private JTable table;

    @Action
    public void restartUpload()
    {
        Util.stop();
    }

}
