/*
 * Holds the single tournament the program works on, reached through getSingleton. The constructor
 * registers itself and throws if an instance already exists, so new TournamentManager() fails once
 * getSingleton has run. getTournament returns null until setTournament is called.
 */
package ebs.tournament;

public class TournamentManager {
    private Tournament tournament;
    
    
    private static TournamentManager uniqueInstance;

    
    public TournamentManager() {
        if (uniqueInstance != null) {
            throw new IllegalStateException("TournamentManger is created more than once");
        }
        uniqueInstance = this;
    }
    
    public static TournamentManager getSingleton() {
        if (uniqueInstance == null) {
            uniqueInstance = new TournamentManager();
        }
        return uniqueInstance;
    }

    public void setTournament(Tournament t) {
        this.tournament = t;
    }

    public Tournament getTournament() {
        return tournament;
    }
    
    
}
