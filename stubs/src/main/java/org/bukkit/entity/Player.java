// Stand-in for the Bukkit API, not the real one: a player of players.yml, with an offline-mode UUID.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.permissions.PermissionAttachmentInfo;

public class Player implements OfflinePlayer, CommandSender {

    private final Server server;
    private final String name;
    private final List<String> permissions;
    private final boolean banned;

    public Player(Server server, String name, List<String> permissions, boolean banned) {
        this.server = server;
        this.name = name;
        this.permissions = permissions;
        this.banned = banned;
    }

    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public String getName() {
        return name;
    }

    public boolean isBanned() {
        return banned;
    }

    /**
     * Only exact names from players.yml count. Bukkit also grants permissions by their declared
     * defaults and by parent permissions.
     */
    public boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }

    public Set<PermissionAttachmentInfo> getEffectivePermissions() {
        return permissions.stream().map(PermissionAttachmentInfo::new).collect(Collectors.toSet());
    }

    public void sendMessage(String message) {
        server.print("[to " + name + "] ", message);
    }

    /** Text starting with "/" is a command: the preprocess event first, then, unless cancelled, the command. */
    public void chat(String text) {
        if (!text.startsWith("/")) {
            server.print("", "<" + name + "> " + text);
            return;
        }
        server.print("", name + " issued server command: " + text);
        PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(this, text);
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            // Runs the typed text. Bukkit runs event.getMessage(), which handlers may rewrite, and
            // this event has no setMessage.
            server.dispatchCommand(this, text.substring(1));
        }
    }
}
