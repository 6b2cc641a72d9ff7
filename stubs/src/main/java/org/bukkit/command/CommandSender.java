// Stand-in for Bukkit's CommandSender: who typed a command.
package org.bukkit.command;

public interface CommandSender {
	boolean hasPermission(String permission);

	void sendMessage(String message);
}
