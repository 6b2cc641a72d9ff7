// Stand-in for CraftBukkit's start: java org.bukkit.craftbukkit.Main [WorldGuard] [Residence], then console lines until "stop".
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.bukkit.craftbukkit.v1_7_R4.CraftServer;

public class Main {
	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%6$s%n");
		// CraftBukkit's Main parses its arguments as server options, but this stub passes them
		// straight to CraftServer.
		CraftServer server = new CraftServer(args);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
			try {
				server.dispatch(line);
			} catch (Exception e) {
				System.out.println("Error: " + e);
			}
		}
		server.stop();
	}
}
