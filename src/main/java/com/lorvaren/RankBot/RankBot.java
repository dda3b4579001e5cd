/*
 * Runs a Bukkit plugin that promotes players between permission groups, either when they type a
 * configured secret phrase or once their recorded play time passes a configured hour count. On
 * enable it loads 30 phrase slots and 30 hour slots from the config, writes them back, loads
 * per-player minutes from playertime.db in the data folder, registers the join/quit listener and
 * looks up Vault's permission service. The static arrays and maps are shared with
 * RankBotPlayerListener, which reads the hour slots and updates the time maps. On disable the
 * minute totals are written back to playertime.db.
 */
package com.lorvaren.RankBot;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class RankBot extends JavaPlugin
{
	//config file settings
	public static String[] secretPhrase = new String[30];
	/**
	 * Slot i of the FromGroup and ToGroup arrays pairs with the phrase or hour threshold at the
	 * same index i.
	 */
	public static String[] spGroupFrom = new String[30];
	public static String[] spGroupTo = new String[30];	
	/**
	 * Threshold in hours; a value of 0 makes the listener skip that slot.
	 */
	public static int[] hoursPlayed = new int[30];
	public static String[] hoursPlayedGroupFrom = new String[30];
	public static String[] hoursPlayedGroupTo = new String[30];
	public static Permission permission = null;
	/**
	 * Lowercase player name to the millisecond clock value taken when that player joined.
	 */
	public static Map<String, Long> playerLogonDB = new HashMap<String, Long>();
	/**
	 * Lowercase player name to accumulated minutes played, kept across restarts through
	 * playertime.db.
	 */
	public static Map<String, Long> playerTimeDB = new HashMap<String, Long>();
	
	
	Logger log = Logger.getLogger("Minecraft");
	

			
	@Override
	public void onEnable() 
	{
		// Keys are suffixed 0 to 29, and a missing key gives an empty string or 0.
		for(int i = 0; i < 30; i++)
		{
			//copy config to arrays
			secretPhrase[i] = getConfig().getString("SecretPhrase.Phrase" + i, "");
			spGroupFrom[i] = getConfig().getString("SecretPhrase.FromGroup" + i, "");
			spGroupTo[i] = getConfig().getString("SecretPhrase.ToGroup" + i, "");						
			hoursPlayed[i] = getConfig().getInt("HoursPlayed.Hours" + i, 0);
			hoursPlayedGroupFrom[i] = getConfig().getString("HoursPlayed.FromGroup" + i, "");
			hoursPlayedGroupTo[i] = getConfig().getString("HoursPlayed.ToGroup" + i, "");	
			
			//read time
			String pluginFolder = this.getDataFolder().getAbsolutePath();
			// Any read or parse error lands in the empty catch, so a missing file simply leaves
			// playerTimeDB empty.
			File file = new File(pluginFolder + File.separator + "playertime.db");
			try 
			{
			    BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			    String l;
			    while((l = br.readLine()) != null)
			    {		    	
			        // The whole line is lowercased and split at the first comma only, so
			        // "Steve,125" gives the name "steve" and 125 minutes; lines without a comma
			        // are skipped.
			        l = l.toLowerCase();
			        String[] args = l.split("[,]", 2);
			        if(args.length != 2)
						continue;
			        // Spaces are stripped from the name so that padding around the comma does not
			        // create a separate key.
			        String p = args[0].replaceAll(" ", "");
			        long minutes = Long.parseLong(args[1]);
			        playerTimeDB.put(p, minutes);		    
			    }
			    br.close();			    
			} 
			catch(Exception e) 
			{}
		}

		//save config
		for(int i = 0; i < 30; i++)
		{
			// Writing every slot back makes the config file list all 30 keys of each kind,
			// including the defaults for any that were missing.
			getConfig().set("SecretPhrase.Phrase" + i, secretPhrase[i]);
			getConfig().set("SecretPhrase.FromGroup" + i, spGroupFrom[i]);
			getConfig().set("SecretPhrase.ToGroup" + i, spGroupTo[i]);
			getConfig().set("HoursPlayed.Hours" + i, hoursPlayed[i]);
			getConfig().set("HoursPlayed.FromGroup" + i, hoursPlayedGroupFrom[i]);
			getConfig().set("HoursPlayed.ToGroup" + i, hoursPlayedGroupTo[i]);
		}
		saveConfig();
		
	    PluginManager pm = getServer().getPluginManager();	    
	    pm.registerEvents(new RankBotPlayerListener(), this);
	    
	    //detect vault
	    if (getServer().getPluginManager().getPlugin("Vault") != null) 
	    {
	      // Without Vault, permission stays null, and both the promotion command and the join
	      // check skip promotion.
	      setupPermissions();
	    }
	}
 
	@Override
	public void onDisable() 
	{
		//save time
		String pluginFolder = this.getDataFolder().getAbsolutePath();
		File file = new File(pluginFolder + File.separator + "playertime.db");
		try 
		{
			// FileWriter truncates the file, so it ends up holding exactly the entries currently
			// in playerTimeDB.
			BufferedWriter bw = new BufferedWriter(new FileWriter(file));
			for(String p : playerTimeDB.keySet()) 
			{
				// Writes "name,minutes", the same form the loader in onEnable parses.
				bw.write(p.toLowerCase() + "," + playerTimeDB.get(p));
			    bw.newLine();
			}
			bw.flush();
			bw.close();
		} 
		catch (Exception e) 
		{
			log.info("[RankBot] File save error.");
		}
		
		log.info("[RankBot] has been disabled.");
	}
 
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) 
	{
		// Rejecting the console here keeps the later cast of sender to Player valid.
		if(!(sender instanceof Player))
		{ 
			sender.sendMessage("RankBot Commands cannot be run from the console.");
			return true;
		}
		
		//rb time
		if(cmd.getName().equalsIgnoreCase("rb"))
		{
			// Any /rb call other than "time" falls through and returns false.
			if(args.length >= 1 && args[0].equalsIgnoreCase("time"))
			{
				// The admin permission is checked first, so a sender who holds both permissions
				// gets the admin listing.
				if(sender.hasPermission("rankbot.admin"))
				{
					//list all players
					if(args.length <= 1)
					{
						for(String p : playerTimeDB.keySet())
						{
							// Integer division truncates the hours: 125 minutes shows as 2 hours.
							sender.sendMessage(p + ":  " + playerTimeDB.get(p) + " minutes (" + (playerTimeDB.get(p)/60) + " hours )");
						}
						
						return true;
					}
					
					//search parameter
					args[1] = args[1].toLowerCase();
					if(playerTimeDB.containsKey(args[1]))
					{
						long min = playerTimeDB.get(args[1]);
						sender.sendMessage("Time Played:  " + min + " minutes (" + (min/60) + " hours )");
					}
					else
					{
						sender.sendMessage("Player name not found.");
					}
				}
				else if(sender.hasPermission("rankbot.time"))
				{
					String playerName = sender.getName().toLowerCase();
					if(playerTimeDB.containsKey(playerName))
					{
						long min = playerTimeDB.get(playerName);
						sender.sendMessage("Your Time Played:  " + min + " minutes (" + (min/60) + " hours )");
					}
					else
					{
						// A player is only added to playerTimeDB when they quit, so during a first
						// session there is no entry yet.
						sender.sendMessage("Log off and back on, then redo the time command");
					}					
				}
				else
				{
					sender.sendMessage("You do not have permission to use the time command.");
				}
				
				return true;
			}//end rb time
		}
		
		
		//rankbot promotion
		if(cmd.getName().equalsIgnoreCase("rankbot"))
		{			
			if(args.length >= 1)
			{
				// The arguments are rejoined with single spaces, so "/rankbot open sesame" is
				// compared as "open sesame", ignoring case.
				String phrase = args[0];
				
				if(args.length > 1)
				{
					for(int n = 1; n < args.length; n++)
						phrase += " " + args[n];
				}
				
				//find phrase
				for(int i = 0; i < 30; i++)
				{					
					// Slots are scanned in order and the first matching phrase decides the groups.
					if(phrase.equalsIgnoreCase(secretPhrase[i]))					
					{
						//check to make sure in to group
						Player player = (Player) sender;
						if(permission == null)
						{
							sender.sendMessage(ChatColor.YELLOW + "Promotion needs Vault and a permissions plugin.");
							return true;
						}
						if(!permission.playerInGroup(player, spGroupFrom[i]))
						{
							sender.sendMessage(ChatColor.YELLOW + "You are the wrong rank to use that phrase");
							return true;
						}
						
						//assign new group
						permission.playerRemoveGroup(player, spGroupFrom[i]);
						permission.playerAddGroup(player, spGroupTo[i]);
						sender.sendMessage(ChatColor.YELLOW + "You have been promoted!");
						return true;
					}
				}
				
				sender.sendMessage(ChatColor.YELLOW + "That isn't the correct secret phrase!");
				return true;
			}	
		}
		
		// Returning false lets Bukkit show the command's usage text.
		return false; 
	}
	
	
    private boolean setupPermissions()
    {
        // Asks the Bukkit services manager for whichever plugin registered Vault's Permission
        // service.
        RegisteredServiceProvider<Permission> permissionProvider = getServer().getServicesManager().getRegistration(net.milkbowl.vault.permission.Permission.class);
        if (permissionProvider != null) {
            permission = permissionProvider.getProvider();
        }
        return (permission != null);
    }
}
