// Stand-in for the Bukkit server API (not served by any registry): only what the plugin calls.
package org.bukkit.command;

import org.bukkit.plugin.java.JavaPlugin;

public class PluginCommand extends Command {

    private final JavaPlugin plugin;
    private final String usage;
    private CommandExecutor executor;

    public PluginCommand(JavaPlugin plugin, String usage) {
        this.plugin = plugin;
        this.usage = usage;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    /** Runs the executor; a false answer sends the usage from plugin.yml, an exception an error line. */
    public void execute(CommandSender sender, String label, String[] args) {
        if (!plugin.isEnabled() || executor == null) {
            sender.sendMessage("Cannot execute command '" + label + "': the plugin is disabled.");
            return;
        }
        try {
            if (!executor.onCommand(sender, this, label, args) && usage != null) {
                sender.sendMessage(usage.replace("<command>", label));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            sender.sendMessage("An internal error occurred while attempting to perform this command.");
        }
    }
}
