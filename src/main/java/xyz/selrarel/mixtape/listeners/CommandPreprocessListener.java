/*
 * Expands command aliases before Bukkit runs the typed command. Both event handlers split the
 * input into a base word and its arguments, then handleEvent looks for a match: first among
 * server-wide aliases in the plugin config, then among the player's command and chat aliases from
 * the database. A true result cancels the original event. resolve fills the template's
 * angle-bracket placeholders from the arguments, and usage builds the help line shown when there
 * are too few of them. A static per-player counter limits how deeply one alias can expand into
 * another.
 */
package xyz.selrarel.mixtape.listeners;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.server.ServerCommandEvent;

import xyz.selrarel.mixtape.Alias;
import xyz.selrarel.mixtape.Database;
import xyz.selrarel.mixtape.Mixtape;
import xyz.selrarel.mixtape.MixtapeUtil;

public class CommandPreprocessListener implements Listener {
	
	/**
	 * Sentinel that resolve returns when a template has more placeholders than arguments. Callers
	 * compare against it instead of dispatching.
	 */
	private final String		ERROR	= "Mixtape/Error";
	/**
	 * Matches one placeholder such as <player>, capturing everything up to the next closing
	 * bracket.
	 */
	private final Pattern		PATTERN	= Pattern.compile("<([^>]+)>");
	/**
	 * Nesting depth, keyed by player UUID string. It is static, so every listener instance shares
	 * it. It is reset to 0 whenever a player's handling finishes.
	 */
	private static Map<String, Integer> loops = new HashMap<String, Integer>();
	
	Mixtape plugin;
	
	public CommandPreprocessListener( Mixtape plugin ) {
		
		this.plugin = plugin;
		// Register event
		plugin.getServer().getPluginManager().registerEvents( this, plugin );
		
	}

	@EventHandler( priority = EventPriority.HIGH, ignoreCancelled = true )
	public void onServerCommandPreprocess( ServerCommandEvent event ) {
		
		String command = event.getCommand();
		// Console input may arrive with or without a leading slash, so the slash is dropped only
		// when present.
		if (command.startsWith( "/" )) {
			command = command.substring( 1 );
		}
		
		String base = command.split( " " )[0];
		
		// A command that is only the base word gets no arguments. Otherwise everything after the
		// base and one space is split on spaces, so "give Bob 5" gives base "give" and args
		// ["Bob", "5"].
		String[] args = command.trim().length() == base.trim().length() ? new String[] {} : command.substring( base.length() + 1 ).split( " " );
		
        event.setCancelled(handleEvent(Bukkit.getConsoleSender(), base, args));
		
	}
	
	@EventHandler( priority = EventPriority.HIGH, ignoreCancelled = true )
	public void onPlayerCommandPreprocess( PlayerCommandPreprocessEvent event ) {
		
		// Retrieve and sanitise the command
		String command = event.getMessage().substring( 1 );
		// Parse command bases and arguments
		String base = command.split( " " )[0];
		// Same split as for console input, applied after the leading slash is cut from the chat
		// message.
		String[] args = command.trim().length() == base.trim().length() ? new String[] {} : command.substring( base.length() + 1 ).split( " " );
		
		event.setCancelled(handleEvent(event.getPlayer(), base, args));
		
	}

