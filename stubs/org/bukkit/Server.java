// Заглушка сервера Minecraft (сюда свёрнут и PluginManager). Не настоящий сервер: грузит класс main
// из plugin.yml, как сервер, и разыгрывает действия игроков, по строке со стандартного ввода.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    public final World world = new World("world");
    public final List<String> out = new ArrayList<>();
    public final CommandSender console = new CommandSender() {
        public String getName() { return "CONSOLE"; }
        public boolean isOp() { return true; }
        public boolean hasPermission(String permission) { return true; }
        public void sendMessage(String message) { print("CONSOLE", message); }
    };
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final List<Object[]> handlers = new ArrayList<>();
    private final Map<String, Map<String, String>> commands;
    private final JavaPlugin plugin;

    /** Запускает сервер с плагином; его папка данных — pluginsDir/имя из plugin.yml. */
    @SuppressWarnings("unchecked")
    public Server(File pluginsDir) throws ReflectiveOperationException {
        Bukkit.server = this;
        Map<String, Object> yml = new Yaml().load(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
        commands = (Map<String, Map<String, String>>) yml.get("commands");
        plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(new File(pluginsDir, (String) yml.get("name")));
        plugin.onEnable();
    }

    public Server getPluginManager() { return this; }

    public World getWorld(String name) { return world.getName().equals(name) ? world : null; }

    public Player getPlayer(String name) { return players.get(name); }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods())
            if (method.isAnnotationPresent(EventHandler.class)) handlers.add(new Object[]{listener, method});
    }

    /** Зовёт обработчики, объявленные ровно для класса события. */
    public <T extends Event> T callEvent(T event) {
        // Handlers run in registration order and also see cancelled events, and a handler's
        // exception is rethrown; Bukkit sorts handlers by priority, can skip cancelled events and
        // logs such exceptions instead.
        for (Object[] handler : handlers) {
            Method method = (Method) handler[1];
            if (method.getParameterTypes()[0] != event.getClass()) continue;
            try {
                method.invoke(handler[0], event);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return event;
    }

    public void print(String who, String text) {
        String line = "[" + who + "] " + text.replaceAll("§.", "");
        out.add(line);
        System.out.println(line);
    }

    public void show(Player player, Inventory inventory) {
        print(player.getName(), "окно «" + inventory.getTitle() + "»");
        slots(player, inventory);
    }

    private void slots(Player player, Inventory inventory) {
        for (int i = 0; i < inventory.getSize(); i++)
            if (inventory.getItem(i) != null) print(player.getName(), "  " + i + ": " + inventory.getItem(i));
    }

    public Player player(String name) {
        return players.computeIfAbsent(name, n -> {
            Player player = new Player(n);
            player.teleport(new Location(world, 0, 64, 0, 0, 0));
            return player;
        });
    }

    public Player join(String name) { return callEvent(new PlayerJoinEvent(player(name))).getPlayer(); }

    /** Команда «/метка аргументы…» от игрока или консоли. */
    public void command(CommandSender sender, String line) {
        String[] words = line.trim().substring(1).split("\\s+");
        // Only the name is looked up here: the plugin.yml permission is not checked before
        // onCommand, and a false result sends the usage text unchanged, where Bukkit would replace
        // <command> with the label.
        Map<String, String> command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Неизвестная команда. Наберите /help.");
        } else if (!plugin.onCommand(sender, new Command(), words[0], Arrays.copyOfRange(words, 1, words.length))) {
            sender.sendMessage(command.get("usage"));
        }
    }

    public void use(Player player) {
        callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, player.getInventory().getItemInMainHand(), EquipmentSlot.HAND));
    }

    /** Клик по слоту окна; с 27 (размера окна) — слоты своего инвентаря. Неотменённый клик меняет местами курсор и слот. */
    public void click(Player player, int rawSlot, boolean right) {
        Inventory top = player.getOpenInventory();
        if (top == null) return;
        InventoryClickEvent event = callEvent(new InventoryClickEvent(player, top, rawSlot, right ? ClickType.RIGHT : ClickType.LEFT));
        if (event.isCancelled()) return;
        Inventory inventory = rawSlot < top.getSize() ? top : player.getInventory();
        // Raw slots past the window map straight to player slots from 0 upward, so raw 27 is slot
        // 0; in Bukkit the main rows come first, from slot 9, and the hotbar comes last.
        int slot = rawSlot < top.getSize() ? rawSlot : rawSlot - top.getSize();
        ItemStack item = inventory.getItem(slot);
        inventory.setItem(slot, player.getItemOnCursor());
        player.setItemOnCursor(item);
    }

    /** Shift-клик по слоту своего инвентаря (27 + N); неотменённый переносит предмет в первый пустой слот окна. */
    public void shift(Player player, int rawSlot) {
        Inventory top = player.getOpenInventory();
        if (top == null || callEvent(new InventoryClickEvent(player, top, rawSlot, ClickType.SHIFT_LEFT)).isCancelled()) return;
        int slot = rawSlot - top.getSize();
        ItemStack item = player.getInventory().getItem(slot);
        // Fills only the first empty slot, without merging into matching stacks as Bukkit does.
        for (int i = 0; i < top.getSize() && item != null; i++)
            if (top.getItem(i) == null) { top.setItem(i, item); player.getInventory().setItem(slot, null); return; }
    }

    public Entity entity(int id) {
        return world.getEntities().stream().filter(e -> e.getEntityId() == id).findFirst().orElseThrow();
    }

    public void interact(Player player, Entity entity) {
        callEvent(new PlayerInteractAtEntityEvent(player, entity));
        callEvent(new PlayerInteractEntityEvent(player, entity));
    }

    /** Удар по сущности; true — урон отменён. */
    public boolean hit(Player player, Entity entity) {
        return callEvent(new EntityDamageByEntityEvent(player, entity)).isCancelled();
    }

    public PlayerDeathEvent die(Player player) {
        PlayerDeathEvent event = callEvent(new PlayerDeathEvent(player));
        // Only the level is cleared here; no items or experience are dropped as they are on a
        // Bukkit server.
        if (!event.getKeepLevel()) player.setLevel(0);
        return event;
    }

    /** Остановка: окна игроков закрываются, плагин выгружается. */
    public void stop() {
        for (Player player : players.values()) player.closeInventory();
        plugin.onDisable();
    }

    /** Одна строка ввода: см. README. */
    public void act(String line) {
        String[] w = line.trim().split("\\s+");
        switch (w[0]) {
            case "join" -> join(w[1]);
            case "op" -> player(w[1]).setOp(true);
            case "entities" -> world.getEntities().forEach(e -> print("мир", e.getEntityId() + " "
                + e.getClass().getSimpleName() + " " + (e instanceof Item i ? i.getItemStack() : e.getCustomName()) + " " + e.getLocation()));
            default -> {
                if (w[0].startsWith("/")) { command(console, line); return; }
                Player p = players.get(w[0]);
                if (p == null) { print("сервер", "Нет игрока " + w[0]); return; }
                if (w[1].startsWith("/")) { command(p, line.substring(line.indexOf('/'))); return; }
                String name = p.getName();
                switch (w[1]) {
                    case "hold" -> p.getInventory().setHeldItemSlot(Integer.parseInt(w[2]));
                    case "use" -> use(p);
                    case "click" -> click(p, Integer.parseInt(w[2]), w.length > 3 && w[3].equals("right"));
                    case "shift" -> shift(p, Integer.parseInt(w[2]));
                    case "close" -> p.closeInventory();
                    case "interact" -> interact(p, entity(Integer.parseInt(w[2])));
                    case "hit" -> print(name, hit(p, entity(Integer.parseInt(w[2]))) ? "урон отменён" : "урон прошёл");
                    case "die" -> {
                        PlayerDeathEvent e = die(p);
                        print(name, "уровень " + (e.getKeepLevel() ? "сохранён" : "потерян") + ", выпало опыта: " + e.getDroppedExp());
                    }
                    case "tp" -> p.teleport(new Location(world, Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]), 0, 0));
                    case "inv" -> {
                        print(name, "уровень " + p.getLevel() + ", данные " + p.getPersistentDataContainer() + ", курсор: " + p.getItemOnCursor());
                        slots(p, p.getInventory());
                    }
                    default -> print("сервер", "Неизвестное действие: " + w[1]);
                }
            }
        }
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("plugins"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            try {
                server.act(line);
            } catch (RuntimeException e) {
                server.print("сервер", "Ошибка: " + e);
            }
        }
        server.stop();
    }
}
