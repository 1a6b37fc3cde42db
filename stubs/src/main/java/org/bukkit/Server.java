// Stand-in for a Minecraft server, not the real one: it loads the plug-ins in plugins/, reads
// players.yml, and turns each line typed on standard input into a player's chat or a console command.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private final File folder;
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    final Map<String, Player> players = new LinkedHashMap<>();

    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message) {
            print("", message);
        }

        public boolean hasPermission(String permission) {
            return true;
        }

        public String getName() {
            return "CONSOLE";
        }
    };

    /** Reads players.yml: per name, {@code permissions:} (a list) and {@code banned:}. */
    public Server(File folder, PrintStream out) throws Exception {
        this.folder = folder;
        this.out = out;
        // Each new Server replaces the one that Bukkit's static methods reach. Real Bukkit refuses
        // to set its server a second time, which start() here does once per test.
        Bukkit.server = this;
        File file = new File(folder, "players.yml");
        Map<String, Map<String, Object>> entries = file.exists() ? new Yaml().load(Files.readString(file.toPath())) : null;
        if (entries != null) {
            entries.forEach((name, entry) -> {
                Map<String, Object> values = entry == null ? Map.of() : entry;
                players.put(name, new Player(this, name, (List<String>) values.getOrDefault("permissions", List.of()),
                        Boolean.TRUE.equals(values.get("banned"))));
            });
        }
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), System.out);
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.load(new URLClassLoader(new URL[] { jar.toURI().toURL() }, Server.class.getClassLoader()));
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            server.handle(line);
        }
        server.pluginManager.plugins.values().forEach(JavaPlugin::onDisable);
    }

    /** Loads the plug-in whose plugin.yml the loader holds, registers it under its name, enables it. */
    public void load(ClassLoader loader) throws Exception {
        Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(folder, "plugins/" + name), loader, (Map<String, ?>) description.get("commands"));
        pluginManager.plugins.put(name, plugin);
        plugin.onEnable();
    }

    /** "Name: text" from an online player is that player's chat; any other line is a console command. */
    public void handle(String line) {
        int colon = line.indexOf(": ");
        Player player = colon > 0 ? getPlayerExact(line.substring(0, colon)) : null;
        if (player != null) {
            player.chat(line.substring(colon + 2));
            return;
        }
        ServerCommandEvent event = new ServerCommandEvent(line);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            dispatchCommand(console, line);
        }
    }

    public void print(String prefix, String message) {
        for (String line : message.replaceAll("\u00a7.", "").split("\n")) {
            out.println(prefix + line);
        }
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    CommandSender getConsoleSender() {
        return console;
    }

    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.split(" ");
        for (JavaPlugin plugin : pluginManager.plugins.values()) {
            // Only the names under commands: in plugin.yml match. Bukkit also registers each
            // command's listed aliases and a form prefixed with the plug-in name.
            PluginCommand command = plugin.getCommand(words[0].toLowerCase());
            if (command != null) {
                return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
            }
        }
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
        return false;
    }

    /** Players not banned are online. */
    Stream<Player> online() {
        return players.values().stream().filter(p -> !p.isBanned());
    }

    Player getPlayerExact(String name) {
        return online().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }
}
