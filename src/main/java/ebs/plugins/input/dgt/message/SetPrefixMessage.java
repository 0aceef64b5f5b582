/*
 * Message with no key or value, built only to snapshot a board's state.
 */
package ebs.plugins.input.dgt.message;

import ebs.plugins.input.dgt.boco.BocoBoard;

public class SetPrefixMessage extends DGTMessage {

    public SetPrefixMessage(BocoBoard b) {
        super(b, null, null);
    }

}
