/*
 * Tournament data: its name, site, rounds, the current round and a list of available players.
 * Every setter and addRound or removeRound calls notifyChangeListeners after the change, so
 * registered listeners see the updated tournament. Changes made directly through the lists that
 * getRounds or getAvailablePlayers return send no notice. The copy constructor builds a deep copy,
 * but the listener list is not copied.
 */
package ebs.tournament;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class Tournament {

    private List<Player> availablePlayers;
    private List<Round> rounds;
    private String name;
    private String site;
    /**
     * The copy constructor matches this to a round by identity, so it should be one of the objects
     * in rounds.
     */
    private Round currentRound;
    

    public Tournament() {
        rounds = new ArrayList<Round>();
        availablePlayers = new ArrayList<Player>();
    }

    /**
     * While this runs the listener list is still empty, so the notifications from setCurrentRound
     * reach no one.
     */
    public Tournament(Tournament t) {
        this();
        this.name = t.name;
        this.site = t.site;
        for (Round r : t.rounds) {
            Round newRound = new Round(r);
            rounds.add(newRound);
            if (t.getCurrentRound() == r) {
                setCurrentRound(newRound);
            }
        }
        // Starts from the players in the copied rounds and adds copies of the available players. A
        // TreeSet keeps an existing element when a compareTo-equal one is added, so a player
        // already in a round keeps the round's instance. The final list is in Player's sort order.
        Set<Player> players = getActualPlayers();
        for (Player p : t.availablePlayers) {
            players.add(new Player(p));
        }
        this.availablePlayers = new ArrayList<Player>(players);
    }

    /**
     * A TreeSet orders and removes duplicates using Player's natural ordering, unlike getPlayers,
     * which uses a HashSet.
     */
    private Set<Player> getActualPlayers() {
        Set<Player> result = new TreeSet<Player>();
        for (Round r : rounds) {
            for (Game g : r.getGames()) {
                if (g.getBlackPlayer() != null) {
                    result.add(g.getBlackPlayer());
                }
                if (g.getWhitePlayer() != null) {
                    result.add(g.getWhitePlayer());
                }
            }
        }
        return result;
    }

    public void addRound(Round r) {
        rounds.add(r);
        notifyChangeListeners();
    }

    public boolean containsRound(String name) {
        return getRound(name) != null;
    }

    /**
     * Returns the first round with an equal name, or null. The lookup calls equals on each round's
     * name, so every round needs a non-null name.
     */
    public Round getRound(String name) {
        for (Round r : rounds) {
            if (r.getName().equals(name)) {
                return r;
            }
        }
        return null;
    }

    public void removeRound(Round r) {
        rounds.remove(r);
        notifyChangeListeners();
    }

    public void setName(String name) {
        this.name = name;
        notifyChangeListeners();
    }

    public String getName() {
        return name;
    }

    public void setCurrentRound(Round r) {
        currentRound = r;
        notifyChangeListeners();
    }

    public Round getCurrentRound() {
        return currentRound;
    }

    /**
     * The list is used as given; currentRound is not checked against it.
     */
    public void setRounds(List<Round> rounds) {
        this.rounds = rounds;
        notifyChangeListeners();
    }

    public List<Round> getRounds() {
        return rounds;
    }

    public Set<Player> getPlayers() {
        Set<Player> result = new HashSet<Player>();
        for (Round round : rounds) {
            result.addAll(round.getPlayers());
        }
        return result;
    }

    public List<Player> getAvailablePlayers() {
        return availablePlayers;
    }

    public void setAvailablePlayers(List<Player> availablePlayers) {
        this.availablePlayers = availablePlayers;
        notifyChangeListeners();
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
        notifyChangeListeners();
    }
    
    @Override
    public boolean equals(Object o) {
        if (o instanceof Tournament) {
            Tournament other = (Tournament) o;
            return equal(name, other.name) && 
                    equal(currentRound, other.currentRound)  &&
                    equal(rounds, other.rounds) &&
                    equal(availablePlayers, other.availablePlayers) &&
                    equal(site, other.site);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, with 31 as the multiplier and 0 for a
        // null field; listeners are left out of both.
        int hash = 5;
        hash = 31 * hash + (this.availablePlayers != null ? this.availablePlayers.hashCode() : 0);
        hash = 31 * hash + (this.rounds != null ? this.rounds.hashCode() : 0);
        hash = 31 * hash + (this.name != null ? this.name.hashCode() : 0);
        hash = 31 * hash + (this.site != null ? this.site.hashCode() : 0);
        hash = 31 * hash + (this.currentRound != null ? this.currentRound.hashCode() : 0);
        return hash;
    }

    private <T> boolean equal(T first, T second) {
        return (first == second) ||
              (first!=null && second!=null && first.equals(second));
    }

    
    //----notify clients about changes----

    private List<ChangeListener> listeners = new ArrayList<ChangeListener>();

    public static interface ChangeListener {
        public void notifyChanged(Tournament t);
    }
    
    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Calls listeners in the order they were added. A listener that adds or removes listeners
     * during the call makes the ArrayList iterator throw ConcurrentModificationException.
     */
    public void notifyChangeListeners() {
        for (ChangeListener listener : listeners) {
            listener.notifyChanged(this);
        }
    }

}
