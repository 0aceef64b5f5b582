/*
 * Builds the tab that runs a boco server: server controls on top, then the client list, board list
 * and board details side by side above a console. The start/stop button either creates a
 * ServerTask on the spinner's port and executes it, or stops the remembered task. The task reports
 * back through the Console, ClientList and ServerGUI methods, and setServerIsRunning is the only
 * place that enables the button again. Selecting a board, or calling updateBoardInfo, fills the
 * detail fields from the selected BocoBoard.
 */
package ebs.plugins.input.dgt;

import ebs.plugins.input.dgt.boco.BocoBoard;
import ebs.plugins.input.dgt.boco.BocoClient;
import ebs.plugins.input.dgt.gui.BoardListCellRenderer;
import ebs.plugins.input.dgt.gui.ClientList;
import ebs.plugins.input.dgt.gui.Console;
import ebs.plugins.input.dgt.gui.ServerGUI;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ApplicationContext;
import org.jdesktop.application.ResourceMap;

/**
 * The "boco server" tab: starts and stops the server, lists the connected clients and their
 * boards, shows the values of the selected board and keeps a console of server messages.
 * <p>
 * The Console, ClientList and ServerGUI methods are called from worker threads, so every change to
 * a component or list model is done on the event thread.
 */
public class PluginGUI extends JPanel implements Console, ClientList, ServerGUI {

    /** Board values shown in a read-only field each; the sequence has its own text area. */
    private static final String[] BOARD_KEYS = {BocoBoard.CLOCKWHITE, BocoBoard.CLOCKBLACK,
        BocoBoard.CLOCKSTATE, BocoBoard.CLOCKBATTERY, BocoBoard.ERRORS};

    private final BocoPlugin plugin;
    private final ResourceMap resourceMap;
    private final DefaultListModel<BocoClient> clientListModel = new DefaultListModel<>();
    private final DefaultListModel<BocoBoard> boardListModel = new DefaultListModel<>();
    private final JList<BocoBoard> boardList = new JList<>(boardListModel);
    /**
     * Keeps the BOARD_KEYS order. createBoardInfoPanel fills it; showSelectedBoard reads it and
     * writes each field from the board's value under the same key.
     */
    private final Map<String, JTextField> boardFields = new LinkedHashMap<>();
    private final JTextArea sequenceArea = new JTextArea(4, 30);
    private final JTextArea consoleArea = new JTextArea(10, 60);
    private final JSpinner portSpinner = new JSpinner();
    private final JLabel statusLabel = new JLabel();
    private final JButton startStopButton = new JButton();
    /** Only read and written on the event thread. */
    private boolean running;
    /** The last task created by startServer, until stopServer stops it. */
    private volatile ServerTask serverTask;

    public PluginGUI(BocoPlugin plugin) {
        this.plugin = plugin;
        ApplicationContext context = Application.getInstance(ebs.ElectronicBoardServer.class).getContext();
        resourceMap = context.getResourceMap(PluginGUI.class);

        // The spinner allows 1..65535 in steps of 1 and starts at the resource value port.default.
        // The "#" pattern shows the port without grouping, so 8080 is not shown as 8,080.
        portSpinner.setModel(new SpinnerNumberModel(resourceMap.getInteger("port.default").intValue(), 1, 65535, 1));
        portSpinner.setEditor(new JSpinner.NumberEditor(portSpinner, "#"));
        // Action listeners run on the event thread, where running is kept, so this choice sees the
        // last state set by setServerIsRunning.
        startStopButton.addActionListener(e -> {
            if (running) {
                stopServer();
            } else {
                // startServer only creates and remembers the task; execute is what starts it.
                startServer().execute();
            }
        });
        JPanel serverPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        serverPanel.add(new JLabel(resourceMap.getString("addressLabel.text")));
        serverPanel.add(new JLabel(Util.getIpAddress()));
        serverPanel.add(new JLabel(resourceMap.getString("portLabel.text")));
        serverPanel.add(portSpinner);
        serverPanel.add(statusLabel);
        serverPanel.add(startStopButton);
        // Sets the stopped texts and enables the port spinner. The update runs at once when the
        // panel is built on the event thread, and is queued otherwise.
        setServerIsRunning(false);

        boardList.setCellRenderer(new BoardListCellRenderer());
        // Any selection change, including clearing the selection, refreshes the detail fields.
        boardList.addListSelectionListener(e -> showSelectedBoard());
        JPanel listsPanel = new JPanel(new GridLayout(1, 3));
        listsPanel.add(titled(new JScrollPane(new JList<>(clientListModel)), "clientsPanel.title"));
        listsPanel.add(titled(new JScrollPane(boardList), "boardsPanel.title"));
        listsPanel.add(titled(createBoardInfoPanel(), "boardInfoPanel.title"));

        consoleArea.setEditable(false);
        JButton clearButton = new JButton(context.getActionMap(PluginGUI.class, this).get("clearLog"));
        JPanel consolePanel = new JPanel(new BorderLayout());
        consolePanel.add(new JScrollPane(consoleArea), BorderLayout.CENTER);
        consolePanel.add(clearButton, BorderLayout.SOUTH);

        setLayout(new BorderLayout());
        add(serverPanel, BorderLayout.NORTH);
        // The vertical split puts the three lists above the console.
        add(new JSplitPane(JSplitPane.VERTICAL_SPLIT, listsPanel, titled(consolePanel, "consolePanel.title")),
            BorderLayout.CENTER);
    }

