/*
 * Told when a board becomes available (true) or unavailable (false).
 */
package ebs.plugins.input;

 public interface BoardAvailabilityListener {

        void notifyAvailability(EBSBoard board, boolean available);
    }
