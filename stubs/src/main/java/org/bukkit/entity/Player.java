// Stand-in for the server's API: a player, who also sends commands.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public class Player extends CommandSender
{
	public Player(String name)
	{
		super(name);
	}
}
