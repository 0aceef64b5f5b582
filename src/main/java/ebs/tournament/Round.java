/*
 * Ordered list of one round's games under a round name. Games are looked up by board id, and their
 * non-null players are gathered into a set. The copy constructors copy each game through Game's
 * copy constructor, so a copied round shares no Game objects with the source. Tournament's copy
 * constructor builds on this.
 */
package ebs.tournament;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Round {
    /**
     * List order gives each game's number in UploadPlugin.constructFileName (index plus 1).
     */
    private List<Game> games;
    private String name;
    
    public void setName(String n) {
        this.name = n;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the live list, so changes made through it change the round.
     */
    public List<Game> getGames() {
        return games;
    }

    public void setGames(List<Game> games) {
        this.games = games;
    }

    public Round() {
        games = new ArrayList<Game>();
    }

    public Round(Round r) {
        this(r.getName(), r);
    }

    /**
     * Keeps the source's games but under the given name; each game is a fresh copy.
     */
    public Round(String name, Round r) {
        this();
        this.name = name;
        for (Game g : r.games) {
            this.games.add(new Game(g));
        }
    }

    public void addGame(Game game) {
        games.add(game);
    }

    public void removeGame(Game game) {
        // Removes the first game equal to the argument by Game.equals, which may be a different
        // but equal instance.
        games.remove(game);
    }

    /**
     * Returns the first game with a matching board id, or null when the id is null or nothing
     * matches.
     */
    public Game getGame(String boardIdentifier) {
        if (boardIdentifier != null) {
            for (Game g : games) {
                if (boardIdentifier.equals(g.getBoardIdentifier())) {
                    return g;
                }
            }
        }
        return null;
    }

    /**
     * Duplicates are dropped by Player's equals and hashCode.
     */
    public Set<Player> getPlayers() {
        Set<Player> result = new HashSet<Player>();
        for (Game game : games) {
            if (game.getWhitePlayer() != null) {
                result.add(game.getWhitePlayer());
            }
            if (game.getBlackPlayer() != null) {
                result.add(game.getBlackPlayer());
            }
        }
        return result;
    }
    
    @Override
    public String toString() {
        return name;
    }
    
    /**
     * Unlike getGame, a null id throws here instead of returning false.
     */
    public boolean containsBoard(String id) {
        if (id == null) {
            throw new NullPointerException("illegal board id=" + id);
        }
        for (Game g : games) {
            if (id.equals(g.getBoardIdentifier())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Round) {
            Round other = (Round) o;
            // Games are compared element by element in list order, so the same games in another
            // order make the rounds unequal.
            return equal(name, other.name) && equal(games, other.games);
        }
        return false;
    }

    private <T> boolean equal(T first, T second) {
        return (first == second) ||
              (first!=null && second!=null && first.equals(second));
    }

}
