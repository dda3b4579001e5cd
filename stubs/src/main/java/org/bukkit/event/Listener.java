// Stand-in for the server's API: a class with @EventHandler methods.
package org.bukkit.event;

public interface Listener
{
}
