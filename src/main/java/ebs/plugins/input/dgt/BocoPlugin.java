/*
 * Connects the BOCO server GUI to the input plugin framework. start runs the base start and then
 * launches the GUI's server task, and stop halts the server before the base stop. Incoming DGT
 * messages go to a lazily created message source, and board availability changes go to the board
 * source. At round start, each listed client's boards get their last start position from the
 * recorded sequence, which sets the clock position of the matching game and seeds reconstruction,
 * and then the client is activated. stopRound only deactivates clients.
 */
package ebs.plugins.input.dgt;

import ebs.plugins.input.BoardAvailabilityListener;
import ebs.plugins.input.DefaultInputPlugin;
import ebs.plugins.input.EBSBoard;
import ebs.plugins.input.dgt.boco.BocoBoard;
import ebs.plugins.input.dgt.boco.BocoClient;
import ebs.plugins.input.dgt.boco.DGTMessageSource;
import ebs.plugins.input.dgt.boco.DGTSequenceUtil;
import ebs.plugins.input.dgt.boco.DefaultDGTMessageSource;
import ebs.plugins.input.dgt.boco.IllFormedSequenceException;
import ebs.plugins.input.dgt.message.DGTMessage;
import ebs.plugins.input.dgt.message.DGTMessageListener;
import ebs.tournament.Game;
import ebs.tournament.Round;
import ebs.tournament.Tournament;
import ebs.tournament.TournamentManager;
import ebs.util.DraughtsUtil;

import java.net.URL;
import java.util.Collection;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;

import org10x10.dam.game.BoardState;

/**
 * The class that represents the BOCO server plugin. 
 */
public class BocoPlugin extends DefaultInputPlugin implements DGTMessageListener, BoardAvailabilityListener{
    
    /**
     * Created on the first call of getMessageProvider; notify casts it to DefaultDGTMessageSource,
     * so it must stay of that type.
     */
    private DGTMessageSource messageProvider;    
    
    public BocoPlugin() {
	super("boco server");
        // getGUI casts the stored panel back to PluginGUI, so the panel set here must remain a
        // PluginGUI.
        setPanel(new PluginGUI(this));
    }
    
    @Override
    public ImageIcon getIcon() {
        URL url = BocoPlugin.class.getResource("resources/dgtlogo.gif");
        return new ImageIcon(url);
    }      

    @Override
    public PluginGUI getGUI() {
        return (PluginGUI) super.getGUI();
    }
    
    @Override
    public void start() {
        super.start();
        // startServer yields a task that is executed here, after the base start has run.
        getGUI().startServer().execute();
    }   

    @Override
    public void stop() {
        // The server is asked to stop before the base plugin stops.
        getGUI().stopServer();
        super.stop();
    }

    public void notifyOfTournamentUpdate() {
        getGUI().updateBoardInfo();
    }
    
    public DGTMessageSource getMessageProvider() {
        if (messageProvider == null) {
            messageProvider = new DefaultDGTMessageSource();
        }
        return messageProvider;
    }        

    @Override
    public void notify(DGTMessage m) {        
        ((DefaultDGTMessageSource)getMessageProvider()).notify(m);
    }
    
    public void notifyAvailability(EBSBoard board, boolean available) {
        getBoardSource().notify(board, available);
    }
        
    public void startRound(Round r) {
        PluginGUI gui = getGUI();
        DefaultListModel list = gui.getClientListModel();        
        for (int i=0; i<list.size(); i++) {
           BocoClient bocoClient = (BocoClient) list.elementAt(i);           
           Collection<BocoBoard> boards = bocoClient.getBocoBoards();
           for (BocoBoard board : boards) {
                String sequence = board.get(BocoBoard.SEQUENCE);
                try {
                    // The prefix is the sequence up to its last start position. If that position
                    // equals the begin state reversed, the board was set up the other way round
                    // and the clock counts as swapped.
                    String prefix = DGTSequenceUtil.computeLastStartPositionPrefix(sequence);                    
                    BoardState bs = DGTSequenceUtil.endPositionAsBoardState(prefix);                    
                    boolean swapped = bs.equals(DraughtsUtil.getReversedBeginState());                                                            
                    setClockPositionInGame(board, swapped);
                    board.setFirstBoardStateForReconstruction(prefix, swapped);
                } catch (IllFormedSequenceException e) {
                    // On an ill-formed sequence, the clock position and reconstruction prefix stay
                    // untouched, but game data is still applied below.
                    String message = "startRound for"+board.getId()+" : "+e.getMessage();
                    Logger.getLogger("BocoPlugin").warning(message);
                    getGUI().log(message);
                }
                // Runs for every board, including those whose sequence failed to parse.
                bocoClient.applyGameData(board);
           }
           // A client is activated only after all of its boards have been processed.
           bocoClient.setActive(true);
       }
    }
    
    /**
     * Looks up the game by board id in the current round of the singleton tournament; a board with
     * no game in that round changes nothing.
     */
    private void setClockPositionInGame(BocoBoard board, boolean swapped) {        
        TournamentManager manager = TournamentManager.getSingleton();
        Tournament tournament = manager.getTournament();
        Round round = tournament.getCurrentRound();    
        Game game = round.getGame(board.getId());
        if (game != null) {
            game.setClockPosition(swapped ? Game.SWAPPED : Game.REGULAR);
        }
    }

    /**
     * Only deactivates clients; board data and prefixes are kept.
     */
    public void stopRound(Round r) {
        PluginGUI gui = getGUI();
        DefaultListModel list = gui.getClientListModel();        
        for (int i=0; i<list.size(); i++) {
           BocoClient client = (BocoClient) list.elementAt(i);
           client.setActive(false);
       }
    }    
       
}
