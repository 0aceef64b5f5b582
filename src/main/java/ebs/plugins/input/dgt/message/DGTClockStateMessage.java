/*
 * Board message for clock-state key/value pairs, adding nothing to the base message.
 */
package ebs.plugins.input.dgt.message;

import ebs.plugins.input.dgt.boco.BocoBoard;

public class DGTClockStateMessage extends DGTMessage {

    public DGTClockStateMessage(BocoBoard board, String key, String value) {
        super(board, key, value);
    }

}
