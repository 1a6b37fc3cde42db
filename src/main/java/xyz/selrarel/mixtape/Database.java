/*
 * Stores each player's aliases in one `aliases` table, using connections from the inherited
 * DataSource. The constructor creates the table, so it exists before any other method runs a
 * query. insert calls exists and delete to replace an older row that has the same player and
 * lowercased `from`. The command classes use exists, delete, purge and the getters to manage and
 * list aliases. Every method opens its own connection in try-with-resources and prints, then
 * swallows, any exception, so on failure callers get an empty list, null, 0 or no effect.
 */
package xyz.selrarel.mixtape;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

import shadow.xyz.etztech.core.db.DataSource;

public class Database extends DataSource {

    /**
     * Stored by name in the `type` column, whose VARCHAR(7) fits the longer name, COMMAND.
     */
    public enum AliasType {
        CHAT, COMMAND
    }

    public Database(JavaPlugin plugin) {
        super(plugin);
        // Runs on each construction, and IF NOT EXISTS makes it harmless when the table is already
        // present.
        create();
    }

    private void create() {
        try (Connection connection = getConnection()) {
            // `from` and `to` are capped at 200 characters, which is why the alias command rejects
            // longer targets before inserting.
            String CREATE = "CREATE TABLE IF NOT EXISTS `aliases` ( `id` INT AUTO_INCREMENT PRIMARY KEY, `uuid` VARCHAR(36) NOT NULL, " +
                    "`from` VARCHAR(200) NOT NULL, `to` VARCHAR(200) NOT NULL, `type` VARCHAR(7) NOT NULL );";
            PreparedStatement pst = connection.prepareStatement(CREATE);
            pst.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Insert item into database. If {@code from} already exists, replace it.
     */
    public void insert(String uuid, String from, String to, AliasType type) {
        try (Connection connection = getConnection()) {
            // Replacement is a delete followed by an insert. exists() lowercases `from` the same
            // way the insert below stores it, so the old row is found whatever case was typed.
            int existingId = exists(uuid, from);
            if (existingId > 0) {
                delete(existingId);
            }
            String MERGE = "INSERT INTO `aliases` (`uuid`, `from`, `to`, `type`) VALUES (?, ?, ?, ?);";
            PreparedStatement pst = connection.prepareStatement(MERGE);
            pst.setString(1, uuid);
            pst.setString(2, from.toLowerCase());
            pst.setString(3, to);
            // The enum name stored here is what the getters turn back into an AliasType with
            // valueOf.
            pst.setString(4, type.name());
            pst.executeUpdate();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removes every alias row for one player UUID; a UUID with no rows deletes nothing.
     */
    public void purge(String uuid) {
        try (Connection connection = getConnection()) {
            String PURGE = "DELETE FROM `aliases` WHERE `uuid` = ?;";
            PreparedStatement pst = connection.prepareStatement(PURGE);
            pst.setString(1, uuid);
            pst.executeUpdate();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns all of a player's aliases, or an empty list when there are none or the query fails.
     */
    public List<Alias> getAliases(String uuid) {
        List<Alias> results = new ArrayList<>();
        try (Connection connection = getConnection()) {
            String SELECT = "SELECT `uuid`, `from`, `to`, `type` FROM `aliases` WHERE `uuid` = ?;";
            PreparedStatement pst = connection.prepareStatement(SELECT);
            pst.setString(1, uuid);
            ResultSet rs = pst.executeQuery();
            while (rs.next()) {
                Alias alias = new Alias();
                // The UUID comes from the argument rather than the row, and the WHERE clause makes
                // them equal.
                alias.setUuid(uuid);
                alias.setFrom(rs.getString("from"));
                alias.setTo(rs.getString("to"));
                // A stored type other than CHAT or COMMAND makes valueOf throw; the catch below
                // ends the loop, and the rows read so far are still returned.
                alias.setType(AliasType.valueOf(rs.getString("type")));
                results.add(alias);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return results;
    }

    /**
     * Same as getAliases(uuid) but filtered to one AliasType, compared by its enum name.
     */
    public List<Alias> getAliases(String uuid, AliasType type) {
        List<Alias> results = new ArrayList<>();
        try (Connection connection = getConnection()) {
            String SELECT = "SELECT `uuid`, `from`, `to`, `type` FROM `aliases` WHERE `uuid` = ? AND `type` = ?;";
            PreparedStatement pst = connection.prepareStatement(SELECT);
            pst.setString(1, uuid);
            pst.setString(2, type.name());
            ResultSet rs = pst.executeQuery();
            while (rs.next()) {
                Alias alias = new Alias();
                alias.setUuid(uuid);
                alias.setFrom(rs.getString("from"));
                alias.setTo(rs.getString("to"));
                alias.setType(AliasType.valueOf(rs.getString("type")));
                results.add(alias);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return results;
    }

    /**
     * Returns the first matching alias or null; `from` is compared exactly as passed, without the
     * lowercasing that insert and exists apply.
     */
    public Alias getAlias(String uuid, String from) {
        try (Connection connection = getConnection()) {
            String SELECT = "SELECT `uuid`, `from`, `to`, `type` FROM `aliases` WHERE `uuid` = ? AND `from` = ?;";
            PreparedStatement pst = connection.prepareStatement(SELECT);
            pst.setString(1, uuid);
            pst.setString(2, from);
            ResultSet rs = pst.executeQuery();
            if (rs.next()) {
                Alias alias = new Alias();
                alias.setUuid(uuid);
                alias.setFrom(rs.getString("from"));
                alias.setTo(rs.getString("to"));
                alias.setType(AliasType.valueOf(rs.getString("type")));
                return alias;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the row id of the player's alias for `from`, or 0 when there is none or the query
     * fails; AUTO_INCREMENT ids start at 1, so callers test for a value above 0.
     */
    public int exists(String uuid, String from) {
        try (Connection connection = getConnection()) {
            String SELECT = "SELECT `id` FROM `aliases` WHERE `uuid` = ? AND `from` = ?;";
            PreparedStatement pst = connection.prepareStatement(SELECT);
            pst.setString(1, uuid);
            pst.setString(2, from.toLowerCase());
            ResultSet rs = pst.executeQuery();
            if (rs.next()) {
                return rs.getInt("id");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * Deletes by primary key, so at most one row; an id with no row deletes nothing.
     */
    public void delete(int id) {
        try (Connection connection = getConnection()) {
            String DELETE = "DELETE FROM `aliases` WHERE `id` = ?;";
            PreparedStatement pst = connection.prepareStatement(DELETE);
            pst.setInt(1, id);
            pst.executeUpdate();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
