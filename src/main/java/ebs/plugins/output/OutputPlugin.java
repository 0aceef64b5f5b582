package ebs.plugins.output;

import ebs.plugins.GameEventListener;
import ebs.plugins.Plugin;
import ebs.plugins.input.dgt.boco.BocoBoard;
import ebs.tournament.Game;
import ebs.util.DataValidationHandler;

import javax.swing.JComponent;

public interface OutputPlugin
<
    GUI extends JComponent & DataValidationHandler & DataHandler
>
    extends GameEventListener, Plugin<GUI>
{
    /**
     * EVERY_TIME lets the scheduler call updateGame on each run at least 1000 ms apart, even when
     * nothing changed. ONLY_WHEN_HAS_BEEN_UPDATED calls it only after new moves.
     */
    public enum UpdateType { EVERY_TIME, ONLY_WHEN_HAS_BEEN_UPDATED }


    /** updates a game, if necessary
     *@param board - the board
     *@param game - the game object
     */
    public void updateGame( BocoBoard board, Game game );

    /** how many seconds to wait between consecutive updates of the same game.*/
    public int getPreferredUpdateTime();

    /** EVERY_TIME if this plugin would always prefer updateGame() to be called with a game,
     * even if this game has not been updated;
     * ONLY_WHEN_HAS_BEEN_UPDATED if this plugin wants to get notified only if a game has changed.
     */
    public UpdateType getUpdateType();

	/** returns how many background threads should be used to upload games.
	 *@return the number of threads.
	 */
	public int getNumberOfUpdateThreads();

    /** is this plugin enabled? enabled plugins can be active or inactive. */
    public boolean isEnabled();

    /** true if the plugin is active; only active and enabled plugins receive game updates.
     */
    public boolean isActive();

    /**
     * DefaultOutputPlugin sets this true on startRound and false on stopRound.
     */
    public void setActive(boolean on);


}
