package ebs.plugins;

import ebs.tournament.Round;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * Common interface for input and output plugins.
 *
 * Plugins are Java classes that add dynamic functionality to ebs:

   - Input plugins provide boards and report game updates to their listeners,
   - Output plugins receive these updates.

 * Implementations of this interface should assume

    - start() and stop() are invoked for all plugins;
    then the implementation should start/stop its tasks and resources, if any.

    - startRound(round)/stopRound(round) are invoked when a round starts/stops.

 *
 */
public interface Plugin<GUI extends JComponent> extends TournamentUpdateListener {

    String getName();  // user visible name
     
    /**
     * May be null; the default input plugin provides no icon.
     */
    Icon getIcon();
    
    void start();

    void stop();

    /**
     * Called for every plugin when a round begins; PluginManager calls inputs before outputs.
     */
    void startRound(Round round);

    void stopRound(Round round);

    GUI getGUI();
}
