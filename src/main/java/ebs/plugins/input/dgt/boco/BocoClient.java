/*
 * Speaks the server side of a line-based text protocol with a Boco connection and turns its
 * updates into per-board state and DGT messages. handleLoginMessages runs a fixed handshake on a
 * new socket (welcome, identify, login, access granted). It then returns the one client registered
 * for that identification and binds the socket and plugin to it. The caller next hands the reader
 * to handleUpdateMessages, which reads "320 OBJECTUPDATE" lines until the stream ends. Each line
 * is split into a board id, key and value, and boards are created on first sight. Sequence and
 * clock-state values become DGT messages sent to the message listeners and the move reconstructor.
 * A board's first sequence is instead stored as its events prefix.
 */
package ebs.plugins.input.dgt.boco;

import ebs.ElectronicBoardServer;
import ebs.plugins.input.dgt.BocoPlugin;
import ebs.plugins.input.dgt.message.DGTClockStateMessage;
import ebs.plugins.input.dgt.message.DGTMessage;
import ebs.plugins.input.dgt.message.DGTSequenceMessage;
import ebs.plugins.input.dgt.movereconstructor.LibraryWrapper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Instances are created only through getInstance, so equal identifications share one object
 * together with its boards and reconstructor.
 */
public class BocoClient extends AbstractBocoClient {

    // protocol messages
    private static final String WELCOME_MESSAGE = "160 Welcome to 10x10 Draughts Server";
    /**
     * Prompts sent by the server during the handshake; the client's replies are matched by prefix
     * against ID_MESSAGE and LOGIN_MESSAGE, and the rest of the reply, trimmed, is the value.
     */
    private static final String IDENTIFY_MESSAGE = "161 Identify yourself, please:";
    private static final String ID_MESSAGE = "162 ID";
    private static final String LOGIN_REQUIRED_MESSAGE = "163 LOGIN REQUIRED";
    private static final String LOGIN_MESSAGE = "164 LOGIN";
    private static final String ACCESS_GRANTED_MESSAGE = "165 ACCESS GRANTED";
    /**
     * After login only lines starting with this prefix carry data; every other non-empty line is
     * logged as ignored and dropped.
     */
    private static final String OBJECTUPDATE_MESSAGE = "320 OBJECTUPDATE";

    /**
     * Registry of clients keyed by identification; entries are never removed, so a client and its
     * boards outlive its socket and are reused on reconnect.
     */
    private static Map<String, BocoClient> instanceMap;
    private String identification;
    private String login;
    /**
     * Time at which handleUpdateMessages last started reading; null until then.
     */
    private Date date;
    /**
     * Client-wide values for the keys in bocoKeys, kept apart from any board.
     */
    private Map<String, String> map = new HashMap<>();
    /**
     * Update lines for these keys are logged at FINER, which keeps frequent clock, counter and
     * sequence updates out of the GUI log.
     */
    private static Collection<String> ignoredKeysForLogging;
    private static Collection<String> bocoKeys;
    /**
     * Boards by id, where the id is the text after the last underscore of an update line's prefix.
     */
    private Map<String, BocoBoard> boards = new HashMap<>();
    private final LibraryWrapper moveReconstructor;

    /**
     * Volatile so that the check in handleUpdateMessages' finally block sees a socket set by a
     * later login running on another thread.
     */
    private volatile Socket socket = null;
    private BocoPlugin plugin;

    // initialization block
    static {
        try {
            String delim = System.getProperty("file.separator");
            String logFileName = "logs" + delim + "bococlient." + System.currentTimeMillis() + ".log";
        } catch (SecurityException ex) {
            Logger.getLogger(BocoClient.class.getName()).log(Level.SEVERE, null, ex);
        }

        BocoClient.instanceMap = new HashMap<>();

        // suppress logging for these keys
        BocoClient.ignoredKeysForLogging = new HashSet<>(
            Arrays.asList("scancount", "packetrate", "packetsreceived",
                "clockwhite", "clockblack", "sequence"));
        BocoClient.bocoKeys = new HashSet<>(Arrays.asList("pcname", "username"));
    }

    // constructor, private: instances are obtained through getInstance
    private BocoClient(String identification, String login) {
        this.identification = identification;
        this.login = login;
        this.moveReconstructor = new LibraryWrapper(this);
    }

