// Stand-in for the server's API: whoever sends a command; the console is one.
package org.bukkit.command;

import java.util.HashSet;
import java.util.Set;

public class CommandSender
{
	private final String name;
	public final Set<String> permissions = new HashSet<String>();

	public CommandSender(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public boolean hasPermission(String node)
	{
		return permissions.contains(node);
	}

	// Printed on its own line, after the recipient's name.
	public void sendMessage(String message)
	{
		System.out.println(name + ": " + message);
	}
}
