/*
 * Base class for output plugins that keep a settings object of type LocalData in a file in the
 * application's local storage. start() loads the settings when a file name was given, and stop()
 * writes them back and drops the cached copy. getLocalData() loads lazily and caches the result.
 * If loading yields null, it warns the user, builds defaults through the subclass and pushes them
 * into the plugin's GUI. startRound and stopRound set and clear the active flag.
 */
package ebs.plugins.output;

import ebs.LocalStorageFolder;
import ebs.persistence.LocalDataManager;
import ebs.persistence.LocalFolderDataManager;
import ebs.tournament.Round;
import ebs.util.DataValidationHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

import org.jdesktop.application.Application;
import org.jdesktop.application.LocalStorage;

public abstract  class DefaultOutputPlugin
<
    GUI extends JComponent & DataValidationHandler & DataHandler<LocalData>,
    LocalData
>
implements OutputPlugin<GUI>
{
    private String name;
    private LocalData localData;
    private String settingsFileName;
    private boolean isActive;
    private boolean selected;


    public DefaultOutputPlugin(String name)
    {
        // With a null file name, start() and stop() skip loading and saving.
        this(name,null);
    }

    public DefaultOutputPlugin(String name,String settingsFileName)
    {
        this.name = name;
        this.settingsFileName = settingsFileName;
    }

    public String getName()
    {
        return name;
    }

    public void start() {
        if (settingsFileName!=null)
            getLocalData();
        Logger.getLogger(name).info("start: " + name);
    }

    public void stop()
	{
        if (settingsFileName!=null)
        {
            saveLocalDataToFile(settingsFileName, localData);
            // Clearing the cache makes the next getLocalData() read the file again instead of
            // reusing stale settings.
            localData=null;
        }
        Logger.getLogger(name).info("stop: " + name);
	}

    public Icon getIcon()
    {
        return null;
    }

    public void notifyOfTournamentUpdate()
    {
    }



    /**
     * Callers must be ready for a modal dialog here, because a missing or unreadable file triggers
     * the default path below.
     */
    public LocalData getLocalData()
    {
        if(localData == null)
        {
            localData = loadLocalDataFromFile(settingsFileName);
            if(localData == null)
            {
                String message =
                "<html>No ( valid ) configuration file ( ";
                message += settingsFileName + " ) <br> found for plugin " + getName() + ".";
                message += "<br>Using a <b>default</b> configuration.";

				// The dialog is modal and parented to the plugin GUI, so this call blocks until
				// the user dismisses it.
				JOptionPane.showMessageDialog( getGUI(), message, "ebs warning", JOptionPane.WARNING_MESSAGE);

                Logger.getLogger(getClass().getName()).log( Level.INFO, "using default settings for plugin {0}", getName());

                localData = createDefaultLocalData();
                // The defaults are handed to the GUI and applied so the form matches the settings
                // that are now cached.
                getGUI().setData(localData);
				getGUI().applyData();
            }
        }

        return localData;
    }

    /** Save local data to a file in the settings directory. */
    protected void saveLocalDataToFile(String settingsFileName, LocalData data)
    {
		getLocalStorageManager().save( settingsFileName, data );
    }

    /** read local data from file. returns <code>null</code> if file is not available or
     *should cause errors while reading.
     */
    protected LocalData loadLocalDataFromFile(String settingsFileName)
    {
		return getLocalStorageManager().load( settingsFileName );
    }

    public abstract LocalData createDefaultLocalData();

	/**
	 * A new manager over the application's local storage folder is built on every load and save,
	 * so this needs a running Application instance.
	 */
	private LocalDataManager<LocalData> getLocalStorageManager()
	{
		LocalStorage ls = Application.getInstance().getContext().getLocalStorage();
		return new LocalFolderDataManager<LocalData>(new LocalStorageFolder(ls));
	}


    /**
     * The active flag follows the round: it is set when a round starts and cleared when it stops.
     * The round itself is not consulted.
     */
    public void startRound(Round r)
    {
    	setActive(true);
    }

    public void stopRound(Round r)
    {
    	setActive(false);
    }

    public boolean isActive()
    {
        return isActive;
    }

    public void setActive(boolean on)
    {
        isActive = on;
    }

    public Logger getLogger()
    {
        return Logger.getLogger(getName());
    }
}
