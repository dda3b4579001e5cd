// Stand-in for the server's API: chat colour codes.
package org.bukkit;

public enum ChatColor
{
	YELLOW;

	@Override
	public String toString()
	{
		return "\u00a7e";
	}
}
