// Stand-in for the Bukkit API, not the real one: a command that a plug-in's plugin.yml names.
package org.bukkit.command;

public class Command {
}
