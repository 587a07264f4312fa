/*
 * Runs the plugin: on enable it registers the event listeners, loads shop and shopkeeper data and
 * spawns the shopkeepers, and on disable it saves that data back. Every command label comes
 * through onCommand, which handles the shop, shop editor, NPC, withdraw and shopkeeper commands
 * and passes any other label on to handleMoneyCommands for fixed banknotes. A player's balance is
 * an integer under "money_balance" in their persistent data container and is copied into their XP
 * level. Banknotes are paper items whose value sits under "money_amount" in their item meta, which
 * MoneyListener reads when a note is redeemed.
 */
package ru.obviza.money

import org.bukkit.Material
import org.bukkit.NamespacedKey
import org.bukkit.command.Command
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.entity.PlayerDeathEvent
import org.bukkit.inventory.ItemStack
import org.bukkit.persistence.PersistentDataType
import org.bukkit.plugin.java.JavaPlugin

class Money : JavaPlugin(), Listener {

    companion object {
        /**
         * Assigned in onEnable. Reading it earlier throws UninitializedPropertyAccessException,
         * and MoneyListener reads it while it is being constructed.
         */
        lateinit var instance: Money
            private set
    }

    override fun onEnable() {
        instance = this

        // Сохраняем дефолтные конфиги
        saveResource("shop.yml", false)
        // Passing false keeps any copy already on disk, so server edits are not overwritten on
        // restart.
        saveResource("shopkeepers.yml", false)

        // Регистрируем события
        server.pluginManager.registerEvents(MoneyListener(), this)
        // Для работы магазина
        server.pluginManager.registerEvents(ShopNPCManager, this)
        server.pluginManager.registerEvents(ShopGUI, this)
        server.pluginManager.registerEvents(ShopEditGUI, this)

        // This class handles PlayerDeathEvent itself, so it registers as its own listener.
        server.pluginManager.registerEvents(this, this) // для PlayerDeathEvent

        // Для работы NPC-продавцов
        server.pluginManager.registerEvents(ShopkeeperListener, this)
        server.pluginManager.registerEvents(ShopkeeperEditGUI, this)
        server.pluginManager.registerEvents(ShopkeeperBuyGUI, this)

        // Data is loaded before spawnAll so that spawning works from the loaded shopkeepers.
        ShopManager.loadShop(this)
        ShopkeeperManager.load(this)
        ShopkeeperManager.spawnAll(this)

        logger.info("Плагин Money успешно загружен!")
    }

    override fun onDisable() {
        // Saves the same two data sets that onEnable loads.
        ShopManager.saveShop(this)
        ShopkeeperManager.save(this)
        logger.info("Плагин Money выгружен!")
    }

    override fun onCommand(sender: CommandSender, command: Command, label: String, args: Array<out String>): Boolean {
        // /shop edit
        if (label.equals("shop", true) && args.isNotEmpty() && args[0].equals("edit", true) || label.equals("shopedit", true)) {
            if (sender !is Player) {
                sender.sendMessage("§cТолько игрок может использовать эту команду!")
                return true
            }
            if (!sender.isOp) {
                sender.sendMessage("§cТолько оператор может использовать эту команду!")
                return true
            }
            ShopEditGUI.openEditor(sender, 0)
            return true
        }

        // /shop (открыть GUI магазина)
        if (label.equals("shop", true)) {
            if (sender !is Player) {
                sender.sendMessage("§cТолько игрок может использовать эту команду!")
                return true
            }
            ShopGUI.openShop(sender, 0)
            return true
        }

        // /shopnpc
        if (label.equals("shopnpc", true)) {
            if (sender !is Player) {
                sender.sendMessage("§cТолько игрок может использовать эту команду!")
                return true
            }
            if (!sender.isOp) {
                sender.sendMessage("§cТолько оператор может использовать эту команду!")
                return true
            }
            ShopNPCManager.spawnShopNPC(sender.location)
            sender.sendMessage("§aNPC Shop заспавнен!")
            return true
        }

        // /withdraw <сумма>
        if (label.equals("withdraw", true)) {
            if (sender !is Player) {
                sender.sendMessage("§cТолько игрок может использовать эту команду!")
                return true
            }
            if (args.isEmpty()) {
                sender.sendMessage("§eИспользуйте: /withdraw <сумма>")
                return true
            }
            // toIntOrNull gives null for text like "abc" and for numbers outside the Int range,
            // and the next check also rejects zero and negatives.
            val amount = args[0].toIntOrNull()
            if (amount == null || amount <= 0) {
                sender.sendMessage("§cВведите корректную сумму!")
                return true
            }

            // This key string must match MoneyListener's balanceKey so that both read and write
            // the same balance.
            val balanceKey = NamespacedKey(this, "money_balance")
            val balance = sender.persistentDataContainer.get(balanceKey, PersistentDataType.INTEGER) ?: 0

            if (balance < amount) {
                sender.sendMessage("§cНедостаточно средств!")
                return true
            }

            // The balance is lowered before the note is issued, and the level mirrors the new
            // value: with a balance of 300, withdrawing 120 stores 180 and sets the level to 180.
            sender.persistentDataContainer.set(balanceKey, PersistentDataType.INTEGER, balance - amount)
            sender.level = balance - amount

            val moneyItem = createMoneyItem(amount)
            // addItem returns the stacks that did not fit, and each of them is dropped at the
            // player's location instead of being lost.
            sender.inventory.addItem(moneyItem).values.forEach { sender.world.dropItemNaturally(sender.location, it) } // не влезла — под ноги

            sender.sendMessage("§aВы сняли ${amount}$ с баланса и получили купюру!")
            return true
        }

        // /shopkeeper — создание и управление NPC-продавцами
        if (label.equals("shopkeeper", true)) {
            // The argument check comes before the Player check, so the console also gets the usage
            // line when it gives no arguments.
            if (args.isEmpty()) {
                sender.sendMessage("§eИспользуйте: /shopkeeper <create|edit|remove>")
                return true
            }
            if (sender !is Player) {
                sender.sendMessage("§cТолько игрок может использовать эту команду!")
                return true
            }

            when (args[0].lowercase()) {
                "create" -> {
                    if (ShopkeeperManager.createShopkeeper(sender)) {
                        // All shopkeepers are spawned again after a create so that the new one
                        // appears in the world.
                        ShopkeeperManager.spawnAll(this)
                        sender.sendMessage("§aNPC-продавец создан!")
                    } else {
                        sender.sendMessage("§cОшибка создания NPC!")
                    }
                    return true
                }
                "remove" -> {
                    val shopkeeper = ShopkeeperManager.getNearestShopkeeper(sender)
                    if (shopkeeper == null) {
                        sender.sendMessage("§cРядом нет вашего NPC!")
                        return true
                    }
                    ShopkeeperManager.removeShopkeeper(shopkeeper)
                    sender.sendMessage("§aNPC-продавец удалён!")
                    return true
                }
                "edit" -> {
                    val shopkeeper = ShopkeeperManager.getNearestShopkeeper(sender)
                    if (shopkeeper == null) {
                        sender.sendMessage("§cРядом нет вашего NPC!")
                        return true
                    }
                    ShopkeeperEditGUI.openEditor(sender, shopkeeper)
                    return true
                }
                else -> {
                    sender.sendMessage("§eИспользуйте: /shopkeeper <create|edit|remove>")
                    return true
                }
            }
        }

        // /m10, /m50, /m100, /m250, /m500, /m1000, /m5000
        return handleMoneyCommands(sender, label, args)
    }

