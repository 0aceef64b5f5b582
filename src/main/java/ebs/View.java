/*
 * Builds and runs the main window of the board server: a tab pane with input plugins, output
 * plugins, the live round, a round editor, an upload monitor and a log, plus menus and an animated
 * status bar. The constructor wires everything in a fixed order: widgets, log capture, tabs, a
 * default editor tournament, plugin start-up, a native library check, reloading the last live
 * tournament, then the exit prompt and status bar timers. Two file paths are tracked, one for the
 * editor and one for the live tournament. The live path being non-null, together with the
 * round-started flag, drives bound properties that enable or disable the framework actions.
 * Starting a round shows a summary dialog, then switches the output manager, plugins and live
 * panel into round mode; stopping reverses this.
 */
package ebs;

import ebs.editor.LiveTournamentPanel;
import ebs.editor.RoundPanel;
import ebs.editor.TournamentEditorPanel;
import ebs.persistence.LocalFolderDataManager;
import ebs.plugins.PluginManager;
import ebs.plugins.input.EBSBoard;
import ebs.plugins.input.InputPlugin;
import ebs.plugins.input.dgt.movereconstructor.LibraryWrapper;
import ebs.plugins.output.OutputManager;
import ebs.plugins.output.OutputPlugin;
import ebs.plugins.service.PluginService;
import ebs.plugins.service.PluginServiceFactory;
import ebs.tournament.Game;
import ebs.tournament.Round;
import ebs.tournament.Tournament;
import ebs.tournament.TournamentManager;
import ebs.util.DraughtsUtil;
import ebs.util.TabManager;
import ebs.util.ValidationTabbedPane;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.Timer;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;
import org.jdesktop.application.TaskMonitor;

import org10x10.dam.game.BoardState;

public class View extends FrameView {

    /**
     * Single shared instance, set by the first call to getInstance(app) and returned by every
     * later call.
     */
    static View singleton;
    private TournamentEditorPanel editorPanel;
    private LiveTournamentPanel livePanel;
    private TabManager tabManager;

    /**
     * Creates the view on the first call only; later calls ignore the argument and return the
     * existing instance.
     */
    static View getInstance(SingleFrameApplication app) {
        if (singleton == null) {
            singleton = new View(app);
        }
        return singleton;
    }
    /**
     * Returns null until getInstance(app) has run once.
     */
    public static View getInstance(){
        return singleton;
    }
    
    /**
     * Path of the tournament open in the editor; null until it is loaded or saved, which makes a
     * plain save fall back to Save As.
     */
    private String editorFile = null;
    /**
     * Path of the live tournament; non-null is what isLiveTournamentAvailable reports, so it gates
     * saving, the fully-editable toggle and starting a round.
     */
    private String liveFile;

    /**
     * The cast assumes the running application is an ElectronicBoardServer.
     */
    private LocalData getLocalData(){
        return ((ElectronicBoardServer)getApplication()).getLocalData();
    }

    /**
     * Reloads the tournament file remembered in local data into the live panel; the live file is
     * recorded only if the load returns a tournament, so a failed load leaves the start and save
     * actions disabled.
     */
    private void handleLocalData(){
        Tournament tournament = null;
        String tournamentFile = getLocalData().getTournamentSettingsFileName();
        if (tournamentFile != null){
            tournament = loadTournament(tournamentFile);
            if (tournament != null){
                setLiveTournamentFile(tournamentFile);
            }
        }
        // The manager is given an empty tournament before the loaded one is passed to the live
        // panel, so it holds a tournament even when nothing was loaded.
        TournamentManager.getSingleton().setTournament(new Tournament());
        if (tournament != null){
            livePanel.setTournament(tournament);
        }
    }
    
