/*
 * JNA mapping of a native library. A game map created by create_boco_game_map is passed as a
 * Pointer to the per-board calls and released with destroy_boco_game_map. reconstruct_game writes
 * into a caller-supplied byte array and reports a length through an IntByReference.
 */
package ebs.plugins.input.dgt;

import com.sun.jna.Library;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

public interface ExternalLibrary extends Library {
    
    void reset_game(Pointer p, String boardId, String state, double time, String transaction, String whitename, String blackname, String site, String game, boolean clockposition);
    Pointer create_boco_game_map();
    void destroy_boco_game_map(Pointer allhash);
    void update_game_events(Pointer allhash, String boardId, String events, double time, String state, String transaction, int kpresence);
    int reconstruct_game(Pointer allhash, String boardId, double time, int kpresence, byte[] location, IntByReference length);
    void set_game_data(Pointer allhash, String boardId, String round, String white, String black);    
    
    int set_white(byte[] name, int length);
    int set_black(byte[] name, int length);
    
}
