/*
 * Callback that receives each board message delivered to it.
 */
package ebs.plugins.input.dgt.message;

public interface DGTMessageListener {
    
    void notify(DGTMessage msg);
}
