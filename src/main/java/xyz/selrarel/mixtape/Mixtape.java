/*
 * Plugin entry point that loads the config, opens the alias database and registers the commands
 * and listener when the server enables it. Settings and the database live in static fields, so
 * other classes read them through the static getters once onEnable has run. reloadConfig refreshes
 * the loop count and alias limit and re-checks the config's global aliases, switching them off
 * when any entry is malformed.
 */
package xyz.selrarel.mixtape;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

import xyz.selrarel.mixtape.commands.CommandAlias;
import xyz.selrarel.mixtape.commands.CommandMixtape;
import xyz.selrarel.mixtape.listeners.CommandPreprocessListener;

public final class Mixtape extends JavaPlugin {

    private Logger log = Logger.getLogger("Minecraft");
    private static Mixtape instance;
    private static FileConfiguration config;

    private static Database database;

    private static int loops, limit;
    private static boolean global;

    /**
     * The database must exist before the commands and listener are built, since they reach it
     * through getDatabase.
     */
    @Override
    public void onEnable() {
        instance = this;
        saveDefaultConfig();
        // Calls the override below, which also sets loops, limit and global.
        reloadConfig();

        database = new Database(this);

        // Commands
        new CommandMixtape(this);
        // Two executors are registered, one per alias type, each bound to its own command name.
        new CommandAlias(this, Database.AliasType.CHAT);
        new CommandAlias(this, Database.AliasType.COMMAND);

        // Listeners
        new CommandPreprocessListener(this);
    }

    @Override
    public void onDisable() {
    }

    @Override
    public void reloadConfig() {
        super.reloadConfig();
        config = Bukkit.getPluginManager().getPlugin("Mixtape").getConfig();
        loops = config.getInt("loop", 5);
        // -1, the default, means no limit in MixtapeUtil.isLimited.
        limit = config.getInt("limit", -1);
        validate();
    }

    public void log(String message) {
        log.info("[Mixtape]: " + message);
    }

    public static Mixtape getInstance() {
        return instance;
    }

    public static Database getDatabase() {
        return database;
    }

    public static boolean getGlobal() {
        return global;
    }

    public static void setGlobal(boolean bool) {
        global = bool;
    }

    public static int getLoops() {
        return loops;
    }

    public static int getLimit() {
        return limit;
    }

    /**
     * Each entry of the config's "aliases" list must be a LinkedHashMap with "alias" and "command"
     * keys. If the list is missing, getList returns null and size() throws, so the outer catch
     * reports the whole config. An entry of another type fails the cast and is reported by its
     * 1-based number. Global aliases stay on only when no error is found.
     */
    private void validate() {
        List<String> errors = new ArrayList<>();
        try {
            List<?> aliases = getConfig().getList("aliases");
            for (int i = 0; i < aliases.size(); i++) {
                try {
                    LinkedHashMap<String, String> alias = (LinkedHashMap<String, String>) aliases.get(i);
                    if (!alias.containsKey("alias")) {
                        errors.add("Could not load alias #" + (i + 1) + "'s alias");
                    }
                    if (!alias.containsKey("command")) {
                        errors.add("Could not load alias #" + (i + 1) + "'s command");
                    }
                } catch (Exception ex) {
                    errors.add("Could not load alias #" + (i + 1));
                }
            }
        } catch (Exception ex) {
            errors.add("Could not load config. Is it up-to-date?");
        }
        for (String message : errors) {
            log(message);
        }
        if (errors.size() > 0) {
            log("Disabling global aliases...");
        }
        setGlobal(errors.size() == 0);
    }

}
