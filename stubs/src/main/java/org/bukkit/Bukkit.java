// Stand-in for the Bukkit API, not the real one: static access to the running stand-in Server.
package org.bukkit;

import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {

    static Server server;

    public static PluginManager getPluginManager() {
        return server.getPluginManager();
    }

    public static CommandSender getConsoleSender() {
        return server.getConsoleSender();
    }

    public static boolean dispatchCommand(CommandSender sender, String line) {
        return server.dispatchCommand(sender, line);
    }

    /** The online player of that name, in any case. */
    public static Player getPlayerExact(String name) {
        return server.getPlayerExact(name);
    }

    /** The online player of that name, else the first whose name starts with it, in any case. */
    public static Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        return exact != null ? exact : server.online().filter(p -> p.getName().toLowerCase().startsWith(name.toLowerCase()))
                .findFirst().orElse(null);
    }

    public static Set<OfflinePlayer> getBannedPlayers() {
        return server.players.values().stream().filter(Player::isBanned).collect(Collectors.toSet());
    }
}
