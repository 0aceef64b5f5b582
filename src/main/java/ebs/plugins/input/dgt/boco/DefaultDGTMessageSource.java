/*
 * Keeps listeners in registration order and delivers each message to all of them synchronously, on
 * the caller's thread. Duplicates are allowed, so a listener added twice gets each message twice,
 * and remove drops one occurrence.
 */
package ebs.plugins.input.dgt.boco;

import ebs.plugins.input.dgt.message.DGTMessage;
import ebs.plugins.input.dgt.message.DGTMessageListener;

import java.util.ArrayList;
import java.util.List;

public class DefaultDGTMessageSource implements DGTMessageSource {

    private List<DGTMessageListener> listeners = new ArrayList<DGTMessageListener>();

    @Override
    public void addListener(DGTMessageListener listener) {
        this.listeners.add(listener);
    }

    @Override
    public void removeListener(DGTMessageListener listener) {
        this.listeners.remove(listener);
    }

    public void notify(DGTMessage message) {
        for (DGTMessageListener listener : this.listeners) {
            listener.notify(message);
        }
    }
}
