/*
 * Runs Mixtape end to end on the stub Server: config() may write plugins/Mixtape/config.yml,
 * start() builds a server on the fresh temp folder and loads the plug-in, and type() feeds lines
 * in and returns what was printed. The server's PrintStream and a handler on the "Minecraft"
 * logger both write to the one static OUT buffer. start() drops the aliases table in a local
 * MariaDB database, which must be running. Calling config() before start() makes the plug-in
 * enable with the edited file.
 */
package xyz.selrarel.mixtape;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test starts the stand-in server on a new folder with players.yml below and a freshly
 * created `aliases` table (MariaDB as the README prepares it), then types lines as its users do.
 */
class MixtapeTest {

    /**
     * Read by the Server constructor. Alice may create both kinds of alias. Bob holds admin,
     * other-list and both limit grants, but not command aliases. Carl's empty entry gives no
     * permissions. Eve is banned, so she is offline and the only banned player.
     */
    private static final String PLAYERS = "Alice: {permissions: [mixtape.alias.chat, mixtape.alias.command]}\n"
            + "Bob: {permissions: [alias.admin, mixtape.list.other, mixtape.alias.chat, mixtape.limit.1, mixtape.limit.2]}\n"
            + "Carl:\nEve: {banned: true}\n";
    /**
     * Reset by start() and after every type() call, so each assertion sees only the output of its
     * own lines.
     */
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    // Held, so that the logger that Mixtape logs to keeps the handler below.
    private static final Logger LOG = Logger.getLogger("Minecraft");

    @TempDir
    File folder;
    private Server server;

    @BeforeAll
    static void captureLog() {
        // Added once for the whole class and never removed. Each record becomes its message and a
        // newline, with no level or logger name.
        LOG.addHandler(new Handler() {
            public void publish(LogRecord record) {
                OUT.writeBytes((record.getMessage() + "\n").getBytes(UTF_8));
            }

            public void flush() {
            }

            public void close() {
            }
        });
    }

    private void start() throws Exception {
        Files.writeString(folder.toPath().resolve("players.yml"), PLAYERS);
        try (Connection connection = DriverManager.getConnection("jdbc:mariadb://localhost:3306/mixtape", "mixtape", "mixtape")) {
            // Dropping the table leaves each test with no rows from earlier tests.
            connection.createStatement().execute("DROP TABLE IF EXISTS `aliases`");
        }
        // Cleared before loading, so anything logged while the plug-in enables stays in OUT for
        // the first type() call; the bad-config test finds its load errors that way.
        OUT.reset();
        server = new Server(folder, new PrintStream(OUT, true, UTF_8));
        // The test class loader holds plugin.yml and the bundled config.yml, so the plug-in loads
        // from the classpath instead of a jar.
        server.load(getClass().getClassLoader());
    }

    /** Writes the bundled config.yml with one replacement to plugins/Mixtape/. */
    private void config(String target, String replacement) throws IOException {
        // Read fresh on each call, so edits never stack. config("", "") writes the bundled text
        // unchanged, since replacing the empty string with itself alters nothing.
        String bundled = new String(getClass().getResourceAsStream("/config.yml").readAllBytes(), UTF_8);
        Path file = folder.toPath().resolve("plugins/Mixtape/config.yml");
        Files.createDirectories(file.getParent());
        Files.writeString(file, bundled.replace(target, replacement));
    }

    /** Types each line, then returns all printed since the last call. */
    private String type(String... lines) {
        for (String line : lines) {
            // Per Server.handle, "Alice: /hi" is Alice's chat, while "mt reload" or a line naming
            // a banned or unknown player goes to the console.
            server.handle(line);
        }
        String text = OUT.toString(UTF_8);
        OUT.reset();
        return text;
    }

    @Test
    void enableWritesConfigAndBindsCommands() throws Exception {
        start();
        assertTrue(new File(folder, "plugins/Mixtape/config.yml").exists());
        // "Alice: //alias" leaves "//alias" as chat; Player.chat strips one slash, so the command
        // dispatched is named "/alias".
        String text = type("Alice: /mixtape", "Alice: /alias", "Alice: //alias");
        assertFalse(text.contains("Could not load"));
        assertTrue(text.contains("[to Alice] ===== Mixtape =====\n"));
        assertTrue(text.contains("[to Alice] /alias <alias> <chat>\n"));
        assertTrue(text.contains("[to Alice] //alias <alias> <command>\n"));
    }

