/*
 * Returns the first site-local address found while walking the network interfaces, falling back to
 * the local host's address. It returns "unknown ip" when a lookup throws.
 */
package ebs.plugins.input.dgt;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Util {
    
    public static String getIpAddress() {
        try {
            // Resolved first, so an UnknownHostException ends the method before any interface is
            // scanned.
            InetAddress ip = InetAddress.getLocalHost();
            NetworkInterface iface = null;
            Enumeration ifaces = NetworkInterface.getNetworkInterfaces();
            while (ifaces.hasMoreElements()) {
                iface = (NetworkInterface) ifaces.nextElement();
                // Prints every interface visited to standard output.
                System.out.println("Interface:" + iface.getDisplayName());
                InetAddress ia = null;
                Enumeration ips = iface.getInetAddresses();
                while (ips.hasMoreElements()) {
                    ia = (InetAddress) ips.nextElement();
                    if (ia.isSiteLocalAddress()) {
                        return ia.getHostAddress();
                    }
                }
            }
            // Reached only when no interface has a site-local address.
            return ip.getHostAddress();
        } catch (SocketException ex) {
            java.util.logging.Logger.getLogger(PluginGUI.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnknownHostException ex) {
        }
        return "unknown ip";
    }
}
