package ebs.plugins.output;

import ebs.plugins.input.dgt.boco.BocoBoard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Keeps the registered output plugins and one OutputScheduler per plugin. The whole manager can be
 * switched off with setActive.
 */
public class OutputManager
{
    private static final Logger logger = Logger.getLogger(OutputManager.class.getName());
    private static OutputManager singleton;

    private List<OutputPlugin> plugins = new ArrayList<OutputPlugin>();
	private Map<OutputPlugin,OutputScheduler> schedulers = new HashMap();
    private boolean active = false;
	private OutputViewPanel panel;

    private OutputManager()
    {
    }

    public static OutputManager getSingleton()
    {
        if(singleton == null)
            singleton = new OutputManager();

        return singleton;
    }

    public void add(OutputPlugin plugin)
    {
        plugins.add(plugin);
		// The plugin's preferred update time becomes the scheduler delay in seconds. Building the
		// scheduler starts its thread pool and watchdog thread straight away.
		OutputScheduler scheduler = new OutputScheduler(plugin,plugin.getPreferredUpdateTime());
		OutputScheduler old = schedulers.put( plugin, scheduler );
		if (old != null) old.executor.shutdown();
    }

    public void remove(OutputPlugin plugin)
    {
        plugins.remove(plugin);
		OutputScheduler old = schedulers.remove(plugin);
		if (old != null) old.executor.shutdown();
    }

	/** Sets how many background threads should be used to upload games to a plugin.
	 *@param plugin - the plugin
	 *@param n - the number of threads.
	 */
	public void setNumberOfUploadingThreads( OutputPlugin plugin, int n)
	{
		// The plugin must have been added first; otherwise get returns null and this throws
		// NullPointerException.
		OutputScheduler scheduler = schedulers.get(plugin);
		scheduler.setNumberOfUpdateThreads(n);
	}

    /** updates the specified game on all active plugins.
     *
     *@param board - the board
     *@param pdnString - the game
     */
    public void updateGame( BocoBoard board, String pdnString )
    {
        // Master switch: while off, no plugin gets updates, whatever its own flags are.
        if (!active) {
            logger.info("(output manager is not active)");
            return;
        }
        logger.fine("(output manager is active)");

        for(OutputPlugin p : plugins)
        {
            // only plugins that are both active and enabled receive updates
            if (!p.isActive() || !p.isEnabled())
                continue;

			OutputScheduler scheduler = schedulers.get(p );
			scheduler.updateGame( board, pdnString );
        }
    }

    public void setActive(boolean on)
    {
        active = on;
    }

    public boolean isActive()
    {
        return active;
    }

	public OutputViewPanel getView()
	{
		if(panel==null)
			panel = new OutputViewPanel();
		
		return panel;
	}
}