    /**
     * Handles every label the branches above did not match. The permission check comes first, so a
     * sender without "money.give" gets the permission message for any label. Returning false for
     * an unknown label tells Bukkit the command was not handled.
     */
    private fun handleMoneyCommands(sender: CommandSender, label: String, args: Array<out String>): Boolean {
        if (!sender.hasPermission("money.give")) {
            sender.sendMessage("§cУ вас нет прав для использования этой команды!")
            return true
        }

        val target = if (args.isNotEmpty()) {
            // getPlayer looks up an online player by the name given, and returns null when no
            // match is found, which is handled below.
            server.getPlayer(args[0])
        } else {
            // A non-player sender such as the console has no inventory of its own, so it must name
            // a target.
            if (sender is Player) sender else {
                sender.sendMessage("§cУкажите игрока!")
                return true
            }
        }

        if (target == null) {
            sender.sendMessage("§cИгрок не найден!")
            return true
        }

        // Each label maps to one fixed value. For example, "m250" gives a note worth 250, and any
        // other label ends here with false.
        val moneyItem = when (label.lowercase()) {
            "m10" -> createMoneyItem(10)
            "m50" -> createMoneyItem(50)
            "m100" -> createMoneyItem(100)
            "m250" -> createMoneyItem(250)
            "m500" -> createMoneyItem(500)
            "m1000" -> createMoneyItem(1000)
            "m5000" -> createMoneyItem(5000)
            else -> return false
        }

        target.inventory.addItem(moneyItem).values.forEach { target.world.dropItemNaturally(target.location, it) } // не влезла — под ноги
        // For m250 the name is "§a§l250$". The fallback is used only if the item has no meta.
        val moneyName = moneyItem.itemMeta?.displayName ?: "деньги"
        target.sendMessage("§aВы получили купюру номиналом ${moneyName}")

        // This avoids a second message when a player gives a note to themselves.
        if (sender != target) {
            sender.sendMessage("§aВыдали купюру номиналом ${moneyName} игроку ${target.name}")
        }
        return true
    }

    /**
     * Builds a paper banknote. Only the integer stored under "money_amount" decides its value when
     * it is redeemed, while the name and lore are for display only. getItemMeta returns a copy, so
     * the changes take effect only when the meta is set back on the item.
     */
    private fun createMoneyItem(amount: Int): ItemStack {
        val item = ItemStack(Material.PAPER)
        val meta = item.itemMeta
        val displayName = "§a§l${amount}$"
        val lore = listOf(
            "§7Денежная купюра",
            "§7Номинал: §a${amount}$",
            "",
            "§eПКМ для использования"
        )
        meta?.displayName = displayName
        meta?.lore = lore
        val moneyKey = NamespacedKey(this, "money_amount")
        meta?.persistentDataContainer?.set(moneyKey, PersistentDataType.INTEGER, amount)
        item.itemMeta = meta
        return item
    }

    @EventHandler
    fun onPlayerDeath(event: PlayerDeathEvent) {
        // The XP level mirrors the balance, so keeping the level and dropping no experience stops
        // the shown balance from resetting on death.
        event.keepLevel = true
        event.droppedExp = 0
    }
}
