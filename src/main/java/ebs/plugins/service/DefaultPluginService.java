/*
 * Finds plugins of type P through java.util.ServiceLoader and starts or stops them in the order
 * the loader yields them. ServiceLoader caches the providers it creates, so stopPlugins reaches
 * the same instances that startPlugins started. An exception from a plugin's start or stop, or a
 * ServiceConfigurationError from the iterator, ends the loop and leaves the remaining plugins
 * untouched.
 */
package ebs.plugins.service;

import java.util.Iterator;
import java.util.ServiceLoader;
import java.util.logging.Logger;

public class DefaultPluginService<P extends ebs.plugins.Plugin> implements PluginService<P> {

    private ServiceLoader<P> serviceLoader;
    private Logger logger = Logger.getLogger(getClass().getName());

    public DefaultPluginService(Class<P> _class) {
        serviceLoader = ServiceLoader.load(_class);
    }

    public Iterator<P> getPlugins() {
        return serviceLoader.iterator();
    }

    public void startPlugins() {
        Iterator<P> iterator = getPlugins();
        while (iterator.hasNext()) {
            P plugin = iterator.next();
            logger.info("Starting plugin " + plugin.getName());
            plugin.start();
        }
    }

    public void stopPlugins() {
        Iterator<P> iterator = getPlugins();
        while (iterator.hasNext()) {
            P plugin = iterator.next();
            logger.info("Stopping plugin " + plugin.getName());
            plugin.stop();
        }
    }
}
