/*
 * Base input plugin holding its game event listeners, its own board source, a GUI panel and
 * optional settings data. When a settings file name is given, start loads the settings from the
 * application's local storage and stop saves them back and clears the cached copy, so the next
 * start reads the file again. Subclasses supply the panel through setPanel and react to selection
 * through onSelectionChange; round and tournament callbacks do nothing by default.
 */
package ebs.plugins.input;

import ebs.LocalStorageFolder;
import ebs.persistence.LocalDataManager;
import ebs.persistence.LocalFolderDataManager;
import ebs.plugins.GameEventListener;
import ebs.tournament.Round;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import org.jdesktop.application.Application;
import org.jdesktop.application.LocalStorage;

public class DefaultInputPlugin<LocalData> implements InputPlugin<JPanel> {  

    private List<GameEventListener> listeners;
    /**
     * Cached settings; null before the first load, after stop, or while loading keeps failing.
     */
    private LocalData localDataSingleton;
    private JPanel panel;
    private String name;
    private String settingsFileName;
    private DefaultBoardSource boardProvider;

    /*
     * If 'settingsFileName' is set, the generic input settings are loaded/saved
     * to that file whenever the plugin starts/stops. 
     */
    public DefaultInputPlugin(String name) {
        this(name, null);
    }

    public DefaultInputPlugin(String name, String settingsFileName) {
        this.name = name;
        listeners = new ArrayList<GameEventListener>();
        this.settingsFileName = settingsFileName;
    }

    @Override
    public void addListener(GameEventListener l) {
        listeners.add(l);
    }

    @Override
    public void removeListener(GameEventListener l) {
        listeners.remove(l);
    }

    @Override
    public void start() {
        if (settingsFileName != null) {
            // Fills the cache; a failed load leaves it null, so a later getLocalData call tries
            // again.
            getLocalData(); // restore settings
        } 
        Logger.getLogger(name).info("start input plugin :" + getName());
    }

    @Override
    public void stop() {      
        Logger.getLogger(name).info("stop() input plugin :" + getName());
        if (settingsFileName != null) {
            // The cache is cleared after saving so a restart reloads from the file rather than
            // reusing stale data.
            getLocalStorageManager().save(settingsFileName, localDataSingleton);
            localDataSingleton = null;
        }
    }

    public LocalData getLocalData() {
        if (localDataSingleton == null) {
            // Loaded lazily; as long as load returns null, every call reads the file again.
            localDataSingleton = getLocalStorageManager().load(settingsFileName);
        }
        return localDataSingleton;
    }

    private LocalDataManager<LocalData> getLocalStorageManager() {
        // A new manager over the Swing Application Framework local storage is built on each call;
        // nothing is kept between calls.
        LocalStorage ls = Application.getInstance().getContext().getLocalStorage();
        return new LocalFolderDataManager<LocalData>(new LocalStorageFolder(ls));
    }

    @Override
    public JPanel getGUI() {
        return panel;
    }

    protected void setPanel(JPanel p) {
        panel = p;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public DefaultBoardSource getBoardSource() {
        // Created on first request and then reused, so PluginManager connects and disconnects the
        // same instance.
        if (boardProvider == null) {
            boardProvider = new DefaultBoardSource();
        }
        return boardProvider;
    }

    @Override
    public ImageIcon getIcon() {
        return null;
    }

    // TournamentUpdateListener methods with default empty implementation
    @Override
    public void notifyOfTournamentUpdate() {
        // do nothing
    }

    @Override
    public void startRound(Round r) {
        // do nothing
    }

    @Override
    public void stopRound(Round r) {
        // do nothing
    }

    public Logger getLogger() {
        return Logger.getLogger(getName());
    }

    // subclasses should override onSelectionChange(boolean) 
    // and let that method do the work
    public void setSelectedGUI(boolean b) {
        // Calls with the current value are ignored, so onSelectionChange runs only on real
        // changes; the flag starts false, so a first call with false does nothing.
        if (b == selected) {
            return;
        }
        selected = b;
        onSelectionChange(selected);
    }
    private boolean selected;

    public void onSelectionChange(boolean selected) {
    }
}
