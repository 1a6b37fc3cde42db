/*
 * Helpers for the alias commands: one strips a leading slash, and the others decide whether a
 * player has reached the alias count allowed by permissions or the config.
 */
package xyz.selrarel.mixtape;

import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachmentInfo;

public class MixtapeUtil {

    public static String stripSlash(String base) {
        if (base.startsWith("/")) {
            return base.substring(1);
        }
        return base;
    }

    /**
     * Takes the highest N among granted mixtape.limit.N permissions and skips suffixes that are
     * not integers. Example: mixtape.limit.3 and mixtape.limit.10 give 10. With none above zero,
     * it falls back to the config limit.
     */
    private static int getLimit(Set<PermissionAttachmentInfo> permissions) {
        int global = Mixtape.getLimit();
        int limit = 0;
        for (PermissionAttachmentInfo permission : permissions) {
            if (permission.getPermission().startsWith("mixtape.limit.") && permission.getValue()) {
                try {
                    int p = Integer.parseInt(permission.getPermission().replaceFirst("mixtape.limit.", ""));
                    limit = Math.max(limit, p);
                } catch (Exception ignored) {
                }
            }
        }
        return limit != 0 ? limit : global;
    }

    public static boolean isLimited(Player player) {
        int current = Mixtape.getDatabase().getAliases(player.getUniqueId().toString()).size();
        int limit = getLimit(player.getEffectivePermissions());
        // A limit of -1 never blocks; with a limit of 10, a player who already has 10 aliases is
        // refused.
        return current >= limit && limit != -1;
    }

}
