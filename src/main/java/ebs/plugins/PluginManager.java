/*
 * Keeps the single registry of input and output plugins and wires them so each registered output
 * plugin listens to game events from each registered input plugin, whatever the registration
 * order. It also listens to every input plugin's board source and forwards availability changes
 * into one shared DefaultBoardSource. Lifecycle calls go to all plugins in a fixed order: outputs
 * start before inputs and inputs stop before outputs, while round start and stop reach inputs
 * first.
 */
package ebs.plugins;

import ebs.plugins.input.BoardAvailabilityListener;
import ebs.plugins.input.DefaultBoardSource;
import ebs.plugins.input.EBSBoard;
import ebs.plugins.input.InputPlugin;
import ebs.plugins.output.OutputManager;
import ebs.plugins.output.OutputPlugin;
import ebs.tournament.Round;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PluginManager implements BoardAvailabilityListener {

    /**
     * Created on the first instance() call and reused afterwards.
     */
    private static PluginManager uniqueInstance;
    private List<InputPlugin> inputs = new ArrayList<InputPlugin>();
    private List<OutputPlugin> outputs = new ArrayList<OutputPlugin>();
    /**
     * Collects the boards announced by all input plugins, fed through notifyAvailability.
     */
    private DefaultBoardSource boardSource = new DefaultBoardSource();

    private PluginManager() {
    }

    public DefaultBoardSource getBoardSource() {
        return boardSource;
    }

    public static PluginManager instance() {
        if (uniqueInstance == null) {
            uniqueInstance = new PluginManager();
        }
        return uniqueInstance;
    }

    /**
     * Both addPlugin methods connect the new plugin to all existing plugins of the other kind, so
     * an input added after outputs still reaches each of them.
     */
    public void addPlugin(InputPlugin p) {
        inputs.add(p);
        // connect board source
        p.getBoardSource().addBoardAvailabilityListener(this);

        // connect all existing output plugins
        for (OutputPlugin q : outputs) {
            p.addListener(q);
        }
    }

    public void addPlugin(OutputPlugin p) {
        outputs.add(p);
        // listen to all input plugins
        for (InputPlugin q : inputs) {
            q.addListener(p);
        }
    }

    /**
     * Undoes addPlugin; boards this plugin already announced stay in the shared board source
     * because no unavailability event is sent.
     */
    public void removePlugin(InputPlugin p) {
        inputs.remove(p);
        // disconnect board source
        p.getBoardSource().removeBoardAvailabilityListener(this);

        // disconnect all output plugins
        for (OutputPlugin q : outputs) {
            p.removeListener(q);
        }
    }

    public void removePlugin(OutputPlugin p) {
        // The plugin is dropped from the OutputManager singleton first, then detached from each
        // input plugin.
        OutputManager.getSingleton().remove(p);
        outputs.remove(p);
        // disconnect input source
        for (InputPlugin q : inputs) {
            q.removeListener(p);
        }
    }

    // outputs are started before inputs
    public void startAllPlugins() {
        for (@SuppressWarnings("rawtypes") Iterator i = outputs.iterator(); i.hasNext();) {
            OutputPlugin p = (OutputPlugin) i.next();
            p.start();
        }
        for (@SuppressWarnings("rawtypes") Iterator i = inputs.iterator(); i.hasNext();) {
            InputPlugin p = (InputPlugin) i.next();
            p.start();
        }
    }

    // inputs are stopped before outputs
    public void stopAllPlugins() {
        for (@SuppressWarnings("rawtypes") Iterator i = inputs.iterator(); i.hasNext();) {
            InputPlugin p = (InputPlugin) i.next();
            p.stop();
        }
        for (@SuppressWarnings("rawtypes") Iterator i = outputs.iterator(); i.hasNext();) {
            OutputPlugin p = (OutputPlugin) i.next();
            p.stop();
        }
    }

    public void startRound(Round currentRound) {

        // Inputs learn of the round before outputs, each list in registration order.
        for (@SuppressWarnings("rawtypes") Iterator i = inputs.iterator(); i.hasNext();) {
            InputPlugin p = (InputPlugin) i.next();
            p.startRound(currentRound);
        }
        for (@SuppressWarnings("rawtypes") Iterator i = outputs.iterator(); i.hasNext();) {
            OutputPlugin p = (OutputPlugin) i.next();
            p.startRound(currentRound);
        }
    }

    public void stopRound(Round currentRound) {
        for (@SuppressWarnings("rawtypes") Iterator i = inputs.iterator(); i.hasNext();) {
            InputPlugin p = (InputPlugin) i.next();
            p.stopRound(currentRound);
        }
        for (@SuppressWarnings("rawtypes") Iterator i = outputs.iterator(); i.hasNext();) {
            OutputPlugin p = (OutputPlugin) i.next();
            p.stopRound(currentRound);
        }
    }

    /**
     * Read-only views that still reflect later add and remove calls.
     */
    public List<OutputPlugin> outputPlugins() {
        return Collections.unmodifiableList(outputs);
    }

    public List<InputPlugin> inputPlugins() {
        return Collections.unmodifiableList(inputs);
    }

    /**
     * Called by each input plugin's board source; the shared source updates its list and then
     * tells its own listeners.
     */
    @Override
    public void notifyAvailability(EBSBoard board, boolean available) {
        boardSource.notify(board, available);
    }
}
