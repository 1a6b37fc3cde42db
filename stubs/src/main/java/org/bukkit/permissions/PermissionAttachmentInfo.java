// Stand-in for the Bukkit API, not the real one: a permission a player holds; all are granted.
package org.bukkit.permissions;

public class PermissionAttachmentInfo {

    private final String permission;

    public PermissionAttachmentInfo(String permission) {
        this.permission = permission;
    }

    public String getPermission() {
        return permission;
    }

    public boolean getValue() {
        return true;
    }
}