    @Test
    void badGlobalEntryDisablesGlobalAliasesUntilReloadFindsConfigGood() throws Exception {
        // Inserts two entries, one without an alias and one without a command, which the expected
        // log numbers from 1, as #1 and #2.
        config("aliases:\n", "aliases:\n  - command: /mixtape\n  - alias: /x\n");
        start();
        String text = type("mt reload");
        assertTrue(text.contains("[Mixtape]: Could not load alias #1's alias\n[Mixtape]: Could not load alias #2's command\n"
                + "[Mixtape]: Disabling global aliases...\n"));
        assertTrue(text.endsWith("Unknown command. Type \"/help\" for help.\n"));
        config("", "");
        assertEquals("Mixtape Reloaded.\n", type("mixtape reload"));
        assertEquals("Mixtape Reloaded.\n", type("mt reload"));
    }

    @Test
    void createChatAlias() throws Exception {
        start();
        assertEquals("Alice issued server command: /alias hi Hello <name>!\n[to Alice] Chat alias created.\n",
                type("Alice: /alias hi Hello <name>!"));
        assertTrue(type("Alice: /hi Bob").contains("<Alice> Hello Bob!"));
        // HI replaces hi: the list ends with a single row, stored as hi, with the new text Bye.
        assertTrue(type("Alice: /alias HI Bye", "Alice: /mixtape list").endsWith("| Command |\n[to Alice] | CHAT | hi | Bye |\n"));
        assertTrue(type("Alice: /alias hi").endsWith("[to Alice] /alias <alias> <chat>\n"));
        assertTrue(type("alias hi there").endsWith("This command is not supported in Console.\n"));
        assertTrue(type("Carl: /alias hi there").endsWith("[to Carl] You do not have permission to create chat aliases.\n"));
        // The alias name is not counted: 200 characters of text pass and 201 are refused.
        assertTrue(type("Alice: /alias long " + "x".repeat(200)).endsWith("Chat alias created.\n"));
        assertTrue(type("Alice: /alias long " + "x".repeat(201)).endsWith("This alias is too large. Aliases are limited to 200 characters.\n"));
    }

    @Test
    void createCommandAlias() throws Exception {
        start();
        assertTrue(type("Alice: //alias x mixtape list").endsWith("[to Alice] Command alias created.\n"));
        assertTrue(type("Alice: //alias x").endsWith("[to Alice] //alias <alias> <command>\n"));
        assertTrue(type("Bob: //alias x mixtape").endsWith("[to Bob] You do not have permission to create command aliases.\n"));
    }

    @Test
    void chatAliasFillsPlaceholdersLeftToRightAndAppendsExtraWords() throws Exception {
        start();
        type("Alice: /alias two <a> and <b>", "Alice: /alias slash /me waves");
        // x and y fill <a> and <b> in order, and the extra z is appended.
        assertTrue(type("Alice: /two x y z").endsWith("<Alice> x and y z\n"));
        assertTrue(type("Alice: /two x").endsWith("[to Alice] /two <a> <b>\n"));
        // Text starting with "/" is sent as chat with a "." in front and a trailing space, so it
        // does not run as a command.
        assertTrue(type("Alice: /slash").endsWith("<Alice> ./me waves \n"));
    }

    @Test
    void commandAliasRunsResolvedCommand() throws Exception {
        start();
        type("Alice: //alias x mixtape <sub>");
        String text = type("Alice: /x list");
        // <sub> takes the value list, so Alice runs /mixtape list, whose last row is the alias
        // itself.
        assertTrue(text.contains("Alice issued server command: /mixtape list"));
        assertTrue(text.endsWith("[to Alice] | COMMAND | x | mixtape <sub> |\n"));
    }

    @Test
    void nestedCommandAliasesStopPastLoop() throws Exception {
        config("loop: 5", "loop: 3");
        start();
        // /a chains a, then b, then mixtape; /c puts a third alias in front.
        type("Alice: //alias a b", "Alice: //alias b mixtape", "Alice: //alias c a");
        assertTrue(type("Alice: /a").endsWith("[to Alice] /mixtape delete <alias>\n"));
        // With loop: 3, two chained aliases run but three are refused.
        assertTrue(type("Alice: /c").endsWith("[to Alice] You went too deep! What is this, Inception?\n"));
        // Runs again after the refusal, so the depth count does not carry over.
        assertTrue(type("Alice: /a").endsWith("[to Alice] /mixtape delete <alias>\n"));
    }

