package ebs;

import ebs.persistence.LocalDataManager;
import ebs.persistence.LocalFolderDataManager;

import java.awt.Window;
import java.util.logging.Logger;

import org.jdesktop.application.Application;
import org.jdesktop.application.LocalStorage;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;

/**
 * The main class of the application.
 */
public class ElectronicBoardServer extends SingleFrameApplication {
	private LocalData localDataSingleton;

	public LocalData getLocalData() {return localDataSingleton;}
	/**
	 * At startup create and show the main frame of the application.
	 */
	@Override protected void startup() {
		Logger.getLogger("EBS").info("startup");
		
		Logger.getLogger("EBS").info("loading settings");
		// A null result falls back to default settings, so localDataSingleton is never null once
		// startup has run.
		localDataSingleton = getLocalStorageManager().load("settings.xml");
		if ( localDataSingleton == null ) {
			Logger.getLogger("EBS").info("using default settings");
			localDataSingleton = new LocalData();
		}

		Logger.getLogger("EBS").info("creating GUI");

		// Settings are loaded before the view is built, so getLocalData() already returns a
		// non-null value while the view is created.
		View view = View.getInstance(this);

		Logger.getLogger("EBS").info("starting GUI");
		show(view);
	}
	/**
	 * This method is to initialize the specified root
	 * object (a window or a dialog box).  This method
	 * is invoked by the show() methods before the root
	 * is made visible. Here it does nothing.
	 */
	@Override protected void configureWindow(Window root) {
	}

	/**
	 * Saves the local settings just before the application exits.
	 */
	@Override protected void shutdown() {
		Logger.getLogger("EBS").info("EBS shutdown");

		// Saved under the same name that startup loads from; keep both names in step. This runs
		// before super.shutdown().
		getLocalStorageManager().save("settings.xml", localDataSingleton);
		super.shutdown();
	}

	/**
	 * A new manager is built on each call. Load and save both go through the application context's
	 * local storage.
	 */
	private LocalDataManager<LocalData> getLocalStorageManager() {
		LocalStorage ls = getContext().getLocalStorage();
		return new LocalFolderDataManager<LocalData>(new LocalStorageFolder(ls));
	}
	/**
	 * This method can be safely called to get the application
	 * object for ElectronicBoardServer.
	 *
	 * @see org.jdesktop.application.Application#getInstance
	 */
	public static ElectronicBoardServer getApplication() {
		return Application.getInstance(ElectronicBoardServer.class);
	}

	/**
	 * Main method launching the application.
	 */
	public static void main(String[] args) {
		launch(ElectronicBoardServer.class, args);
	}

	/** @return the application version String */
	public static String getVersion() {
		// The version comes from the AboutBox resource map under the key "Application.version".
		ResourceMap resourceMap = Application.getInstance(ElectronicBoardServer.class).getContext().getResourceMap(AboutBox.class);
	    return resourceMap.getString("Application.version");
	}
	
	
	/** @return the application name String */
	public static String getName() {
		ResourceMap resourceMap = Application.getInstance(ElectronicBoardServer.class).getContext().getResourceMap(AboutBox.class);
	    return resourceMap.getString("Application.name");
	}
}
