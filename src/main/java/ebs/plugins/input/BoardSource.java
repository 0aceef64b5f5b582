/*
 * Lists available boards and lets listeners subscribe to availability changes.
 */
package ebs.plugins.input;

import java.util.List;

public interface BoardSource {

    public List<EBSBoard> getBoards();

    void addBoardAvailabilityListener(BoardAvailabilityListener listener);

    void removeBoardAvailabilityListener(BoardAvailabilityListener listener);

}
