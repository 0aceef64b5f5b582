/*
 * Compares players by name alone: compareTo orders names and puts null first, and equals and
 * hashCode follow it. Two Players with the same name are therefore interchangeable as set elements
 * and map keys.
 */
package ebs.tournament;

/**
 * A player, known by name. A JavaBean, since tournament files are written with XMLEncoder;
 * players are equal and ordered by name.
 */
public class Player implements Comparable<Player> {
    private String name;

    public Player() {
    }

    public Player(String name) {
        this.name = name;
    }

    public Player(Player p) {
        this(p.name);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int compareTo(Player other) {
        if (name == null || other.name == null) {
            // A null name sorts before every name, and two null names compare as equal.
            return name == other.name ? 0 : (name == null ? -1 : 1);
        }
        return name.compareTo(other.name);
    }

    @Override
    public boolean equals(Object o) {
        // Since equals uses compareTo and hashCode uses the same name, equal players always hash
        // alike.
        return o instanceof Player && compareTo((Player) o) == 0;
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