    @Test
    void globalAliasRunsForPlayerAndConsole() throws Exception {
        start();
        assertTrue(type("Alice: /mt list").contains("[to Alice] | Aliases for Alice |\n"));
        assertEquals("Mixtape Reloaded.\n", type("mt reload"));
        // With no argument, the global alias answers with usage under its own label.
        assertTrue(type("Alice: /mt").endsWith("[to Alice] /mt <subcommand>\n"));
    }

    @Test
    void helpShowsPurgeToAdminsOnly() throws Exception {
        start();
        assertFalse(type("Alice: /mixtape").contains("purge"));
        assertTrue(type("Bob: /mixtape").endsWith("[to Bob] /mixtape list [<player>]\n[to Bob] /mixtape delete <alias>\n"
                + "[to Bob] /mixtape purge [<player>]\n"));
    }

    @Test
    void listShowsOthersOnlyWithPermission() throws Exception {
        start();
        type("Alice: /alias hi Hello");
        assertTrue(type("Bob: /mixtape list Alice").endsWith("[to Bob] | Aliases for Alice |\n[to Bob] | Type | Alias | Command |\n"
                + "[to Bob] | CHAT | hi | Hello |\n"));
        assertTrue(type("Alice: /mixtape list Bob").contains("| Aliases for Alice |"));
        assertTrue(type("Bob: /mixtape list Zed").endsWith("[to Bob] No aliases found for Zed. Are they online?\n"));
        assertEquals("Console can only use global aliases defined in the config.\n", type("mixtape list"));
    }

    @Test
    void deleteMatchesAnyCase() throws Exception {
        start();
        type("Alice: /alias hi Hello");
        // The reply echoes the name as typed, and the stored hi is removed.
        assertTrue(type("Alice: /mixtape delete HI").endsWith("[to Alice] Deleted alias for 'HI'\n"));
        assertTrue(type("Alice: /mixtape delete hi").endsWith("[to Alice] No alias found for 'hi'\n"));
        assertTrue(type("Alice: /hi").endsWith("Unknown command. Type \"/help\" for help.\n"));
    }

    @Test
    void purgeRemovesPlayersOrBannedPlayersAliases() throws Exception {
        start();
        // Eve is the only banned entry in PLAYERS, so the set holds exactly her; the uuid is the
        // stub's offline-mode one.
        String eve = Bukkit.getBannedPlayers().iterator().next().getUniqueId().toString();
        Mixtape.getDatabase().insert(eve, "e", "Hi", Database.AliasType.CHAT);
        type("Alice: /alias hi Hello");
        assertEquals("Alice issued server command: /mixtape purge\n", type("Alice: /mixtape purge"));
        assertTrue(type("Bob: /mixtape purge").endsWith("[to Bob] Purged all banned players' aliases.\n"));
        assertEquals(0, Mixtape.getDatabase().getAliases(eve).size());
        assertTrue(type("Bob: /mixtape purge Zed").endsWith("[to Bob] No player found.\n"));
        assertTrue(type("Alice: /mixtape list").endsWith("| CHAT | hi | Hello |\n"));
        assertTrue(type("Bob: /mixtape purge Alice").endsWith("[to Bob] Purged all of Alice's aliases.\n"));
        assertTrue(type("Alice: /mixtape list").endsWith("| Command |\n"));
    }

    @Test
    void limitIsHighestGrantedElseConfig() throws Exception {
        // limit: 1 applies to players with no mixtape.limit permission, such as Alice.
        config("limit: -1", "limit: 1");
        start();
        String refused = "You have hit your limit of allowed aliases. Delete one and try again.\n";
        assertTrue(type("Alice: /alias a x").endsWith("Chat alias created.\n"));
        assertTrue(type("Alice: /alias b x").endsWith(refused));
        // Bob holds mixtape.limit.1 and mixtape.limit.2; the higher one gives him two aliases, so
        // his third is refused.
        assertTrue(type("Bob: /alias a x", "Bob: /alias b x").endsWith("Chat alias created.\n"));
        assertTrue(type("Bob: /alias c x").endsWith(refused));
    }

}