    /**
     * Order matters: the panels must exist before initComponents and handleTabs reference them,
     * initComponents must run before the log handler and tabs use logArea, topTabbedPane and
     * viewMenu, and the exit listener snapshots the live tournament only after handleLocalData has
     * loaded it. Throws RuntimeException when the external library is missing, so no view is built
     * then.
     */
    private View(SingleFrameApplication app) {
        super(app);
        editorPanel = new TournamentEditorPanel(new RoundPanel(),true,false);
        // Editor tournament events are routed to onNewEditorTournament; live panel events below go
        // to onNewLiveTournament, which makes the tournament the manager's current one.
        editorPanel.addTournamentListener(new TournamentEditorPanel.TournamentListener(){
            public void newTournament(Tournament t) {View.this.onNewEditorTournament(t);}
        });
        livePanel= new LiveTournamentPanel();
        livePanel.addTournamentListener(new TournamentEditorPanel.TournamentListener(){
            public void newTournament(Tournament t) {View.this.onNewLiveTournament(t);}
        });
        initComponents();
        // the log tab shows every record the program logs
        java.util.logging.Logger.getLogger("").addHandler(new java.util.logging.Handler() {
            // formatMessage fills in the record's parameters without adding timestamps, so each
            // line reads like "WARNING: message".
            private final java.util.logging.Formatter formatter = new java.util.logging.SimpleFormatter();
            // Registered on the root logger, so records passed up from other loggers arrive here,
            // possibly on non-Swing threads.
            @Override public void publish(java.util.logging.LogRecord r) {
                String line = r.getLevel() + ": " + formatter.formatMessage(r) + "\n";
                // The append is posted to the event dispatch thread because Swing text components
                // must be changed there, whatever thread did the logging.
                javax.swing.SwingUtilities.invokeLater(() -> logArea.append(line));
            }
            @Override public void flush() {}
            @Override public void close() {}
        });
        handleTabs();
        fillEditorWithSingleRoundTournament();
        handlePlugins();
        testAvailabilityOfExternalLibrary();
        handleLocalData();
        
        // Installed after handleLocalData so its snapshot reflects the tournament held once
        // start-up loading is done.
        installExitListener();
        // status bar initialization - message timeout, idle icon and busy animation, etc
        ResourceMap resourceMap = getResourceMap();
        // The message timer fires once after this many milliseconds and blanks the status text;
        // each task message restarts it.
        int messageTimeout = resourceMap.getInteger("StatusBar.messageTimeout");
        messageTimer = new Timer(messageTimeout, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                statusMessageLabel.setText("");
            }
        });
        // Non-repeating, so a message is cleared exactly once per restart.
        messageTimer.setRepeats(false);
        int busyAnimationRate = resourceMap.getInteger("StatusBar.busyAnimationRate");
        // Loads one icon per array slot, keys StatusBar.busyIcons[0] through [14] for the
        // 15-element array.
        for (int i = 0; i < busyIcons.length; i++) {
            busyIcons[i] = resourceMap.getIcon("StatusBar.busyIcons[" + i + "]");
        }
        busyIconTimer = new Timer(busyAnimationRate, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Cycles through the frames with wrap-around: with 15 icons, index 14 advances to
                // 0.
                busyIconIndex = (busyIconIndex + 1) % busyIcons.length;
                statusAnimationLabel.setIcon(busyIcons[busyIconIndex]);
            }
        });
        idleIcon = resourceMap.getIcon("StatusBar.idleIcon");
        statusAnimationLabel.setIcon(idleIcon);
        progressBar.setVisible(false);
        // connecting action tasks to status bar via TaskMonitor
        TaskMonitor taskMonitor = new TaskMonitor(getApplication().getContext());
        // Maps framework task events onto the status bar: "started" begins the animation and an
        // indeterminate bar, "progress" switches to a determinate bar with the given value, "done"
        // restores the idle icon and hides the bar, "message" shows text and restarts the clear
        // timer.
        taskMonitor.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            @Override
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                String propertyName = evt.getPropertyName();
                // The running check keeps a second task start from resetting the animation to its
                // first frame.
                if ("started".equals(propertyName)) {
                    if (!busyIconTimer.isRunning()) {
                        statusAnimationLabel.setIcon(busyIcons[0]);
                        busyIconIndex = 0;
                        busyIconTimer.start();
                    }
                    progressBar.setVisible(true);
                    progressBar.setIndeterminate(true);
                } else if ("done".equals(propertyName)) {
                    busyIconTimer.stop();
                    statusAnimationLabel.setIcon(idleIcon);
                    progressBar.setVisible(false);
                    progressBar.setValue(0);
                } else if ("message".equals(propertyName)) {
                    String text = (String) (evt.getNewValue());
                    statusMessageLabel.setText((text == null) ? "" : text);
                    messageTimer.restart();
                } else if ("progress".equals(propertyName)) {
                    int value = (Integer) (evt.getNewValue());
                    progressBar.setVisible(true);
                    progressBar.setIndeterminate(false);
                    progressBar.setValue(value);
                }
            }
        });
    }

    /**
     * initComponents has already added inputs, outputs and log at indices 0, 1 and 2; inserting
     * live at 2, editor at 3 and upload monitor at 4 pushes log to index 5, so log ends up last.
     */
    private void handleTabs(){
    	// add tabs
	topTabbedPane.insertTab("<html>live<br>round", 
		new ImageIcon(livePanel.getClass().getResource("resources/clock.png")),
                livePanel,
                null,
                2);
    	// The icons are resolved relative to the panel classes, so the resources folder must sit
    	// beside those classes.
    	topTabbedPane.insertTab("<html>round<br>editor", 
		new ImageIcon(editorPanel.getClass().getResource("resources/scribus.png")),
                editorPanel,
                null,
                3);
	// The upload monitor tab shows the output manager's view component, the same one
	// topTabbedPaneStateChanged compares against.
	topTabbedPane.insertTab("<html>upload<br>monitor", 
		new ImageIcon(editorPanel.getClass().getResource("resources/up.png")),
                OutputManager.getSingleton().getView(),
                null,
                4);
	// add menu items
        viewMenu.add(getTabCheckBoxMenuItem("inputs", inputsTabbedPane));
        // Each menu entry toggles its tab through tabManager by the given name; only the log entry
        // starts unchecked.
        viewMenu.add(getTabCheckBoxMenuItem("outputs", outputsTabbedPane));
        viewMenu.add(getTabCheckBoxMenuItem("<html>live<br>round", livePanel));
        viewMenu.add(getTabCheckBoxMenuItem("<html>round<br>editor", editorPanel));
        viewMenu.add(getTabCheckBoxMenuItem("<html>upload<br>monitor", OutputManager.getSingleton().getView()));
        viewMenu.add(getTabCheckBoxMenuItem("log", logPanel));
        // initialize visible tabs
        initializeTabManager();
        // The log tab starts hidden to match its unchecked menu item; the tab manager must be
        // created first.
        tabManager.removeTab("log");
    }

    /**
     * The about box is built once, centred on the main frame, and reused on later calls.
     */
    @Action
    public void showAboutBox() {
        if (aboutBox == null) {
            JFrame mainFrame = ElectronicBoardServer.getApplication().getMainFrame();
            aboutBox = new AboutBox(mainFrame);
            aboutBox.setLocationRelativeTo(mainFrame);
        }
        ElectronicBoardServer.getApplication().show(aboutBox);
    }

    /**
     * Plugins are discovered, registered and started before their GUIs are added as tabs, and
     * output plugins are handed to the output manager with their thread counts before any round
     * can start.
     */
    private void handlePlugins(){
        PluginManager pim = PluginManager.instance();

        /* plugin services*/
        final String PLUG = "plugins";
        // Input plugins are looked up with the "plugins" argument, output plugins with null; each
        // iterator is drained fully into the plugin manager.
        PluginService<InputPlugin> inputPluginService = PluginServiceFactory.createPluginService(InputPlugin.class, PLUG);
        PluginService<OutputPlugin> outputPluginService = PluginServiceFactory.createPluginService(OutputPlugin.class, null);
        
        // Every input plugin found is registered; the plugin manager decides what to do with each.
        Iterator<InputPlugin> inputIterator = inputPluginService.getPlugins();
        while(inputIterator.hasNext()) {
            InputPlugin plugin = inputIterator.next();
            pim.addPlugin(plugin);
        } 
        
        Iterator<OutputPlugin> outputIterator = outputPluginService.getPlugins();
        
        while(outputIterator.hasNext()){
        	OutputPlugin plugin = outputIterator.next();
        	pim.addPlugin(plugin);
        }
        
        // setting up the plugin manager
        pim.startAllPlugins();
        
        // result forwarders
        for (OutputPlugin p: pim.outputPlugins()) {
            // add to output manager plugins dealing with uploading boards          
            OutputManager.getSingleton().add(p);
            // Each output plugin chooses how many upload threads the output manager runs for it.
            int noThreads = p.getNumberOfUpdateThreads();
            OutputManager.getSingleton().setNumberOfUploadingThreads(p,noThreads);
        }
        
        // One inner tab per plugin, titled with the plugin's name and icon and showing its GUI.
        for (InputPlugin p: pim.inputPlugins()) {
        	inputsTabbedPane.addTab(p.getName(),p.getIcon(),p.getGUI());
        }
        
        // Output tab titles are wrapped in HTML line breaks, giving taller tabs than the input
        // ones.
        for(OutputPlugin p: pim.outputPlugins()){
        	outputsTabbedPane.addTab("<html><br>"+p.getName()+"<br><br>",p.getIcon(),p.getGUI());
        }
        
        // Stops every plugin when the JVM shuts down, whether or not the user quit through the
        // exit prompt.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                pim.stopAllPlugins();
            }
        });
        
    }
    
    /**
     * Every widget is constructed first, before any tab is added, because adding the first tab
     * fires the change listener, which already touches the menus and the status label.
     */
    private void initComponents() {

        mainPanel = new javax.swing.JPanel();
        topTabbedPane = new ValidationTabbedPane();
        inputsTabbedPane = new ValidationTabbedPane();
        outputsTabbedPane = new ValidationTabbedPane();
        logPanel = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        logArea = new javax.swing.JTextArea();
        jButton1 = new javax.swing.JButton();
        menuBar = new javax.swing.JMenuBar();
        javax.swing.JMenu fileMenu = new javax.swing.JMenu();
        javax.swing.JMenuItem exitMenuItem = new javax.swing.JMenuItem();
        viewMenu = new javax.swing.JMenu();
        liveTournamentMenu = new javax.swing.JMenu();
        loadMenuItem = new javax.swing.JMenuItem();
        saveMenuItem = new javax.swing.JMenuItem();
        javax.swing.JSeparator jSeparator1 = new javax.swing.JSeparator();
        startRoundItem = new javax.swing.JMenuItem();
        stopRoundItem = new javax.swing.JMenuItem();
        jSeparator4 = new javax.swing.JSeparator();
        jMenu1 = new javax.swing.JMenu();
        fullyEditableCheckBox = new javax.swing.JCheckBoxMenuItem();
        editorMenu = new javax.swing.JMenu();
        newTournamentMenuItem = new javax.swing.JMenuItem();
        jMenuItem1 = new javax.swing.JMenuItem();
        javax.swing.JPopupMenu.Separator jSeparator3 = new javax.swing.JPopupMenu.Separator();
        jMenuItem2 = new javax.swing.JMenuItem();
        jMenuItem4 = new javax.swing.JMenuItem();
        javax.swing.JSeparator jSeparator2 = new javax.swing.JSeparator();
        javax.swing.JMenu helpMenu = new javax.swing.JMenu();
        javax.swing.JMenuItem aboutMenuItem = new javax.swing.JMenuItem();
        statusPanel = new javax.swing.JPanel();
        javax.swing.JSeparator statusPanelSeparator = new javax.swing.JSeparator();
        statusMessageLabel = new javax.swing.JLabel();
        statusAnimationLabel = new javax.swing.JLabel();
        progressBar = new javax.swing.JProgressBar();
        showEditButtonGroup = new javax.swing.ButtonGroup();

        mainPanel.setName("mainPanel"); // NOI18N
        mainPanel.setLayout(new java.awt.BorderLayout());

        topTabbedPane.setTabLayoutPolicy(javax.swing.JTabbedPane.SCROLL_TAB_LAYOUT);
        topTabbedPane.setName("topTabbedPane"); // NOI18N
        topTabbedPane.setPreferredSize(new java.awt.Dimension(406, 406));
        // Selecting a tab shows or hides the live and editor menus and refreshes the status line.
        topTabbedPane.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                topTabbedPaneStateChanged(evt);
            }
        });

        inputsTabbedPane.setName("inputsTabbedPane"); // NOI18N

        // Tab titles, icons and menu texts come from the View resource bundle; the framework reads
        // the @Action annotations to build the action map below.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(ElectronicBoardServer.class).getContext().getResourceMap(View.class);
        topTabbedPane.addTab(resourceMap.getString("inputsTabbedPane.TabConstraints.tabTitle"), resourceMap.getIcon("inputsTabbedPane.TabConstraints.tabIcon"), inputsTabbedPane); // NOI18N

        outputsTabbedPane.setName("outputsTabbedPane"); // NOI18N
        topTabbedPane.addTab(resourceMap.getString("outputsTabbedPane.TabConstraints.tabTitle"), resourceMap.getIcon("outputsTabbedPane.TabConstraints.tabIcon"), outputsTabbedPane); // NOI18N

        logPanel.setName("logPanel"); // NOI18N
        logPanel.setPreferredSize(new java.awt.Dimension(406, 331));
        logPanel.setLayout(new java.awt.BorderLayout());

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        logArea.setColumns(20);
        logArea.setEditable(false);
        logArea.setRows(5);
        logArea.setName("logArea"); // NOI18N
        jScrollPane1.setViewportView(logArea);

        logPanel.add(jScrollPane1, java.awt.BorderLayout.CENTER);

        // The action map binds menu items to the @Action methods by name, so renaming one of those
        // methods needs the matching string here changed too.
        javax.swing.ActionMap actionMap = org.jdesktop.application.Application.getInstance(ElectronicBoardServer.class).getContext().getActionMap(View.class, this);
        jButton1.setAction(actionMap.get("clearLogWindow")); // NOI18N
        jButton1.setName("jButton1"); // NOI18N
        logPanel.add(jButton1, java.awt.BorderLayout.SOUTH);

        topTabbedPane.addTab(resourceMap.getString("logPanel.TabConstraints.tabTitle"), resourceMap.getIcon("logPanel.TabConstraints.tabIcon"), logPanel); // NOI18N

        mainPanel.add(topTabbedPane, java.awt.BorderLayout.CENTER);

        menuBar.setName("menuBar"); // NOI18N

        fileMenu.setText(resourceMap.getString("fileMenu.text")); // NOI18N
        fileMenu.setName("fileMenu"); // NOI18N

        exitMenuItem.setAction(actionMap.get("quit")); // NOI18N
        exitMenuItem.setName("exitMenuItem"); // NOI18N
        fileMenu.add(exitMenuItem);

        menuBar.add(fileMenu);

        viewMenu.setText(resourceMap.getString("viewMenu.text")); // NOI18N
        viewMenu.setName("viewMenu"); // NOI18N
        menuBar.add(viewMenu);

        liveTournamentMenu.setText(resourceMap.getString("liveTournamentMenu.text")); // NOI18N
        liveTournamentMenu.setName("liveTournamentMenu"); // NOI18N

        loadMenuItem.setAction(actionMap.get("loadLiveTournamentFromFile")); // NOI18N
        loadMenuItem.setName("loadMenuItem"); // NOI18N
        liveTournamentMenu.add(loadMenuItem);

        saveMenuItem.setAction(actionMap.get("saveLiveTournamentToFile")); // NOI18N
        saveMenuItem.setName("saveMenuItem"); // NOI18N
        liveTournamentMenu.add(saveMenuItem);

        jSeparator1.setName("jSeparator1"); // NOI18N
        liveTournamentMenu.add(jSeparator1);

        startRoundItem.setAction(actionMap.get("startRound")); // NOI18N
        startRoundItem.setText(resourceMap.getString("startRoundItem.text")); // NOI18N
        startRoundItem.setName("startRoundItem"); // NOI18N
        liveTournamentMenu.add(startRoundItem);

        stopRoundItem.setAction(actionMap.get("stopRound")); // NOI18N
        stopRoundItem.setText(resourceMap.getString("stopRoundItem.text")); // NOI18N
        stopRoundItem.setName("stopRoundItem"); // NOI18N
        liveTournamentMenu.add(stopRoundItem);

        jSeparator4.setName("jSeparator4"); // NOI18N
        liveTournamentMenu.add(jSeparator4);

        jMenu1.setText(resourceMap.getString("jMenu1.text")); // NOI18N
        jMenu1.setName("jMenu1"); // NOI18N

        fullyEditableCheckBox.setAction(actionMap.get("fullyEditable")); // NOI18N
        fullyEditableCheckBox.setText(resourceMap.getString("fullyEditableCheckBox.text")); // NOI18N
        fullyEditableCheckBox.setToolTipText(resourceMap.getString("fullyEditableCheckBox.toolTipText")); // NOI18N
        fullyEditableCheckBox.setName("fullyEditableCheckBox"); // NOI18N
        jMenu1.add(fullyEditableCheckBox);

        liveTournamentMenu.add(jMenu1);

        menuBar.add(liveTournamentMenu);

        editorMenu.setText(resourceMap.getString("editorMenu.text")); // NOI18N
        editorMenu.setName("editorMenu"); // NOI18N

        newTournamentMenuItem.setAction(actionMap.get("newSingleRoundTournament")); // NOI18N
        newTournamentMenuItem.setName("newTournamentMenuItem"); // NOI18N
        editorMenu.add(newTournamentMenuItem);

        jMenuItem1.setAction(actionMap.get("loadTournamentInEditor")); // NOI18N
        jMenuItem1.setName("jMenuItem1"); // NOI18N
        editorMenu.add(jMenuItem1);

        jSeparator3.setName("jSeparator3"); // NOI18N
        editorMenu.add(jSeparator3);

        jMenuItem2.setAction(actionMap.get("saveTournamentInEditor")); // NOI18N
        jMenuItem2.setName("jMenuItem2"); // NOI18N
        editorMenu.add(jMenuItem2);

        jMenuItem4.setAction(actionMap.get("saveTournamentInEditorAs")); // NOI18N
        jMenuItem4.setText(resourceMap.getString("jMenuItem4.text")); // NOI18N
        jMenuItem4.setName("jMenuItem4"); // NOI18N
        editorMenu.add(jMenuItem4);

        jSeparator2.setName("jSeparator2"); // NOI18N
        editorMenu.add(jSeparator2);

        menuBar.add(editorMenu);

        helpMenu.setText(resourceMap.getString("helpMenu.text")); // NOI18N
        helpMenu.setName("helpMenu"); // NOI18N

        aboutMenuItem.setAction(actionMap.get("showAboutBox")); // NOI18N
        aboutMenuItem.setName("aboutMenuItem"); // NOI18N
        helpMenu.add(aboutMenuItem);

        menuBar.add(helpMenu);

        statusPanel.setName("statusPanel"); // NOI18N
        statusPanel.setPreferredSize(new java.awt.Dimension(300, 25));

        statusPanelSeparator.setName("statusPanelSeparator"); // NOI18N

        statusMessageLabel.setName("statusMessageLabel"); // NOI18N

        statusAnimationLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        statusAnimationLabel.setName("statusAnimationLabel"); // NOI18N

        progressBar.setName("progressBar"); // NOI18N

        javax.swing.GroupLayout statusPanelLayout = new javax.swing.GroupLayout(statusPanel);
        statusPanel.setLayout(statusPanelLayout);
        statusPanelLayout.setHorizontalGroup(
            statusPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(statusPanelSeparator, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE, Short.MAX_VALUE)
            .addGroup(statusPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(statusMessageLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 405, Short.MAX_VALUE)
                .addComponent(progressBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(statusAnimationLabel)
                .addContainerGap())
        );
        statusPanelLayout.setVerticalGroup(
            statusPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(statusPanelLayout.createSequentialGroup()
                .addComponent(statusPanelSeparator, javax.swing.GroupLayout.PREFERRED_SIZE, 2, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(statusPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(statusMessageLabel)
                    .addComponent(statusAnimationLabel)
                    .addComponent(progressBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(3, 3, 3))
        );

        // Hands the panel, menu bar and status bar to the framework frame.
        setComponent(mainPanel);
        setMenuBar(menuBar);
        setStatusBar(statusPanel);
    }

    /**
     * The live and editor menus are visible only while their own tab is selected; switching back
     * to either tab re-shows its file path in the status line.
     */
    private void topTabbedPaneStateChanged(javax.swing.event.ChangeEvent evt) {
        Component c = topTabbedPane.getSelectedComponent();
        OutputManager manager = OutputManager.getSingleton();
        liveTournamentMenu.setVisible( c== livePanel);
        editorMenu.setVisible(c == editorPanel);
        if (c == editorPanel){
            setEditorFile(editorFile);
        }
        else
        if (c == livePanel){
            setLiveTournamentFile(liveFile);
        }
        else if (c == manager.getView()){
            // On the upload monitor tab with the output manager active, counts games whose board
            // identifier is known to the board source: 10 games with 8 known ids gives "round
            // started; 8/10 games have valid board ids."
            String status = null;
            if (manager.isActive()){
                status = "round started";
                Tournament t  = TournamentManager.getSingleton().getTournament();
                List<String> boards = PluginManager.instance().getBoardSource().getBoardIdentifiers();
                Round r = t.getCurrentRound();
                // The live tournament's current round is assumed set whenever the output manager
                // is active, as onStartRound only runs for a non-null current round.
                int valid = 0;
                for(Game g: r.getGames()){
                    if (boards.contains(g.getBoardIdentifier())){
                        valid++;
                    }
                }
                status += "; "+valid+"/"+r.getGames().size()+" games have valid board ids.";
            }
            else{
                status = "round not started yet!";
            }
            setStatus(status);
        }
        else{
            setStatus("");
        }
    }
    /**
     * Drives the stopRound action through the roundStarted bound property.
     */
    private boolean roundStarted = false;
    /**
     * True only when no round runs and a live file is set; backs the startRound action's enabled
     * state.
     */
    private boolean roundStartable = false;

    public boolean isRoundStarted() {
        return roundStarted;
    }

    public boolean isRoundStartable() {
        return roundStartable;
    }
    
    /**
     * The change event makes the framework re-enable or disable actions bound to roundStarted;
     * startability is then recomputed, so starting disables startRound and stopping re-enables it
     * if a live file is set.
     */
    public void setRoundStarted(boolean b) {
        boolean old = isRoundStarted();
        boolean liveFileAvailable = isLiveTournamentAvailable();
        roundStarted = b;
        firePropertyChange("roundStarted",old,isRoundStarted());
        setRoundStartable(!isRoundStarted() && liveFileAvailable);        
    }
    // Variables declaration - do not modify
    private javax.swing.JMenu editorMenu;
    private javax.swing.JCheckBoxMenuItem fullyEditableCheckBox;
    private javax.swing.JTabbedPane inputsTabbedPane;
    private javax.swing.JButton jButton1;
    private javax.swing.JMenu jMenu1;
    private javax.swing.JMenuItem jMenuItem1;
    private javax.swing.JMenuItem jMenuItem2;
    private javax.swing.JMenuItem jMenuItem4;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JSeparator jSeparator4;
    private javax.swing.JMenu liveTournamentMenu;
    private javax.swing.JMenuItem loadMenuItem;
    private javax.swing.JTextArea logArea;
    private javax.swing.JPanel logPanel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JMenuBar menuBar;
    private javax.swing.JMenuItem newTournamentMenuItem;
    private javax.swing.JTabbedPane outputsTabbedPane;
    private javax.swing.JProgressBar progressBar;
    private javax.swing.JMenuItem saveMenuItem;
    private javax.swing.ButtonGroup showEditButtonGroup;
    private javax.swing.JMenuItem startRoundItem;
    private javax.swing.JLabel statusAnimationLabel;
    private javax.swing.JLabel statusMessageLabel;
    private javax.swing.JPanel statusPanel;
    private javax.swing.JMenuItem stopRoundItem;
    private javax.swing.JTabbedPane topTabbedPane;
    private javax.swing.JMenu viewMenu;
    // End of variables declaration

    private final Timer messageTimer;
    private final Timer busyIconTimer;
    private final Icon idleIcon;
    /**
     * Animation frames; the array length fixes how many resource keys are read and the modulus of
     * the frame cycle.
     */
    private final Icon[] busyIcons = new Icon[15];
    private int busyIconIndex = 0;

    /**
     * Created lazily by showAboutBox and kept for reuse.
     */
    private JDialog aboutBox;


    /**
     * On exit the user confirms quitting; then, if the live tournament differs from the snapshot
     * taken at install time and the user agrees, they choose a file and it is saved.
     */
    private void installExitListener(){
        getApplication().addExitListener(new Application.ExitListener(){
            // A copy is taken, so later edits to the manager's tournament do not alter this
            // snapshot.
            Tournament originalLiveTournament = new Tournament(TournamentManager.getSingleton().getTournament());
            
            // Returning false cancels the exit, leaving the application running.
            public boolean canExit(EventObject event){
                int n = JOptionPane.showConfirmDialog(
                    null,
                    "Do you really want to quit?",
                    "Question",
                    JOptionPane.YES_NO_OPTION);
                return n == JOptionPane.YES_OPTION;
            }
            
            private boolean saveTournament(){
                int n = JOptionPane.showConfirmDialog(
                    null,
                    "<html>The live round data has changed. <br> Do you  want to save it?",
                    "Question",
                    JOptionPane.YES_NO_OPTION);
                return n == JOptionPane.YES_OPTION;
            }
            public void willExit(EventObject event){
                Tournament liveTournament= new Tournament(TournamentManager.getSingleton().getTournament());
                // Tournament.equals decides whether anything changed; the save prompt appears only
                // when it reports a difference.
                if (!originalLiveTournament.equals(liveTournament) && saveTournament()){
                    String filename = chooseTournamentFile("Save live round changes",liveFile);
                    if (filename != null){
                        // The chosen path is remembered in local data so the next start-up reloads
                        // it in handleLocalData.
                        getLocalData().setTournamentSettingsFileName(filename);
                        saveLiveTournament(filename);
                    }
                }
            }
        });
    }

    /**
     * liveFile is updated only on a successful save, so a failed save keeps the previous path.
     */
    private void saveLiveTournament(String filename){
        boolean success = saveTournament(filename,TournamentManager.getSingleton().getTournament());
        if (success){
            liveFile = filename;
        }
    }
    /**
     * Returns the save result of the LocalFolderDataManager, used by callers to decide whether to
     * record the path.
     */
    private static boolean saveTournament(String filename,Tournament t){
        LocalFolderDataManager<Tournament> manager = new LocalFolderDataManager<Tournament>(new SystemFolder());
        return manager.save(filename, t);
    }
    
    /**
     * May return null; every caller tests the result before using it.
     */
    private static Tournament loadTournament(String filename){
        LocalFolderDataManager<Tournament> manager = new LocalFolderDataManager<Tournament>(new SystemFolder());
        return manager.load(filename);
    }
 
    /**
     * Choose a file
     * @return the return value or null if nothing chosen
     */
    private String chooseTournamentFile(String approveButtonText, String suggestedFile){
            // Starts in the suggested file's location, else the last remembered tournament file;
            // JFileChooser uses the parent folder when given a file path. With both null the
            // chooser opens in its default directory.
            String pathname = suggestedFile != null
                ? suggestedFile
                :getLocalData().getTournamentSettingsFileName();
        // The same open-style dialog serves loading and saving; only the approve button text
        // differs.
        JFileChooser chooser = new JFileChooser( pathname);
        if (suggestedFile != null){
            chooser.setSelectedFile( new File(suggestedFile));
        }
        chooser.setDialogTitle("Select a tournament ...");
        chooser.setApproveButtonText(approveButtonText);
        
        int returnVal = chooser.showOpenDialog(getFrame());
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            String fileName = chooser.getSelectedFile().getAbsolutePath();
            // Any approved choice, load or save, becomes the remembered tournament path, even if
            // the later load or save fails.
            getLocalData().setTournamentSettingsFileName(fileName);
            return fileName;
        }
        return null;
    }

    /**
     * Returns the chosen path only when saving succeeded, and null for a cancelled dialog or a
     * failed save, so callers keep their old path then.
     */
    private String saveTournamentToFile(Tournament t, String suggestedFile){
        String file  = chooseTournamentFile("save", suggestedFile);
        boolean success = false;
        if (file != null){
            success = saveTournament(file, t);
        }
        // A null result tells saveTournamentInEditorAs not to change editorFile.
        return success ? file : null;
    }

    /**
     * The loaded file path is recorded for the editor or the live tournament only when a
     * tournament comes back, before the caller hands it to the panel.
     */
    private Tournament loadTournamentFromFile(boolean inEditor){
        String file  = chooseTournamentFile("load", null);
        Tournament t = loadTournament(file);
        if (t != null){
            if (inEditor){
                setEditorFile(file);
            }
            else{
                setLiveTournamentFile(file);
            }
        }
        return t;
    }
    
    /**
     * Recording the live file happens first, inside loadTournamentFromFile, which enables saving
     * and starting a round.
     */
    @Action
    public void loadLiveTournamentFromFile(){
        Tournament t = loadTournamentFromFile(false);
        if (t == null){
            return;
        }
        livePanel.setTournament(t);
    }
    
    /**
     * Makes the live panel's tournament the shared current one and selects its first round; with
     * no rounds the current round is left as it was.
     */
    private void onNewLiveTournament(Tournament t) {
        TournamentManager.getSingleton().setTournament(t);
        List<Round> rounds = t.getRounds();
        if (rounds.size() >0){
            t.setCurrentRound(rounds.get(0));
        }
    }
    
    private void onNewEditorTournament(Tournament t) {
    }

    
    /**
     * Enabled only while a live file is set; saves the panel's tournament clone, offering the
     * current live path as default.
     */
    @Action(enabledProperty="liveTournamentAvailable")
    public void saveLiveTournamentToFile(){
        Tournament t =livePanel. getTournamentClone();
        saveTournamentToFile(t, liveFile);
    }


    /**
     * Loads a file into the editor only, leaving the live tournament and live file untouched.
     */
    @Action
    public void loadTournamentInEditor(){
        Tournament t = loadTournamentFromFile(true);
        if (t == null){
            return;
        }
        editorPanel.setTournament(t);
    }
    
    /**
     * Saves the editor's tournament clone and, only on success, makes the chosen path the editor
     * file.
     */
    @Action
    public void saveTournamentInEditorAs(){
        Tournament t =editorPanel. getTournamentClone();
        String file = saveTournamentToFile(t, editorFile);
        if (file != null){
            setEditorFile(file);
        }
    }

    /**
     * With no editor file yet this acts as Save As; otherwise it overwrites editorFile without a
     * dialog.
     */
    @Action
    public void saveTournamentInEditor(){
        Tournament t =editorPanel. getTournamentClone();
        String file = editorFile; 
        if (file == null){
            saveTournamentInEditorAs();
        }
        else{
            saveTournament(file, t);
        }
    }
    
    

    /**
     * Checked during construction, so a missing native move reconstruction library stops the view
     * from being built.
     */
    private void testAvailabilityOfExternalLibrary() {
        if (!LibraryWrapper.isExternalLibraryAvailable()){
            throw new RuntimeException("ebs: external library is missing");
        }
    }

    /**
     * Enabled through the tournamentEditable property, which reads the editor panel's editable
     * flag.
     */
    @Action(enabledProperty="tournamentEditable")
    public void addRound(){
        editorPanel.addRound();
    }
    @Action(enabledProperty="roundVisible")
    public void renameRound(){
       editorPanel.renameRound();
    }
    
    /**
     * Null-safe because the framework may query it before the constructor has created the editor
     * panel.
     */
    public boolean isTournamentEditable(){
        return (editorPanel != null && editorPanel.getEditable());
    }

    /**
     * True when the editor panel yields a tournament clone.
     */
    public boolean isTournamentAvailable(){
        return (editorPanel != null && editorPanel.getTournamentClone() != null);
    }
    /**
     * Always true, so actions bound to roundVisible stay enabled.
     */
    public boolean isRoundVisible(){
        return true;
    }

    /**
     * Default content for the editor: one round with placeholder names, already set as the current
     * round.
     */
    private void fillEditorWithSingleRoundTournament(){
        Tournament t =new Tournament();
        t.setName("event name");
        t.setSite("site name");
        Round r = new Round(); 
        r.setName("round name");
        t.addRound(r);
        t.setCurrentRound(r);
        editorPanel.setTournament(t);
    }
    /**
     * The output manager is activated before the plugins start the round. Unchecking fully
     * editable and calling fullyEditable() pushes that change to the live panel and the bound
     * property, and setRoundStarted(true) then disables startRound and enables stopRound.
     */
    private void onStartRound(){
        OutputManager.getSingleton().setActive(true);
        PluginManager.instance().startRound(getCurrentRoundOfLiveTournament());
        livePanel.setEditable(false);
        livePanel.setRoundStarted(true);
        fullyEditableCheckBox.setSelected(false);
        fullyEditable();
        setRoundStarted(true);
        livePanel.repaint();
    }

    /**
     * Undoes onStartRound: stopRound is disabled first, the live panel gets back the editability
     * shown by the checkbox, then the output manager is deactivated and the plugins stop the same
     * current round.
     */
    private void onStopRound(){
        setRoundStarted(false);
        livePanel.setFullyEditable(fullyEditableCheckBox.isSelected());
        livePanel.setRoundStarted(false);
        OutputManager.getSingleton().setActive(false);
        PluginManager.instance().stopRound(getCurrentRoundOfLiveTournament());
        
    }
    
    /**
     * The round the live tournament marks as current; may be null, which startRound checks for.
     */
    private Round getCurrentRoundOfLiveTournament(){
        return TournamentManager.getSingleton().getTournament().getCurrentRound();
    }
    
    /**
     * HTML summary of one input plugin: its board count, plus red counts and lists of boards
     * missing from the current round and boards whose state is absent or not the starting
     * position. With 12 boards of which 3 are not in the round, the line reads "3/12 boards not in
     * this round:" followed by the sorted names.
     */
    private String getPluginInfo(InputPlugin p){
        String name = p.getName();
        List<EBSBoard> boards = p.getBoardSource().getBoards();
        int size = boards.size();
        List<EBSBoard> problemBoards = new ArrayList<EBSBoard>();
        Round round = TournamentManager.getSingleton().getTournament().getCurrentRound();
        List<String> notInRoundBoards=  new ArrayList<String>();
        for(EBSBoard b: boards){
            BoardState bs = b.getCurrentBoardState();
            // A board with no known state counts as a problem board just like one not in the
            // starting position.
            if (bs == null || !DraughtsUtil.isBeginState(bs)){
                problemBoards.add(b);
            }
            // Membership is tested by board name against the current round.
            if (!round.containsBoard(b.getName())){
                notInRoundBoards.add(b.getName());
            }
        }
        String result = name+"<br>#boards = "+size;
        if (notInRoundBoards.size()>0){
            int n = notInRoundBoards.size();
            result += "<div width=400>"+red(n+"")+"/"+size+" boards not in this round:";
            // Names are sorted for display; the problem board list keeps its board source order
            // and prints each board's toString.
            Collections.sort(notInRoundBoards);
            result += " <font color=gray>"+notInRoundBoards+"</font></div>";
        }
        if (problemBoards.size()>0){
            int n = problemBoards.size();
            result += "<div width=400>"+red(n+"")+"/"+size+" boards not in begin position:";
            result += " <font color=gray>"+problemBoards+"</font></div>";
        }
        return result;
    }
    private String getRow(String id,boolean inRound, Boolean inBeginState,Boolean swapped){
        
        String result = "<tr><td align=\"center\"><BID</td><td align=\"center\">BEGIN</td><td align=\"center\">SWAP</td></tr>";
        result = result.replaceFirst("BID",id);
        result = result.replaceFirst("ROUND",inRound ? "y" : "n");
        result = result.replaceFirst("BEGIN",inBeginState == null ? "?" : inBeginState  ? "y" : "n");
        result = result.replaceFirst("SWAP",swapped ==  null ? "?" : swapped ? "y" : "n");
        return result;
    }
    
    /**
     * Output plugins are shown by name only.
     */
    private String getPluginInfo(OutputPlugin p){
        return p.getName();
    }


    /**
     * HTML summary of the current round: its name in bold blue, its game count and, when some game
     * board ids are unknown to the board source, those ids in red.
     */
    private String getCurrentRoundInfo(){
        Tournament t = TournamentManager.getSingleton().getTournament();
        Round round = t.getCurrentRound();
        int noGames = round.getGames().size();
        List<String> invalidIds = getInvalidBoardIds(round);
        String tournament = "name: <b>"+blue(round.getName())+"</b>";
        tournament += "<br>#games = "+noGames;
        if (invalidIds.size() > 0){
            tournament +=  "<div width=400>invalid board ids: "+red(invalidIds.toString()+"</div>");
        }
        return tournament;
    }
    /**
     * Game board ids minus the ids the board source knows; removeAll drops every copy, so round
     * ids [1, 2, 2, 7] with known [1, 2] leave [7].
     */
    private List<String> getInvalidBoardIds(Round r){
        List<String> list = getBoardIds(r);
        List<String> ids  = PluginManager.instance().getBoardSource().getBoardIdentifiers();
        list.removeAll(ids);
        return list;
    }

    /**
     * Games with no board identifier are skipped, so they never appear as invalid.
     */
    private List<String> getBoardIds(Round r){
        List<String> list = new ArrayList<String>();
        List<Game>games = r.getGames();
        for (Game g : games){
            if (g.getBoardIdentifier() != null)
                list.add(g.getBoardIdentifier());
        }
        return list;
    }
    
    /**
     * One line per output plugin, showing enabled or a red disabled; if any plugin is disabled a
     * warning line is added.
     */
    private String getOutputPluginsInfo(){
        String outputs = "";
        boolean allEnabled = true;
        for (OutputPlugin p: PluginManager.instance().outputPlugins()){
            // A break goes before every entry except the first, so the text has no leading break.
            outputs +=  ( ! outputs.isEmpty() ? "<br>" : "");
            if (p.isEnabled()){
                outputs += getPluginInfo(p)+": enabled";
            }
            else{
                allEnabled = false;
                outputs += getPluginInfo(p)+": "+red(" disabled ");
            }
        }
        if ( ! allEnabled){
        outputs += "<br><br>";
        outputs += "<i>Disabled plugins can "+red("NOT")+" be enabled afterwards!</i><br>";
        }
        return outputs;
    }
    /**
     * Joins the input plugin summaries, separated by line breaks.
     */
    private String getInputPluginsInfo(){
        String inputs = "";
        for (InputPlugin p: PluginManager.instance().inputPlugins()){
            inputs +=  ( ! inputs.isEmpty() ? "<br>" : "");
            inputs+= getPluginInfo(p);
        }
        return inputs;
    }
    /**
     * Wraps text in an HTML font tag; only meaningful inside text starting with html, as the start
     * round dialog is.
     */
    private String red(String a){
        return "<font color=red>"+a+"</font>";
    }
    private String green(String a){
        return "<font color=green>"+a+"</font>";
    }
    private String blue(String a){
        return "<font color=blue>"+a+"</font>";
    }
    
    /**
     * Enabled only while a round runs, through the roundStarted property set by setRoundStarted.
     */
    @Action(enabledProperty="roundStarted")
    public void stopRound(){
        onStopRound();
    }

    /**
     * Enabled only while the fully-editable checkbox is on, through the fullyEditable property.
     */
    @Action(enabledProperty="fullyEditable")
    public void copyRound(){
        livePanel.copyVisibleRound();
    }

    /**
     * Runs when the checkbox is toggled and also from onStartRound. The old value is passed as the
     * negation of the new one so the change event always fires and the framework updates
     * copyRound.
     */
    @Action(enabledProperty="liveTournamentAvailable")
    public void fullyEditable(){
        boolean on = fullyEditableCheckBox.isSelected();
        firePropertyChange("fullyEditable",!on,on);
        livePanel.setFullyEditable(on);
    }

    /**
     * Backs the fullyEditable property read by the framework.
     */
    public boolean isFullyEditable(){
        return fullyEditableCheckBox.isSelected();
    }
    
    /**
     * Enabled through roundStartable. With no current round an error is shown; otherwise a
     * confirmation lists round, input and output details, and only OK starts the round.
     */
    @Action(enabledProperty="roundStartable")
    
    public void startRound(){
        if (getCurrentRoundOfLiveTournament() ==  null){
            JOptionPane.showMessageDialog(getFrame(), "There is no current round set for the tournament!", "error", JOptionPane.ERROR_MESSAGE);
        }
        else{
            // The upper-case words are placeholders replaced by the three summaries; each appears
            // once in the template.
            String message = "<html><h2>current round</h2>TOURNAMENT<h2>input plugins</h2>INPUTS<h2>output plugins</h2>OUTPUTS</html>";
            message = message.replace("TOURNAMENT", getCurrentRoundInfo());
            message = message.replace("INPUTS", getInputPluginsInfo());
            message = message.replace("OUTPUTS", getOutputPluginsInfo());
            int result = JOptionPane.showConfirmDialog(getComponent(),message,"start round",JOptionPane.OK_CANCEL_OPTION);
            if (result == JOptionPane.OK_OPTION){
                onStartRound();
            }
        }
    }
    
    
    
    @Action(enabledProperty="roundVisible")
    public void removeRound(){
    }
    /**
     * Replaces the editor content with an empty tournament without any prompt.
     */
    @Action
    public void newTournament(){
        editorPanel.setTournament(new Tournament());
    }
    /**
     * Asks for confirmation first, because the editor content is overwritten with the single-round
     * default; the editor file path is kept.
     */
    @Action
    public void newSingleRoundTournament(){
        String message = "<html>Doing this will <b>destroy</b> ";
        message += "the currently visible round information!<br><br>";
        message += "Do you want to continue?";
        int result = JOptionPane.showConfirmDialog(getComponent(),message,"create new round",JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
        if (result != JOptionPane.YES_OPTION) return;
// and remove everything of course            
        fillEditorWithSingleRoundTournament();
    }


    /**
     * Status reads "Editing -" when no file is set.
     */
    private void setEditorFile(String file){
        editorFile = file;
        setStatus("Editing "+(editorFile != null ? editorFile : "-"));
    }

    /**
     * Fires liveTournamentAvailable from the old to the new availability so the framework updates
     * actions bound to it, then recomputes whether a round may start.
     */
    private void setLiveTournamentFile(String file){
        boolean oldAvailability = liveFile != null;
        liveFile = file;
        setStatus("Current "+(file!= null ? file : "-"));
        firePropertyChange("liveTournamentAvailable",oldAvailability,liveFile != null);
        setRoundStartable(liveFile!=null && ! isRoundStarted());
    }

    /**
     * Backs the liveTournamentAvailable property; true once a live file has been loaded or
     * recorded.
     */
    public boolean isLiveTournamentAvailable(){
        return liveFile != null;
    }

    /**
     * Sets the status text directly without starting the message timer, so it stays until replaced
     * or until a pending timer clears it.
     */
    private void setStatus(String s){
        statusMessageLabel.setText(s);
    }
    
    /**
     * The new value is derived from the round-started flag and live file availability, and the
     * change event keeps the startRound action's enabled state in step.
     */
    private void setRoundStartable(boolean b){
        boolean oldRoundStartable = roundStartable;
        roundStartable = ! isRoundStarted() && isLiveTournamentAvailable();
        firePropertyChange("roundStartable", oldRoundStartable,roundStartable);
    }

    // support for dynamic show/hide of tabs
    private Set<String>shownTabs = new HashSet<String>(Arrays.asList(new String[]{"inputs", "outputs"}));

    /**
     * Builds a View menu checkbox that shows or hides the named tab through tabManager when
     * clicked. Every name passed in is added to shownTabs.
     */
    private JCheckBoxMenuItem getTabCheckBoxMenuItem(final String name, final JComponent pane){
        shownTabs.add(name);
        JCheckBoxMenuItem item =new JCheckBoxMenuItem(new AbstractAction(name){

            public void actionPerformed(ActionEvent e){
                JCheckBoxMenuItem item = (JCheckBoxMenuItem)e.getSource();
                boolean enabled = item.isSelected();
                if (enabled){
                    tabManager.addTabs(new String[]{name});
                }
                else{
                    tabManager.removeTab(name);
                }
            }
        });
        // Every tab item starts checked except log, which matches handleTabs hiding the log tab at
        // start-up.
        item.setSelected( ! name.equals("log"));
        return item;
    }
    /**
     * Must run after the tabs are inserted, as handleTabs calls it only then.
     */
    private void initializeTabManager(){
        tabManager = new TabManager(topTabbedPane);
    }

    /**
     * Bound to the log panel's button by the action name clearLogWindow.
     */
    @Action
    public void clearLogWindow(){
        logArea.setText("");
    }

    /**
     * Exposes the same text area the root log handler appends to.
     */
    public JTextArea getLogArea(){
        return logArea;
    }
    
}
