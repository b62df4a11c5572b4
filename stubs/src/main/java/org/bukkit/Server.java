// Stand-in for a Bukkit server (not a Minecraft server): loads one plugin jar and reads console lines
// that act as players. Run: java -jar stubs/target/server.jar PLUGIN.jar, in the server folder.
package org.bukkit;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.map.MapCanvas;
import org.bukkit.map.MapPalette;
import org.bukkit.map.MapRenderer;
import org.bukkit.map.MapView;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Unlike Bukkit's Server, which is an interface that the server software implements, this is a
 * concrete class that also owns the console loop in main.
 */
public class Server {

    private final File folder;
    private final World world = new World();
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, Player> players = new HashMap<>();
    private final Collection<Player> online = new LinkedHashSet<>();
    private final List<MapView> maps = new ArrayList<>();
    private final JavaPlugin plugin;

    /** Loads the jar in a class loader of its own and enables the plugin that its plugin.yml names. */
    @SuppressWarnings("unchecked")
    public Server(File folder, File jar) throws Exception {
        this.folder = folder;
        Bukkit.setServer(this);
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader());
        Map<String, Object> yml;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            yml = new Yaml().load(in);
        }
        PluginDescriptionFile description = new PluginDescriptionFile(yml);
        plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, description, loader, new File(folder, "plugins/" + description.getName()));
        ((Map<String, Map<String, String>>) yml.get("commands")).forEach((name, values) ->
                commands.put(name, new PluginCommand(plugin, values.get("usage"))));
        plugin.setEnabled(true);
        System.out.println((plugin.isEnabled() ? "Enabled " : "Disabled ") + description.getName());
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), new File(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && server.run(line)) {
        }
        System.exit(0);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /**
     * Gives a copy made at call time, which the caller may change, whereas Bukkit returns an
     * unmodifiable view that follows later joins and quits.
     */
    public Collection<Player> getOnlinePlayers() {
        return new ArrayList<>(online);
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    public MapView createMap(World world) {
        MapView map = new MapView((short) maps.size());
        maps.add(map);
        return map;
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    /** Runs one console line; false after stop. */
    public boolean run(String line) throws IOException {
        String[] words = line.trim().split("\\s+");
        if (words[0].equals("stop")) {
            pluginManager.disablePlugin(plugin);
            return false;
        }
        if (words.length < 2) {
            System.out.println("Lines: join NAME [PERMISSION ...], chat NAME TEXT, move NAME X Y Z, interact NAME, damage NAME, quit NAME, map NAME, stop");
            return true;
        }
        Player player = players.computeIfAbsent(words[1], name -> new Player(name, world));
        if (words[0].equals("join")) {
            player.setPermissions(Arrays.asList(words).subList(2, words.length));
            online.add(player);
            pluginManager.callEvent(new PlayerJoinEvent(player));
            return true;
        }
        if (!online.contains(player)) {
            System.out.println(player.getName() + " is not online");
            return true;
        }
        switch (words[0]) {
            case "chat" -> chat(player, line.trim().split("\\s+", 3)[2]);
            case "move" -> {
                Location from = player.getLocation();
                Location to = new Location(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                player.teleport(to);
                if (pluginManager.callEvent(new PlayerMoveEvent(player, from, to)).isCancelled()) {
                    player.teleport(from);
                }
                System.out.println(player.getName() + " is at " + player.getLocation());
            }
            case "interact" -> System.out.println(player.getName() + " interaction "
                    + (pluginManager.callEvent(new PlayerInteractEvent(player)).isCancelled() ? "cancelled" : "done"));
            case "damage" -> System.out.println(player.getName() + " damage "
                    + (pluginManager.callEvent(new EntityDamageEvent(player)).isCancelled() ? "cancelled" : "taken"));
            case "quit" -> {
                pluginManager.callEvent(new PlayerQuitEvent(player));
                online.remove(player);
            }
            case "map" -> writeMaps(player);
            default -> System.out.println("Unknown line: " + line);
        }
        return true;
    }

    private void chat(Player player, String text) {
        if (!text.startsWith("/")) {
            // The chat event is fired here on the console thread before the line is printed,
            // whereas Bukkit usually fires it from a separate thread while the main thread runs
            // on.
            if (!pluginManager.callEvent(new AsyncPlayerChatEvent(player, text)).isCancelled()) {
                System.out.println("<" + player.getName() + "> " + text);
            }
        } else if (!pluginManager.callEvent(new PlayerCommandPreprocessEvent(player)).isCancelled()) {
            String[] args = text.substring(1).split(" ");
            // Commands are found by their plugin.yml name alone, lowercased; this stub reads
            // neither aliases nor a command permission, both of which Bukkit honours before it
            // runs an executor.
            PluginCommand command = commands.get(args[0].toLowerCase());
            if (command == null) {
                player.sendMessage("Unknown command.");
            } else {
                command.execute(player, args[0], Arrays.copyOfRange(args, 1, args.length));
            }
        }
    }

    /** Draws each map in the player's inventory with its renderers into map_ID.png. */
    private void writeMaps(Player player) throws IOException {
        for (ItemStack item : player.getInventory().getContents()) {
            if (item.getType() == Material.MAP && item.getDurability() < maps.size()) {
                MapView map = maps.get(item.getDurability());
                MapCanvas canvas = new MapCanvas();
                for (MapRenderer renderer : map.getRenderers()) {
                    renderer.render(map, canvas, player);
                }
                BufferedImage image = new BufferedImage(128, 128, BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < 128; x++) {
                    for (int y = 0; y < 128; y++) {
                        image.setRGB(x, y, MapPalette.getRGB(canvas.getPixel(x, y)));
                    }
                }
                File file = new File(folder, "map_" + map.getId() + ".png");
                ImageIO.write(image, "png", file);
                System.out.println(player.getName() + "'s map written to " + file.getName());
            }
        }
    }
}