    // one instance per identification
    private static BocoClient getInstance(String identification, String login) {
        BocoClient instance;
        // A repeated identification returns the existing instance; the new login text is then not
        // stored, so getLogin keeps the first one.
        if (BocoClient.instanceMap.containsKey(identification)) {
            instance = BocoClient.instanceMap.get(identification);
        } else {
            instance = new BocoClient(identification, login);
            BocoClient.instanceMap.put(identification, instance);
        }
        return instance;
    }

    /**
     * The first sequence is only recorded and scheduled on the reconstructor; each later one
     * reaches the message listeners first and then the move reconstructor, both getting the same
     * message object.
     */
    public void handleSequence(BocoBoard board, String sequence) {
        DGTMessage msg = new DGTSequenceMessage(board, "sequence", sequence);
        // the first sequence received for a board becomes its events prefix
        if (board.getEventsPrefix() == null) {
            board.setEventsPrefix(sequence);
            this.applyEventsPrefix(board);
        } else {
            // notify message listeners
            getMessageSource().notify(msg);
            // notify the move reconstructor
            moveReconstructor.getMessageListener().notify(msg);
        }
    }

    private void setPlugin(BocoPlugin plugin) {
        this.plugin = plugin;
        // must add BoardPlugin to source of BocoBoardAvailability messages
        getBoardSource().addBoardAvailabilityListener(plugin);
    }

