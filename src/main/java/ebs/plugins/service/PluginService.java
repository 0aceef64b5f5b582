package ebs.plugins.service;

import java.util.Iterator;

/**
 * Plugin here is a type variable, not the class ebs.plugins.Plugin.
 */
public interface PluginService<Plugin> {

    Iterator<Plugin> getPlugins();

    public void startPlugins();

    public void stopPlugins();
}
