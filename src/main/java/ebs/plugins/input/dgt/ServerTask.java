/*
 * Accepts BOCO client connections on a port in a background application task until stop is called.
 * Each socket is read through a TeaInputStream wrapped in a BufferedReader. Login messages are
 * handled on the accepting thread. A client that logs in is added to the client list, and its
 * update messages are processed on its own SwingWorker. The GUI's running flag is set in the
 * constructor and cleared in succeeded.
 */
package ebs.plugins.input.dgt;

import ebs.plugins.input.dgt.boco.BocoClient;
import ebs.plugins.input.dgt.boco.tea.TeaInputStream;
import ebs.plugins.input.dgt.gui.ClientList;
import ebs.plugins.input.dgt.gui.Console;
import ebs.plugins.input.dgt.gui.ServerGUI;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.InvalidKeyException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.login.LoginException;
import javax.swing.SwingWorker;

import org.jdesktop.application.Application;
import org.jdesktop.application.Task;

/**
 * Task that opens a server socket on the given port and handles incoming connections
 * until it is stopped.
 */
class ServerTask extends Task<Object, Void> {

    private int port;
    /**
     * volatile so that the accept loop sees a stop() made from another thread.
     */
    private volatile boolean stopped = false;
    private Console console;
    private ServerGUI gui;    
    private BocoPlugin plugin;
            
    private ClientList clientList;

    ServerTask(int port, BocoPlugin plugin, Application app, Console console, ClientList clientList, ServerGUI gui) {
        super(app);
        this.gui = gui;
        this.console = console;
        this.port = port;
        this.plugin = plugin;
        this.clientList = clientList;
        // The flag is set at construction, before the task has started executing.
        gui.setServerIsRunning(true);
    }

    @Override
    protected Object doInBackground() {
        console.log("server started on port " + port + " ---------------------- \n");
        ServerSocket serverSocket = null;
        try {
            serverSocket = new ServerSocket(port);
            // accept returns every second with a timeout, so the stopped flag is rechecked; stop
            // takes effect within about a second even when no client connects.
            serverSocket.setSoTimeout(1000);            
            while (!stopped) {
                try {                                        
                    final Socket socket;
                    socket = serverSocket.accept();
                    console.log("connection accepted");
                    // Login is read on this thread, so no further connections are accepted until
                    // this client's login completes or fails.
                    handleBocoCommunicationInBackground(socket);                
                } catch (SocketTimeoutException ex) {
                } catch (LoginException ex) {                    
                } catch (Exception ex) {
                    // Timeouts and failed logins are ignored silently; any other exception is
                    // logged, and the loop keeps accepting.
                    java.util.logging.Logger.getLogger(PluginGUI.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        } catch (IOException e) {
            // Reached when the server socket cannot be created or configured; the task then ends
            // without looping.
            console.log(e.toString() + "\n");
            return null;
        } finally {
            if (serverSocket != null) {
                try {
                    serverSocket.close();                    
                } catch (IOException ex) {
                }
            }
            // Logged in the finally block, so it appears on both the normal and the failure path.
            console.log("server stopped ----------------------\n");
        }
        return null;
    }

    @Override
    protected void succeeded(Object result) {
        // doInBackground catches IOException and returns normally, so this also runs after a
        // failed bind.
        gui.setServerIsRunning(false);
    }

    synchronized void stop() {
        stopped = true;
    }

    private BufferedReader getSocketReader(Socket socket) {
        try {
            InputStream sis = socket.getInputStream();
            InputStream decrypted = new TeaInputStream(sis, true);
            // The reader's buffer is only four characters.
            return new BufferedReader(new InputStreamReader(decrypted),4);
        } catch (InvalidKeyException ex) {
            Logger.getLogger(ServerTask.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(ServerTask.class.getName()).log(Level.SEVERE, null, ex);
        }
        // On failure null is returned and still passed to handleLoginMessages.
        return null;
    }

    private void handleBocoCommunicationInBackground(Socket socket) throws LoginException {
        BufferedReader r = getSocketReader(socket);
        final BocoClient client = BocoClient.handleLoginMessages(r, plugin, socket);
        if (client != null) {
            clientList.addClient(client);
            // Each client gets its own worker, and done is empty, so an exception from
            // handleUpdateMessages is never retrieved.
            SwingWorker worker = new SwingWorker() {

                @Override
                protected Object doInBackground() throws Exception {
                    client.handleUpdateMessages(r, socket);                                     
                    return null;
                }

                @Override
                protected void done() {
                }
            };     
            worker.execute();
        } else {
            throw new LoginException("login failed");
        }        
    }    
    
}
