package ebs.plugins;

/**
 * Callback for updates of the tournament.
 */
public interface TournamentUpdateListener {

    /**
     * Takes no arguments; listeners query the tournament state themselves.
     */
    void notifyOfTournamentUpdate();
}
