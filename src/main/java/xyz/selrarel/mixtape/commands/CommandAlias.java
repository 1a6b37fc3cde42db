/*
 * Handles the two alias-creating commands, one instance per alias type. It checks that the sender
 * is a player with that type's permission, that both an alias and a target were given and that the
 * player's limit is not reached. It then stores the alias under the player's UUID, replacing any
 * earlier one with the same name.
 */
package xyz.selrarel.mixtape.commands;

import java.util.Arrays;

import org.apache.commons.lang.StringUtils;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import xyz.selrarel.mixtape.Database;
import xyz.selrarel.mixtape.Mixtape;
import xyz.selrarel.mixtape.MixtapeUtil;

public class CommandAlias implements CommandExecutor  {

    Mixtape plugin;
    Database.AliasType aliasType;

    public CommandAlias(Mixtape plugin, Database.AliasType aliasType) {
        this.plugin= plugin;
        this.aliasType = aliasType;
        // The chat executor binds to "alias" and the command executor to "/alias", which players
        // type as //alias.
        plugin.getCommand((aliasType == Database.AliasType.CHAT ? "" : "/") + "alias").setExecutor(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "This command is not supported in Console.");
            return true;
        }
        Player player = (Player) sender;
        boolean isChat = this.aliasType == Database.AliasType.CHAT;
        String aliasType = isChat ? "chat" : "command";
        if (!player.hasPermission(String.format("mixtape.alias.%s", aliasType))) {
            player.sendMessage(ChatColor.RED + String.format("You do not have permission to create %s aliases.", aliasType));
            return true;
        }
        // At least the alias name and one word of the target are required.
        if (args.length < 2) {
            player.sendMessage(ChatColor.RED + (isChat ? "/" : "//") + String.format("alias <alias> <%s>", aliasType));
            return true;
        }
        // The limit counts the player's aliases of both types together.
        if (MixtapeUtil.isLimited(player)) {
            player.sendMessage(ChatColor.RED + "You have hit your limit of allowed aliases. Delete one and try again.");
            return true;
        }

        // One leading slash is dropped, so "/home" and "home" name the same alias.
        String alias = MixtapeUtil.stripSlash(args[0]);
        // Every word after the alias becomes the target, joined by single spaces; "/alias hi hello
        // there" stores "hello there".
        String command = StringUtils.join(Arrays.copyOfRange(args, 1, args.length), " ");
        // 200 matches the size of the `to` column.
        if (command.length() > 200) {
            player.sendMessage(ChatColor.RED + "This alias is too large. Aliases are limited to 200 characters.");
            return true;
        }

        Mixtape.getDatabase().insert(player.getUniqueId().toString(), alias, command,
                isChat ? Database.AliasType.CHAT : Database.AliasType.COMMAND);

        player.sendMessage(ChatColor.GREEN + String.format("%s alias created.", StringUtils.capitalize(aliasType)));
        return true;
    }

}
