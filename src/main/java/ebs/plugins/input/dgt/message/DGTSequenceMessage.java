/*
 * Message type that LibraryWrapper's listener turns into a game update command.
 */
package ebs.plugins.input.dgt.message;

import ebs.plugins.input.dgt.boco.BocoBoard;

public class DGTSequenceMessage extends DGTMessage {
    
    public DGTSequenceMessage(BocoBoard board, String key, String value) {
	super(board, key, value);
    }
    
}
