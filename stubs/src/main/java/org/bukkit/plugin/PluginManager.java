// Stand-in for the server's API: the plug-ins by name and the event handlers.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager
{
	public final Map<String, Object> plugins = new LinkedHashMap<String, Object>();
	private final Map<Method, Listener> handlers = new LinkedHashMap<Method, Listener>();

	public void registerEvents(Listener listener, JavaPlugin plugin)
	{
		for(Method m : listener.getClass().getMethods())
		{
			if(m.isAnnotationPresent(EventHandler.class))
				handlers.put(m, listener);
		}
	}

	public Object getPlugin(String name)
	{
		return plugins.get(name);
	}

	// Calls each handler whose parameter takes this event.
	public void callEvent(Object event) throws Exception
	{
		for(Map.Entry<Method, Listener> h : handlers.entrySet())
		{
			if(h.getKey().getParameterTypes()[0].isInstance(event))
				h.getKey().invoke(h.getValue(), event);
		}
	}
}
