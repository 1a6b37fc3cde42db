// Replacement for the outside library's DataSource, not the library itself: a new MariaDB/MySQL
// connection on each call, from the plug-in's config keys database.host, .port, .name, .username
// and .password.
package shadow.xyz.etztech.core.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class DataSource {

    private final JavaPlugin plugin;

    public DataSource(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public Connection getConnection() throws SQLException {
        FileConfiguration config = plugin.getConfig();
        return DriverManager.getConnection("jdbc:mariadb://" + config.getString("database.host") + ":"
                + config.getInt("database.port") + "/" + config.getString("database.name"),
                config.getString("database.username"), config.getString("database.password"));
    }
}
