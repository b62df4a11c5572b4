// Stand-in for the Bukkit server API (not served by any registry): only what the plugin calls.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Entity extends CommandSender {
}
