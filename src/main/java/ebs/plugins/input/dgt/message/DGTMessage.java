/*
 * Carries one key/value event from a board. At construction it is stamped with milliseconds since
 * this class loaded and takes a snapshot of the board's clock readings, clock state and events
 * prefix. Each board id has its own counter in a static map: the first message for an id gets
 * serial 0, and each later one gets the previous value plus one. A message can therefore tell
 * whether it is still the newest for its board. With a null board no snapshot or serial is taken,
 * and the serial stays 0.
 */
package ebs.plugins.input.dgt.message;

import ebs.plugins.input.dgt.boco.BocoBoard;

import java.util.HashMap;

public class DGTMessage {

    private String key;
    private String value;
    private long time; // milliseconds since start
    private String whiteClock;
    private String blackClock;
    private String clockState;
    private String eventsPrefix;
    /**
     * Shared time origin for every message's timestamp, set once when the class loads.
     */
    static long startTime = System.currentTimeMillis();
    private long serialNumber;
    private static HashMap<String, Long> serialNumbers = new HashMap<String, Long>();

    private BocoBoard board;
    
    public DGTMessage(BocoBoard board, String key, String value) {
	this.board = board;
	this.time = getCurrentTime();
	if( board != null ) {
            this.whiteClock = board.get("clockwhite");
            this.blackClock = board.get("clockblack");
            this.clockState = board.get("clockstate");
            this.eventsPrefix = board.getEventsPrefix();
            Long lastSerialNumber = serialNumbers.get(board.getId());
            serialNumber = (lastSerialNumber==null) ? 0 : lastSerialNumber.longValue()+1;
            serialNumbers.put(board.getId(), serialNumber);
	}
	this.key = key;
	this.value = value;
    }

    public long getSerialNumber() {
        return serialNumber;
    }

    public boolean isLastSequenceMessage() {
        // True only while no later message has been built for the same board id, for example
        // serial 3 against a stored 3.
        return serialNumber == serialNumbers.get(board.getId());
    }

    @Override
    public String toString() {
        return ""+
                board.getId() +
                "[" + key +
                '=' + value +
                ']';
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public long getTime() {
        return time;
    }

    public double getTimeInSeconds() {
        return time/1000.0;
    }

    public BocoBoard getBoard() {
        return board;
    }

    public String getSequence() {
        if (key.equals("sequence"))
            return value;
        else
            return null;
    }

    public String getWhiteClock() {
        return whiteClock;
    }

    public String getBlackClock() {
        return blackClock;
    }

    public String getClockState() {
        return clockState;
    }

    public String getEventsPrefix() {
        return eventsPrefix;
    }

    public String getBoardId() {
        return board.getId();
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis()-startTime;
    }

    public static double getCurrentTimeInSeconds() {
        return (System.currentTimeMillis()-startTime)/1000.0;
    }

}
