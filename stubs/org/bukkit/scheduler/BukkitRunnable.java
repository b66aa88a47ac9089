// Stand-in for Bukkit's runnable task base.
package org.bukkit.scheduler;

public abstract class BukkitRunnable implements Runnable {
}
