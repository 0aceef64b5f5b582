package ebs.plugins.input.dgt.boco;

import ebs.plugins.input.EBSBoard;
import ebs.plugins.input.InputPlugin;
import ebs.plugins.input.dgt.BocoPlugin;
import ebs.plugins.input.dgt.PluginGUI;
import ebs.plugins.input.dgt.message.DGTMessage;
import ebs.util.Triple;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org10x10.dam.game.BoardState;

/**
 * This class represents a board from the game manager's perspective in a games tournament.
 * It provides methods to access the boards in BOCO and provides board state information 
 * for the game manager GUI.  
 */
public class BocoBoard extends EBSBoard<String> {

    public static final String SEQUENCE =	"sequence";
    public static final String CLOCKWHITE =	"clockwhite";
    public static final String CLOCKBLACK =	"clockblack";
    public static final String CLOCKSTATE =	"clockstate";
    public static final String CLOCKBATTERY =	"clockbattery";
    public static final String ERRORS =		"errors";
    public static final String SCANCOUNT =	"scancount";
    public static final String PACKETSRECEIVED = "packetsreceived";
    
    /**
     * this is the id used to identify the board in boco
     */    
    private String id;
    /**
     * a prefix corresponds to a combination of starting position and followed by <field><piece>, 
     * for example, 3P4Pb1Bb4B
     */
    private String prefix;
    
    /**
     * the map to store various bits of information delivered with boco messages
     */
    private Map<String, String> map;
    /**
     * Stays -1 until the first sequence arrives or a prefix is set.
     */
    private long lastSequenceTime = -1;
    
    /**
     * this relates to the clock position in the real world, not to the position stored 
     * in a game
     */
    private boolean swappedClockPosition;    
    
    /**
     * 
     * @param plugin
     * @param id the id of the board in boco 
     */
    public BocoBoard(InputPlugin plugin, String id) {        
        super(plugin, id);
        this.id = id;
        // Individual get and put calls are synchronized. Compound read-then-write sequences are
        // not.
        map = Collections.synchronizedMap(new HashMap<String, String>());
    }
    
    public void put(String key, String value) {
        // Every sequence update refreshes the timestamp. Only the first sequence becomes the
        // prefix, unless a prefix was already set.
        if (SEQUENCE.equals(key)) {
            lastSequenceTime = DGTMessage.getCurrentTime();
            if (prefix == null) {
                prefix=value;
            }
        } else if (CLOCKWHITE.equals(key) || CLOCKBLACK.equals(key)) {
            // Clock values get dots replaced by colons, e.g. "1.23.45" becomes "1:23:45". A null
            // value for these keys throws.
            value = value.replaceAll("\\.", ":");
        }
        map.put(key, value);
    }

    public long getLastSequenceTime() {
        return lastSequenceTime;
    }

    public String get(String key) {
        return map.get(key);
    }

    public String getId() {
        return id;
    }        

    @Override
    public String toString() {
        return id;
    }

    public String getEventsPrefix() {
        return prefix;
    }

    public void setEventsPrefix(String prefix) {
        this.prefix = prefix;
        // Setting a prefix also counts as a sequence update for the timestamp.
        lastSequenceTime = DGTMessage.getCurrentTime();
    }   

    /**
     * Returns null when the stored sequence is ill-formed.
     */
    public BoardState getCurrentBoardState() {
        String sequence = get(BocoBoard.SEQUENCE);
        try {
            return DGTSequenceUtil.endPositionAsBoardState(sequence);           
        } catch (IllFormedSequenceException e) {
        }
        return null;
    }                
    
    /**
     * Returns null for an ill-formed sequence. Otherwise returns one entry per step: step number,
     * the sequence up to that step, and a snapshot of the board. Step 0 holds only the header.
     */
    public List<Triple<Integer, String, ? extends BoardState>> getBoardStates() {
        List<Triple<Integer, String, ? extends BoardState>> states = new ArrayList<Triple<Integer, String, ? extends BoardState>>();
        String sequence = get(BocoBoard.SEQUENCE);
        if (!DGTSequenceUtil.isWellFormedSequence(sequence)) return null;
        BoardState bs = new BoardState(10,10);        
        // A header other than "@0:" starts from the begin position. "@0:" keeps the newly
        // constructed state.
        if (!sequence.substring(0,3).equals("@0:")) bs.setBegin();
        int offset = sequence.indexOf(':')+1;
        String header = sequence.substring(0, offset);
        states.add(new Triple<Integer, String, BoardState>(0, header, (BoardState) bs.clone()));
        String data = sequence.substring(offset);
        char[] s = data.toCharArray();
        // Reads two characters per step, a field and a piece, so s[i+1] depends on the data having
        // even length.
        for (int i=0; i<s.length; i+=2) {
            int field = DGTSequenceUtil.convertFieldNumber(s[i]);
            int piece = 0;
            // An unrecognised piece character leaves 0, the same as '_'.
            switch (s[i+1]) {
                case '_' : piece = 0; break;
                case 'B' : piece = 2; break;
                case 'P' : piece = 1; break;
                case 'b' : piece = 4; break;
                case 'p' : piece = 3; break;
            }
            bs.setPiece(field, piece);
            // Each step stores a clone, so later moves don't change earlier snapshots. For header
            // "@1:" the offset is 3, so i=0 gives step 1 with substring(0,5).
            states.add(new Triple<Integer, String, BoardState>(1+i/2, sequence.substring(0, offset+i+2), (BoardState) bs.clone()));
        }
        return states;
    }

    @Override
    public void setFirstBoardStateForReconstruction(String prefix, boolean swappedClockPosition) {
        // Order matters: the prefix and clock orientation are stored first, then the prefix is
        // applied on the client, and finally the last received sequence is replayed against it.
        setEventsPrefix(prefix);
        BocoPlugin plugin = (BocoPlugin) getPlugin();
        PluginGUI gui = plugin.getGUI();
        BocoClient client = gui.getClient(this);
        this.swappedClockPosition = swappedClockPosition;
        client.applyEventsPrefix(this);
        String lastSequence = get(BocoBoard.SEQUENCE);
        client.handleSequence(this, lastSequence);
    }

    @Override
    public String getFirstBoardStateForReconstruction() {
        return getEventsPrefix();
    }

    public boolean getSwappedClockPosition() {
        return swappedClockPosition;
    }
}
