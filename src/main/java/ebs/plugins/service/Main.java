package ebs.plugins.service;

import ebs.plugins.Plugin;

public class Main {

  /**
   * Loads every plugin found in the plugins directory, starts them all, then stops them all.
   */
  public static void main(String[] args) {
      PluginService<Plugin> pluginService = PluginServiceFactory
              .createPluginService(Plugin.class, "plugins");             //directory holens een jar file met alle plugin kjassen
    pluginService.startPlugins();
    pluginService.stopPlugins();
  }
}
