/*
 * Receives boco clients to add to or remove from a listing.
 */
package ebs.plugins.input.dgt.gui;

import ebs.plugins.input.dgt.boco.BocoClient;

public interface ClientList {

    void addClient(BocoClient client);

    void removeClient(BocoClient client);
}