    /** Label and read-only field for each board value, with the sequence in a text area below. */
    private JPanel createBoardInfoPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.anchor = GridBagConstraints.LINE_START;
        c.gridy = 0;
        for (String key : BOARD_KEYS) {
            JTextField field = new JTextField(10);
            field.setEditable(false);
            boardFields.put(key, field);
            addRow(panel, c, key, field, 0);
        }
        sequenceArea.setEditable(false);
        sequenceArea.setLineWrap(true);
        // Only the sequence row gets vertical weight 1, so extra height goes to the sequence area
        // while the single-line fields keep their height.
        addRow(panel, c, BocoBoard.SEQUENCE, new JScrollPane(sequenceArea), 1);
        return panel;
    }

    /** Adds a label, from the resource key "key.label", and its value component as the next row. */
    private void addRow(JPanel panel, GridBagConstraints c, String key, JComponent value, double weighty) {
        // The same constraints object serves every row. Column, weights and fill are reset on each
        // call, and only gridy carries over, advancing by one per row.
        c.gridx = 0;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        panel.add(new JLabel(resourceMap.getString(key + ".label")), c);
        c.gridx = 1;
        c.weightx = 1;
        c.weighty = weighty;
        c.fill = GridBagConstraints.BOTH;
        panel.add(value, c);
        c.gridy++;
    }

    private JComponent titled(JComponent component, String titleKey) {
        component.setBorder(BorderFactory.createTitledBorder(resourceMap.getString(titleKey)));
        return component;
    }

    /** Runs r directly on the event thread, or later on it from any other thread. */
    private static void onEventThread(Runnable r) {
        // On the event thread r runs at once, so its effect is visible when this returns. From any
        // other thread it is queued and runs later, in order with other queued tasks.
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }

    /**
     * Creates a server task on the port shown in the panel and remembers it; the caller executes
     * it.
     */
    ServerTask startServer() {
        // The spinner's model is a SpinnerNumberModel built from an int, so its value is an
        // Integer.
        int port = (Integer) portSpinner.getValue();
        // The panel is passed three times: as the console, the client list and the server GUI the
        // task reports to.
        serverTask = new ServerTask(port, plugin, Application.getInstance(), this, this, this);
        return serverTask;
    }

    /**
     * Stops the remembered task, if any. The start/stop button stays disabled until the task
     * reports that the server has stopped.
     */
    void stopServer() {
        // The field is read once into a local and cleared before stop. A second press before the
        // task ends then finds null and does nothing.
        ServerTask task = serverTask;
        if (task != null) {
            serverTask = null;
            task.stop();
            // The button stays disabled while the server shuts down; setServerIsRunning enables it
            // again once the task reports.
            onEventThread(() -> startStopButton.setEnabled(false));
        }
    }

    @Override
    public void setServerIsRunning(boolean running) {
        // All panel state, running included, changes inside the queued task, so worker threads may
        // call this directly.
        onEventThread(() -> {
            this.running = running;
            statusLabel.setText(resourceMap.getString(running ? "status.running" : "status.stopped"));
            startStopButton.setText(resourceMap.getString(running ? "stopButton.text" : "startButton.text"));
            startStopButton.setEnabled(true);
            portSpinner.setEnabled(!running);
        });
    }

    @Override
    public void log(String message) {
        onEventThread(() -> consoleArea.append(message + "\n"));
    }

    @Action
    @Override
    public void clearLog() {
        onEventThread(() -> consoleArea.setText(""));
    }

    /** Adds the client, or refreshes its entry when it reconnects. */
    @Override
    public void addClient(BocoClient client) {
        onEventThread(() -> {
            // indexOf uses BocoClient.equals. A reconnecting client equal to a listed one replaces
            // it at the same index, keeping the list order.
            int index = clientListModel.indexOf(client);
            if (index < 0) {
                clientListModel.addElement(client);
            } else {
                clientListModel.set(index, client);
            }
        });
    }

    @Override
    public void removeClient(BocoClient client) {
        onEventThread(() -> clientListModel.removeElement(client));
    }

    public DefaultListModel<BocoClient> getClientListModel() {
        return clientListModel;
    }

    /** Returns the client holding the given board, or null; safe to call from any thread. */
    public BocoClient getClient(BocoBoard board) {
        // The loop walks an array taken from the model, not the model itself, so clients added or
        // removed on the event thread meanwhile do not disturb it.
        for (Object o : clientListModel.toArray()) {
            BocoClient client = (BocoClient) o;
            // The test is identity, not equality: the client holds the board only when its lookup
            // by the board's id returns this very object.
            if (client.getBoard(board.getId()) == board) {
                return client;
            }
        }
        return null;
    }

    public void addBoard(BocoBoard board) {
        onEventThread(() -> boardListModel.addElement(board));
    }

    /** Redraws the board list, whose colours follow the current round, and the selected board. */
    public void updateBoardInfo() {
        onEventThread(() -> {
            // Repainting is needed because the renderer's colours depend on state outside the list
            // model, and the model fires no event when that state changes.
            boardList.repaint();
            showSelectedBoard();
        });
    }

    private void showSelectedBoard() {
        BocoBoard board = boardList.getSelectedValue();
        // With no selection every field and the sequence area are emptied.
        boardFields.forEach((key, field) -> field.setText(board == null ? "" : board.get(key)));
        sequenceArea.setText(board == null ? "" : board.get(BocoBoard.SEQUENCE));
    }
}
