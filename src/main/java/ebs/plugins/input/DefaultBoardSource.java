/*
 * Keeps a list of currently available boards and a list of listeners. notify first adds or removes
 * the board and then passes the same event to every listener, so listeners already see the updated
 * list.
 */
package ebs.plugins.input;

import java.util.ArrayList;
import java.util.List;

/**
 * Default implementation for a non-threadsafe boards provider
 */
public class DefaultBoardSource implements BoardSource {

    private List<EBSBoard> boards;
    private List<BoardAvailabilityListener> boardListeners;

    public DefaultBoardSource() {
        boards = new ArrayList<EBSBoard>();
        boardListeners = new ArrayList<BoardAvailabilityListener>();
    }

    @Override
    public void addBoardAvailabilityListener(BoardAvailabilityListener l) {
        boardListeners.add(l);
    }

    @Override
    public void removeBoardAvailabilityListener(BoardAvailabilityListener l) {
        boardListeners.remove(l);
    }

    public void notify(EBSBoard board, boolean available) {
        handle(board, available);
        for (BoardAvailabilityListener l : boardListeners) {
            l.notifyAvailability(board, available);
        }
    }

    @Override
    public List<EBSBoard> getBoards() {
        // Returns the live list, so changes made later through notify are visible to whoever holds
        // it.
        return boards;
    }
    
      public List<String> getBoardIdentifiers() {
        List<String> boardIds = new ArrayList<String>();
        for (EBSBoard b : boards) {
            boardIds.add(b.getName());
        }
        return boardIds;
    }

    private void handle( EBSBoard board, boolean available ) {
        if (available) {
            // No duplicate check: announcing a board twice lists it twice, and one removal drops
            // only one occurrence.
            boards.add(board);
        } else {
            boards.remove(board);
        }
    }
}
