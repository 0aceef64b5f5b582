/*
 * Abstract board that remembers the input plugin it came from and one string serving as both its
 * id and its name. Subclasses provide its current state, a list of states each paired with an
 * Integer and a Prefix value, and the Prefix used as the starting point for reconstruction.
 */
package ebs.plugins.input;

import ebs.util.Triple;

import java.util.List;

import org10x10.dam.game.BoardState;

public abstract class EBSBoard<Prefix> {

    private String id;
    private InputPlugin plugin;

    /**
     * 
     * @param id board identifier, also used as the board name
     *
     */
    public EBSBoard(InputPlugin p, String id) {
        this.plugin = p;
        this.id = id;
    }

    public abstract BoardState getCurrentBoardState();

    public abstract List<Triple<Integer, Prefix, ? extends BoardState>> getBoardStates();
    public abstract void setFirstBoardStateForReconstruction( Prefix prefix , boolean swappedClockPosition);
    public abstract Prefix getFirstBoardStateForReconstruction();

    public String getName() {
        return id;  // this works since id == name
    }

    public void setName(String name) {
        this.id = name;  // this works since id == name
    }

    public InputPlugin getPlugin() {
        return plugin;
    }

    public void setPlugin(InputPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public String toString() {
        return id;
    }
}
