// Stand-in for Vault's permission API and a permissions plug-in: each player's groups, in memory.
package net.milkbowl.vault.permission;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.bukkit.entity.Player;

public class Permission
{
	private final Map<String, Set<String>> groups = new HashMap<String, Set<String>>();

	// A player seen for the first time is in group default.
	public Set<String> getGroups(String name)
	{
		Set<String> g = groups.get(name);
		if(g == null)
		{
			g = new TreeSet<String>();
			g.add("default");
			groups.put(name, g);
		}
		return g;
	}

	public boolean playerInGroup(Player player, String group)
	{
		return getGroups(player.getName()).contains(group);
	}

	public boolean playerAddGroup(Player player, String group)
	{
		return getGroups(player.getName()).add(group);
	}

	public boolean playerRemoveGroup(Player player, String group)
	{
		return getGroups(player.getName()).remove(group);
	}
}
