// Stand-in for the game server with Vault: loads the jars in plugins/ and runs typed lines as joins, quits and commands.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class Server
{
	private final File folder;
	private final PluginManager pluginManager = new PluginManager();
	private final Permission permission = new Permission();
	private final Map<String, Player> players = new HashMap<String, Player>();
	private final CommandSender console = new CommandSender("CONSOLE");

	public Server(File folder)
	{
		this.folder = folder;
		// The in-memory permissions stand in for Vault too.
		pluginManager.plugins.put("Vault", permission);
	}

	// Usage: run in the folder that holds plugins/, then type lines; stop or the end of input ends it.
	public static void main(String[] args) throws Exception
	{
		Server server = new Server(new File("."));
		File[] jars = new File("plugins").listFiles();
		for(int i = 0; jars != null && i < jars.length; i++)
		{
			if(jars[i].getName().endsWith(".jar"))
				server.load(new URLClassLoader(new URL[] { jars[i].toURI().toURL() }, Server.class.getClassLoader()));
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while((line = in.readLine()) != null && !line.trim().equals("stop"))
			server.runLine(line);
		server.stop();
	}

	public JavaPlugin load(ClassLoader loader) throws Exception
	{
		return JavaPlugin.load(this, loader, new File(folder, "plugins"));
	}

	public PluginManager getPluginManager()
	{
		return pluginManager;
	}

	// The server keeps the service registrations itself.
	public Server getServicesManager()
	{
		return this;
	}

	/**
	 * Any service class that the in-memory Permission is an instance of gets it, with nothing
	 * registered, whereas Bukkit's ServicesManager returns only registered providers.
	 */
	public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service)
	{
		return service.isInstance(permission) ? new RegisteredServiceProvider<T>(service.cast(permission)) : null;
	}

	/**
	 * Any name gets a player here, created on first use, whereas Bukkit's Server.getPlayer gives
	 * null for a player who is not online.
	 */
	private Player getPlayer(String name)
	{
		if(!players.containsKey(name))
			players.put(name, new Player(name));
		return players.get(name);
	}

	// join NAME, quit NAME, [NAME] /command args, group NAME GROUP, groups NAME, perm NAME NODE
	public void runLine(String line)
	{
		String[] w = line.trim().split(" +");
		try
		{
			if(w[0].startsWith("/"))
				dispatch(console, line.trim().substring(1));
			else if(w.length > 1 && w[1].startsWith("/"))
				dispatch(getPlayer(w[0]), line.substring(line.indexOf('/') + 1));
			else if(w[0].equals("join"))
				pluginManager.callEvent(new PlayerJoinEvent(getPlayer(w[1])));
			else if(w[0].equals("quit"))
				pluginManager.callEvent(new PlayerQuitEvent(getPlayer(w[1])));
			else if(w[0].equals("group"))
				permission.getGroups(w[1]).add(w[2]);
			else if(w[0].equals("groups"))
				System.out.println(w[1] + ": " + permission.getGroups(w[1]));
			else if(w[0].equals("perm"))
				getPlayer(w[1]).permissions.add(w[2]);
			else if(!w[0].isEmpty())
				console.sendMessage("Unknown line.");
		}
		catch(Exception e)
		{
			System.out.println("Error in '" + line + "': " + e);
		}
	}

	private void dispatch(CommandSender sender, String command)
	{
		String[] words = command.trim().split(" +");
		for(Object p : pluginManager.plugins.values())
		{
			if(p instanceof JavaPlugin && ((JavaPlugin) p).runCommand(sender, words[0], Arrays.copyOfRange(words, 1, words.length)))
				return;
		}
		sender.sendMessage("Unknown command.");
	}

	public void stop()
	{
		for(Object p : pluginManager.plugins.values())
		{
			if(p instanceof JavaPlugin)
				((JavaPlugin) p).onDisable();
		}
	}
}