    private boolean handleEvent(CommandSender sender, String base, String[] args) {
		// Check if server-wide aliases are enabled
		if (Mixtape.getGlobal()) {
			// Retrieve a list of server-wide aliases
			List<?> configs = plugin.getConfig().getList("aliases", new ArrayList<Object>());
			// Each entry is read as a map with "alias" and "command" keys. The first entry whose
			// alias equals the base, ignoring case, wins and ends handling.
			for (Object c : configs) {
                @SuppressWarnings("unchecked")
				LinkedHashMap<String, String> config = (LinkedHashMap) c;
				String configBase = MixtapeUtil.stripSlash(config.get("alias"));
				if (configBase.equalsIgnoreCase(base)) {
					String configCommand = MixtapeUtil.stripSlash(config.get("command"));
					String resolved = resolve(configCommand, args);
					if (!ERROR.equalsIgnoreCase(resolved)) {
						// Server-wide aliases are dispatched directly as the sender and never
						// touch the nesting counter.
						Bukkit.dispatchCommand(sender, resolved);
					} else {
						sender.sendMessage(ChatColor.RED + usage(base, configCommand));
					}
					return true;
				}
			}
		}

        // Personal aliases apply only to players. The counter rises on each pass. Because
        // player.chat can bring the expanded command back through this listener, a chain of
        // aliases keeps raising it until it exceeds Mixtape.getLoops().
        if (sender instanceof Player) {
            Player player = (Player) sender;
            // Check for deeply nested aliases
            if (!increment(player.getUniqueId().toString())) {
                player.sendMessage(ChatColor.RED + "You went too deep! What is this, Inception?");
                loops.put(player.getUniqueId().toString(), 0);
                return true;
            }
            // Retrieve a list of command aliases
            List<Alias> commands = Mixtape.getDatabase().getAliases(player.getUniqueId().toString(), Database.AliasType.COMMAND);
            for (Alias alias : commands) {
                if (alias.getFrom().equalsIgnoreCase(base)) {
                    String resolved = resolve(alias.getTo(), args);
                    if (!ERROR.equalsIgnoreCase(resolved)) {
                        // A command alias needs a leading slash so that player.chat runs it as a
                        // command.
                        resolved = resolved.startsWith("/") ? resolved : "/" + resolved;
                        player.chat(resolved);
                    } else {
                        player.sendMessage(ChatColor.RED + usage(base, alias.getTo()));
                    }
                    loops.put(player.getUniqueId().toString(), 0);
                    return true;
                }
            }
            // Retrieve a list of chat aliases
            List<Alias> chats = Mixtape.getDatabase().getAliases(player.getUniqueId().toString(), Database.AliasType.CHAT);
            for (Alias alias : chats) {
                if (alias.getFrom().equalsIgnoreCase(base)) {
                    String resolved = resolve(alias.getTo(), args);
                    if (!ERROR.equalsIgnoreCase(resolved)) {
                        // Chat alias text that begins with "/" gets a "." prefix, so it is sent as
                        // chat rather than run as a command.
                        resolved = resolved.startsWith("/") ? "." + resolved : resolved;
                        player.chat(resolved);
                    } else {
                        player.sendMessage(ChatColor.RED + usage(base, alias.getTo()));
                    }
                    loops.put(player.getUniqueId().toString(), 0);
                    return true;
                }
            }
            // No alias matched, so the chain ends and the counter is cleared. Returning false lets
            // the original command run.
            loops.put(player.getUniqueId().toString(), 0);
        }
		return false;
	}
	
	private String usage( String base, String template ) {
		
		// Lists the placeholders in template order: base "go" with template "tp <player> <x>"
		// gives "/go <player> <x>".
		StringBuilder usage = new StringBuilder( "/" + base );
		Matcher matcher = PATTERN.matcher( template );
		while (matcher.find()) {
			usage.append( " " ).append( matcher.group( 0 ) );
		}
		return usage.toString();
		
	}
	
	/**
	 * Parts beyond the placeholders are appended after a space. "tp <player>" with ["Bob", "10"]
	 * gives "tp Bob 10", while "tp <player> <x>" with ["Bob"] gives ERROR.
	 */
	private String resolve( String template, String... parts ) {
		
		// Retrieve all wild cards in the template
		Matcher matcher = PATTERN.matcher( template );
		int idx = 0;
		try {
			while (matcher.find()) {
				// The matcher scans the original template, while replaceFirst replaces the
				// earliest remaining copy in the updated text. Quoting keeps regex characters
				// literal. Running out of parts throws, which yields ERROR.
				template = template.replaceFirst( Pattern.quote( matcher.group( 0 ) ), Matcher.quoteReplacement( parts[idx] ) );
				idx++;
			}
		} catch (Exception ex) {
			return ERROR;
		}
		
		// Re-assemble the template
		return template.trim() + " "
				+ StringUtils.join( Arrays.copyOfRange( parts, idx, parts.length ), " " );
		
	}
	
	private static boolean increment(String uuid) {
		Integer counter = loops.get(uuid);
		// A missing entry starts at 1. With a limit of 3, the fourth nested pass reaches 4 and
		// returns false.
		counter = counter == null ? 1 : ++counter;
				loops.put(uuid, counter);
		return counter <= Mixtape.getLoops();
	}
	
}
