/*
 * Handles /mixtape, which lists its subcommands when given none and otherwise dispatches on the
 * first argument. list and delete work only for players and act on the sender's own aliases,
 * except that list can show another online player's aliases with mixtape.list.other. reload and
 * purge need alias.admin but do not require a player. Unknown subcommands get no reply.
 */
package xyz.selrarel.mixtape.commands;

import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import xyz.selrarel.mixtape.Alias;
import xyz.selrarel.mixtape.Mixtape;

public class CommandMixtape implements CommandExecutor {

    Mixtape plugin;

    public CommandMixtape(Mixtape plugin) {
        this.plugin = plugin;
        plugin.getCommand("mixtape").setExecutor(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String base, String[] args) {
        // This permission gates only the admin subcommands and their help lines; list and delete
        // do not check it.
        boolean hasAdmin = sender.hasPermission("alias.admin");
        if (args.length == 0) {
            sender.sendMessage(ChatColor.GOLD + "===== Mixtape =====");
            sender.sendMessage(ChatColor.YELLOW + "/mixtape reload");
            sender.sendMessage(ChatColor.YELLOW + "/mixtape list" + (hasAdmin ? " [<player>]" : ""));
            sender.sendMessage(ChatColor.YELLOW + "/mixtape delete <alias>");
            if (hasAdmin) {
                sender.sendMessage(ChatColor.YELLOW + "/mixtape purge [<player>]");
            }
        } else {
            if ("list".equalsIgnoreCase(args[0])) {
                if (sender instanceof Player) {
                    // A second argument is taken as a player name, and any further arguments are
                    // ignored.
                    list(sender, args.length == 2 ? args[1] : null);
                } else {
                    sender.sendMessage(ChatColor.RED + "Console can only use global aliases defined in the config.");
                }
            } else if ("delete".equalsIgnoreCase(args[0])) {
                if (sender instanceof Player) {
                    // Without an alias name, delete does nothing and sends no message.
                    if (args.length > 1) {
                        delete(sender, args[1]);
                    }
                } else {
                    sender.sendMessage(ChatColor.RED + "Console can only use global aliases defined in the config.");
                }
            }
            // This is checked separately from the branches above, but since args[0] can match only
            // one name, at most one subcommand runs.
            if (hasAdmin) {
                if ("reload".equalsIgnoreCase(args[0])) {
                    plugin.reloadConfig();
                    sender.sendMessage(ChatColor.GREEN + "Mixtape Reloaded.");
                } else if ("purge".equalsIgnoreCase(args[0])) {
                    if (args.length > 1) {
                        // Only an online player with this exact name can be purged this way.
                        Player player = Bukkit.getPlayerExact(args[1]);
                        if (player != null) {
                            Mixtape.getDatabase().purge(player.getUniqueId().toString());
                            sender.sendMessage(ChatColor.GREEN + "Purged all of " + player.getName() + "'s aliases.");
                        } else {
                            sender.sendMessage(ChatColor.RED + "No player found.");
                        }
                    } else {
                        // With no name, purge instead removes the aliases of every banned player,
                        // whether online or not.
                        for (OfflinePlayer offline : Bukkit.getBannedPlayers()) {
                            Mixtape.getDatabase().purge(offline.getUniqueId().toString());
                        }
                        sender.sendMessage(ChatColor.GREEN + "Purged all banned players' aliases.");
                    }
                }
            }
        }
        return true;
    }

    /**
     * Shows a table with the type, alias and target of each alias stored for an online player.
     * With no name, or without mixtape.list.other, the sender's own name is used, so a request for
     * someone else then lists the sender's aliases.
     */
    private void list(CommandSender sender, String username) {
        if (username == null || !sender.hasPermission("mixtape.list.other")) {
            username = sender.getName();
        }

        Player player = Bukkit.getPlayer(username);
        if (player != null) {
            StringBuilder message = new StringBuilder();
            // The whole table is built as one newline-separated string and sent in a single
            // message.
            message.append(ChatColor.GOLD).append("|").append(ChatColor.YELLOW);
            message.append(" Aliases for ").append(username).append(" ");
            message.append(ChatColor.GOLD).append("|").append(ChatColor.YELLOW);

            message.append("\n");
            message.append(ChatColor.GOLD).append("|").append(ChatColor.YELLOW);
            message.append(" Type ");
            message.append(ChatColor.GOLD).append("|").append(ChatColor.YELLOW);
            message.append(" Alias ");
            message.append(ChatColor.GOLD).append("|").append(ChatColor.YELLOW);
            message.append(" Command ");
            message.append(ChatColor.GOLD).append("|").append(ChatColor.YELLOW);

            // The lookup uses the found player's UUID, while the header shows the name as it was
            // typed.
            List<Alias> aliases = Mixtape.getDatabase().getAliases(player.getUniqueId().toString());
            for (Alias alias : aliases) {
                message.append("\n");
                message.append(ChatColor.GOLD).append("| ").append(ChatColor.YELLOW);
                message.append(alias.getType().name());
                message.append(ChatColor.GOLD).append(" | ").append(ChatColor.YELLOW);
                message.append(alias.getFrom());
                message.append(ChatColor.GOLD).append(" | ").append(ChatColor.YELLOW);
                message.append(alias.getTo());
                message.append(ChatColor.GOLD).append(" |").append(ChatColor.YELLOW);
            }
            sender.sendMessage(message.toString());
        } else {
            // Offline players are not looked up, since the UUID comes from the online Player.
            sender.sendMessage(ChatColor.RED + "No aliases found for " + username + ". Are they online?");
        }
    }

    /**
     * Removes the sender's alias named `from`; the cast holds because onCommand calls this only
     * for players. exists lowercases the name, so "Home" deletes the alias stored as "home".
     */
    private void delete(CommandSender sender, String from) {
        Player player = (Player)sender;
        int id = Mixtape.getDatabase().exists(player.getUniqueId().toString(), from);
        if (id > 0) {
            Mixtape.getDatabase().delete(id);
            player.sendMessage(ChatColor.RED + "Deleted alias for '" + from + "'");
        } else {
            player.sendMessage(ChatColor.RED + "No alias found for '" + from + "'");
        }
    }

}
