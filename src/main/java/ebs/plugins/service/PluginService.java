/*
 * Lists plugins of type P and starts or stops all of them as a group.
 */
package ebs.plugins.service;

import java.util.Iterator;

public interface PluginService<P> {

    Iterator<P> getPlugins();

    public void startPlugins();

    public void stopPlugins();
}
