// Stand-in.
package org.bukkit.event;

/**
 * Unlike Bukkit's Event, this declares no abstract getHandlers method.
 */
public abstract class Event {
}
