/*
 * Tracks play time and applies the hour-based promotions. On join it records the logon time and,
 * if the player already has stored minutes, promotes them through the first hour slot whose
 * threshold they exceed and whose FromGroup they are in. On quit it adds the whole minutes of that
 * session to the stored total.
 */
package com.lorvaren.RankBot;

import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class RankBotPlayerListener implements Listener
{
	Logger log = Logger.getLogger("Minecraft");
		
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event)
	{
		Player player = event.getPlayer();
		String playerName = player.getName().toLowerCase();
		// The logon time is recorded before the lookup, so a player's first session is also timed.
		RankBot.playerLogonDB.put(playerName, System.currentTimeMillis());
		long min = 0;
		if(RankBot.playerTimeDB.containsKey(playerName))
		{
			min = RankBot.playerTimeDB.get(playerName);
		}
		else
		{
			// A player with no stored minutes, such as one joining for the first time, gets no
			// promotion check.
			return;
		}
		
		//check player time
		for(int i = 0; i < 30; i++)
		{
			// The comparison is strict: a 10-hour slot needs more than 600 minutes, so 601 minutes
			// qualifies.
			if(RankBot.hoursPlayed[i] != 0 && min > (RankBot.hoursPlayed[i] * 60))
			{			
				//check to make sure in to group
				if(RankBot.permission != null && RankBot.permission.playerInGroup(player, RankBot.hoursPlayedGroupFrom[i]))
				{
					//assign new group
					RankBot.permission.playerRemoveGroup(player, RankBot.hoursPlayedGroupFrom[i]);
					RankBot.permission.playerAddGroup(player, RankBot.hoursPlayedGroupTo[i]);
					player.sendMessage(ChatColor.YELLOW + "You have been promoted!");
					//reset timer
					long newMinutes = min - (RankBot.hoursPlayed[i] * 60);
					if(newMinutes < 0)
						newMinutes = 0;
					RankBot.playerTimeDB.put(playerName, newMinutes);
					return;
				}
				
				
			}
		}
	}
	
	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent event)
	{
		Player player = event.getPlayer();
		String playerName = player.getName().toLowerCase();
		try
		{
			if(RankBot.playerLogonDB.containsKey(playerName))
			{
				long logonTime = RankBot.playerLogonDB.get(playerName);
				
				long playTime = System.currentTimeMillis() - logonTime;
				
				long pastPlayTime = 0;
				if(RankBot.playerTimeDB.containsKey(playerName))
				{
					pastPlayTime = RankBot.playerTimeDB.get(playerName);
				}
				// toMinutes truncates, so a session of 2 minutes 59 seconds adds 2 minutes and the
				// seconds are lost.
				long min = TimeUnit.MILLISECONDS.toMinutes(playTime) + pastPlayTime;
				RankBot.playerTimeDB.put(playerName, min);
			}
			else
			{
				// Even without a logon record, the player gets an entry of 0 minutes.
				RankBot.playerTimeDB.putIfAbsent(playerName, 0L);
			}
		}
		catch(Exception e)
		{
			log.info("[RankBot] Player Quit Exception.");
		}
		
	}

	
}
