/*
 * Registration contract for listeners that receive DGT messages from a source.
 */
package ebs.plugins.input.dgt.boco;

import ebs.plugins.input.dgt.message.DGTMessageListener;

public interface DGTMessageSource {

    public void addListener(DGTMessageListener listener);

    public void removeListener(DGTMessageListener listener);
}