    private void setSocket(Socket socket) {
        // The new socket is stored before the old one is closed. Closing ends the old reader's
        // loop, and by then this.socket already differs from its readSocket, so that reader shows
        // no warning.
        Socket oldSocket = this.socket;
        this.socket = socket;
        // close old socket if it exists; its reader then finds the socket replaced
        if (oldSocket != null) {
            try {
                oldSocket.close();
            } catch (IOException ex) {
                Logger.getLogger(BocoClient.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

    }

    /**
     * With fineLevel true the text is logged at FINE and also echoed to the plugin GUI; with false
     * it is logged at FINER only, because guilog skips FINER.
     */
    private static void log(String text, BocoPlugin plugin, boolean fineLevel) {
        Level logLevel = fineLevel ? Level.FINE : Level.FINER;
        long time = System.currentTimeMillis();
        Logger.getLogger("bocoserver").log(logLevel, time + " " + text);
        guilog(text, plugin, fineLevel);
    }

    private static void guilog(String text, BocoPlugin plugin, boolean fineLevel) {
        Level logLevel = fineLevel ? Level.FINE : Level.FINER;
        // GUI output happens only for FINE messages and only once a plugin is known.
        if (plugin != null && logLevel != Level.FINER) {
            plugin.getGUI().log(text);
        }
    }

    /**
     * Sends each prompt and then waits for its reply, in a fixed order. Returns the client on
     * success, and null when a reply is missing or has the wrong prefix (after a warning dialog)
     * or when an IOException occurs.
     */
    public static BocoClient handleLoginMessages(BufferedReader reader, BocoPlugin plugin,
        Socket socket) {
        String line;
        try {
            BufferedWriter writer =
                new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
            sendMessage(plugin, writer, WELCOME_MESSAGE);

            sendMessage(plugin, writer, IDENTIFY_MESSAGE);

            // Blank lines between replies are skipped; null means the stream ended, which fails
            // the prefix check and shows "null" in the warning.
            line = nonEmptyLine(reader);
            log("[CLIENT]" + line, plugin, true);
            if (line != null && line.startsWith(ID_MESSAGE)) {
                // For example, the reply "162 ID  pc7 " yields the identification "pc7".
                String identification = line.substring(ID_MESSAGE.length()).trim();
                sendMessage(plugin, writer, LOGIN_REQUIRED_MESSAGE);

                line = nonEmptyLine(reader);
                log("[CLIENT]" + line, plugin, true);
                if (line != null && line.startsWith(LOGIN_MESSAGE)) {
                    String login = line.substring(LOGIN_MESSAGE.length()).trim();
                    sendMessage(plugin, writer, ACCESS_GRANTED_MESSAGE);

                    // create instance of BocoClient or retrieve existing instance
                    BocoClient boco = getInstance(identification, login);
                    // save the socket, then set the plugin and attach it as source of messages.
                    boco.setSocket(socket);
                    boco.setPlugin(plugin);
                    return boco;
                } else {
                    unexpectedMessageWarning(LOGIN_REQUIRED_MESSAGE, line, LOGIN_MESSAGE);
                }
            } else {
                unexpectedMessageWarning(IDENTIFY_MESSAGE, line, ID_MESSAGE);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    // returns null or a (non-empty) line
    private static String nonEmptyLine(BufferedReader reader) throws IOException {
        String line = reader.readLine();
        while (line != null && line.isEmpty()) {
            line = reader.readLine();
        }
        return line;
    }

    /**
     * Shows a modal warning with no parent frame, so the calling thread waits here until the
     * dialog is closed.
     */
    private static void unexpectedMessageWarning(String sendMessage, String receivedMessage,
        String expectedPrefix) {
        String warning0 = "After sending the message\n\t";
        String warning1 = "\nwe received this message\n\t";
        String warning2 = "\nbut expected a message starting with\n\t";
        String title = "\nunexpected response from boco";
        JOptionPane.showMessageDialog(null, warning0 + sendMessage + warning1 + receivedMessage +
            warning2 + expectedPrefix, title, JOptionPane.WARNING_MESSAGE);
    }

    // consumes lines from the reader of readSocket until either (a) null is returned or (b) an
    // exception occurs
    public void handleUpdateMessages(BufferedReader reader, Socket readSocket) {
        String line;
        // forward messages from Boco to moveReconstructor and DGTMessageSource, interpret some
        try {
            date = new Date();
            plugin.getLogger().log(Level.INFO, "start reading update messages: {0}", this);
            // Runs until the peer closes the stream and readLine returns null, or reading fails,
            // for example when setSocket closes this socket after a new login.
            while ((line = reader.readLine()) != null) {
                if (line.startsWith(OBJECTUPDATE_MESSAGE)) {
                    handleKeyValuePair(line);
                } else if (line.isEmpty()) {
                    // skip empty lines
                } else {
                    log("\n[IGNORED]" + line, plugin, true);
                }
            }
        } catch (IOException e) {
            plugin.getLogger().log(Level.INFO, "stopped receiving messages from boco: {0}",
                e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // report a warning: Boco is now not delivering any messages for its boards, unless a
            // new login of this client replaced the socket read here
            if (this.socket == readSocket) {
                // The dialog is modal, so this thread blocks here until the user closes it.
                JFrame frame = ElectronicBoardServer.getApplication().getMainFrame();
                plugin.getLogger().log(Level.INFO, warningString());
                JOptionPane.showMessageDialog(frame, warningString(), "EBS warning",
                    JOptionPane.WARNING_MESSAGE);
            }
        }
    }

    /**
     * Flushing after every line matters: the peer must see each prompt before the handshake blocks
     * on reading its reply.
     */
    private static void sendMessage(BocoPlugin plugin, BufferedWriter writer, String message)
        throws IOException {
        log("[SERVER]" + message, plugin, true);
        writer.write(message, 0, message.length());
        writer.newLine();
        writer.flush();
    }

    public void applyGameData(BocoBoard board) {
        this.moveReconstructor.scheduleSetGameDataCommand(board);
    }

    /**
     * Called from handleSequence once the first sequence of a board has been stored as its events
     * prefix.
     */
    public void applyEventsPrefix(BocoBoard board) {
        this.moveReconstructor.scheduleSetEventsPrefixCommand(board);
    }

    @Override
    public Collection<BocoBoard> getBocoBoards() {
        // Returns the map's live values view, which grows as new boards appear.
        return this.boards.values();
    }

    /**
     * A board is created on first sight of its id. The key is then dispatched: sequences go to
     * handleSequence, clock states to both message targets, and clock times are padded, with the
     * value stored on the board in each case. The GUI board info is refreshed on every call.
     */
    private void handleBoardKeyValue(String boardId, String key, String value) {
        BocoBoard board = this.boards.get(boardId);
        // initialize a new board, and add it to (i) maintained boards, (ii) the
        // master message source (bocoboardavailability messages), (iii) the move reconstructor
        // (iv) the main window's gui.
        if (board == null) {
            board = new BocoBoard(this.plugin, boardId);
            // The placeholder clock texts are already seven characters wide, the width alignLeft
            // gives real clock values.
            board.put("clockwhite", "n/a    ");
            board.put("clockblack", "n/a    ");
            this.boards.put(boardId, board);
            this.getBoardSource().notify(board, true);
            this.moveReconstructor.addBoard(board);
            plugin.getGUI().addBoard(board);
        }
        // Sequences starting with '#' are neither forwarded nor stored, though the GUI is still
        // refreshed below.
        if (!isBocoHashSequence(key, value)) {
            if (key.equals("sequence")) {
                if (value != null) {
                    // last ten characters of value
                    int fromIndex = Math.max(0, value.length() - 10);
                    guilog(board.getId() + ".sequence=..." + value.substring(fromIndex),
                        plugin, true);
                }
                this.handleSequence(board, value);
            } else if (key.equals("clockstate")) {
                DGTMessage msg = new DGTClockStateMessage(board, key, value);
                this.getMessageSource().notify(msg);
                this.moveReconstructor.getMessageListener().notify(msg);
            } else if (key.equals("clockwhite") || key.equals("clockblack")) {
                // Clock texts are fixed at seven characters: "1:05" becomes "1:05   " and
                // "12:34:567" becomes "12:34:5".
                value = this.alignLeft(value, 7);
            }

            // Sequence and clock-state values are also stored on the board after being forwarded.
            board.put(key, value);
        }
        plugin.getGUI().updateBoardInfo();
    }

    private boolean isBocoHashSequence(String key, String value) {
        return key.equals("sequence") && value != null && value.startsWith("#");
    }

    public void updateSequence(DGTMessage msg) {
    }

    private String alignLeft(String value, int length) {
        // left-align, padded or truncated to the given length
        return String.format("%-" + length + "s", value).substring(0, length);
    }

    private void handleKeyValuePair(String line) {
        String[] parts = line.split("=");
        // split drops trailing empty strings, so a line with nothing after '=' yields one part and
        // is ignored entirely.
        if (parts.length >= 2) {
            int dotIndex = parts[0].lastIndexOf('.');
            if (dotIndex != -1) {
                String prefix = parts[0].substring(0, dotIndex);
                String key = parts[0].substring(dotIndex + 1);
                String value = line.substring(parts[0].length() + 1);
                log("[CLIENT]" + line, plugin, !ignoredKeysForLogging.contains(key));
                // pcname and username belong to the client whatever the prefix says, so they never
                // create a board.
                if (bocoKeys.contains(key)) {
                    this.map.put(key, value);
                } else {
                    // Prefixes without an underscore name no board, and such lines are dropped
                    // after logging.
                    int underscoreIndex = prefix.lastIndexOf('_');
                    if (underscoreIndex != -1) {
                        prefix = prefix.substring(underscoreIndex + 1);
                        this.handleBoardKeyValue(prefix, key, value);
                    }
                }
            }
        }
    }

    public BocoBoard getBoard(String boardId) {
        return this.boards.get(boardId);
    }

    public Date getDate() {
        return this.date;
    }

    public String getIdentification() {
        return this.identification;
    }

    public String getLogin() {
        return this.login;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality and hashCode both use only identification, the same key as the instance
        // registry.
        if (obj instanceof BocoClient) {
            BocoClient boco = (BocoClient) obj;
            return this.getIdentification().equals(boco.getIdentification());
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 67 * hash + (this.identification != null ? this.identification.hashCode() : 0);
        return hash;
    }

    /**
     * The HTML markup lets the Swing dialog wrap at the given width. The address is that of the
     * current socket, which in handleUpdateMessages equals the socket just read.
     */
    private String warningString() {
        String message = "<html><div width=450>No longer receiving messages from Boco at address " +
            this.socket.getInetAddress() + " : " + this.socket.getPort() + ".<br>";
        return message + "Consequently, the following boards are no longer updated:<br>" +
            "<center><font color=gray>" + this.boards.keySet() + "</font>.</center></div>";
    }

    @Override
    public String toString() {
        return this.socket.getInetAddress() + " : " + this.socket.getPort() + " ( " +
            this.boards.size() + " )";
    }

    @SuppressWarnings("unused")
    private static void printSocketInfo(Socket socket) {
        System.out.println("Remote address = " + socket.getInetAddress().toString());
        System.out.println("Remote port = " + socket.getPort());
        System.out.println("Local socket address = " + socket.getLocalSocketAddress().toString());
        System.out.println("Local address = " + socket.getLocalAddress().toString());
        System.out.println("Local port = " + socket.getLocalPort());
    }

    @SuppressWarnings("unused")
    private static void printServerSocketInfo(ServerSocket serverSocket) {
        System.out.println("Server socker address = " + serverSocket.getInetAddress().toString());
        System.out.println("Server socker port = " + serverSocket.getLocalPort());
    }

    /**
     * The activation state lives in the move reconstructor; this client only delegates to it.
     */
    public void setActive(boolean on) {
        moveReconstructor.setActive(on);
    }

    public boolean isActive() {
        return moveReconstructor.isActive();
    }
}
