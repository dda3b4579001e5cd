// Stand-in for the server's API: a plug-in's main class, and its loading from plugin.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.Yaml;

public class JavaPlugin
{
	private Server server;
	private File dataFolder;
	private Map<String, Map<String, Object>> commands;
	private FileConfiguration config;

	// Reads plugin.yml through the loader, creates its main class and enables it.
	@SuppressWarnings("unchecked")
	public static JavaPlugin load(Server server, ClassLoader loader, File pluginsFolder) throws Exception
	{
		Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		String name = (String) description.get("name");
		plugin.server = server;
		plugin.dataFolder = new File(pluginsFolder, name);
		plugin.commands = (Map<String, Map<String, Object>>) description.get("commands");
		server.getPluginManager().plugins.put(name, plugin);
		plugin.onEnable();
		return plugin;
	}

	// Runs a command that plugin.yml declares, whatever its case; false from onCommand shows its usage.
	public boolean runCommand(CommandSender sender, String label, String[] args)
	{
		for(String name : commands.keySet())
		{
			if(name.equalsIgnoreCase(label))
			{
				if(!onCommand(sender, new Command(name), label, args))
					sender.sendMessage(String.valueOf(commands.get(name).get("usage")).replace("<command>", label));
				return true;
			}
		}
		return false;
	}

	public FileConfiguration getConfig()
	{
		// Only the file in the data folder is read, whereas Bukkit's getConfig also takes defaults
		// from the config.yml packed in the plug-in's jar.
		if(config == null)
			config = new FileConfiguration(new File(dataFolder, "config.yml"));
		return config;
	}

	public void saveConfig()
	{
		try
		{
			getConfig().save();
		}
		catch(IOException e)
		{
			System.out.println("Could not save config.yml: " + e);
		}
	}

	public File getDataFolder()
	{
		return dataFolder;
	}

	public Server getServer()
	{
		return server;
	}

	public void onEnable()
	{
	}

	public void onDisable()
	{
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
	{
		return false;
	}
}
