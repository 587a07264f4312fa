/*
 * Runs the plugin end to end inside the stub Server. Each test calls start() to enable it on a
 * fresh temporary folder, then acts through console and player commands, right-click use, window
 * clicks and entity interaction. It then checks the lines printed to s.out, inventories, world
 * entities, the balance in each player's persistent data, the level and the YAML files under
 * Money. Restart tests call s.stop() and start(), so the second server reads what the first saved
 * and has new Player objects, and @AfterEach then stops whichever server s holds last.
 */
package ru.obviza.money

import java.io.File
import org.bukkit.Material
import org.bukkit.NamespacedKey
import org.bukkit.Server
import org.bukkit.entity.ArmorStand
import org.bukkit.entity.Item
import org.bukkit.entity.Player
import org.bukkit.entity.Villager
import org.bukkit.inventory.ItemStack
import org.bukkit.persistence.PersistentDataType
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

// Плагин грузится сервером-заглушкой, как сервером: plugin.yml, onEnable, команды, события, onDisable.
class MoneyTest {
    /**
     * Fresh per test, so saved files do not pass between tests; Server makes the plugin's data
     * folder inside it under the plugin.yml name, which file() takes to be Money.
     */
    @TempDir
    lateinit var dir: File
    /**
     * Set by start(); stop() after each test reads it, so every test must call start() first.
     */
    private lateinit var s: Server

    private fun start() = Server(dir).also { s = it }
    private fun file(name: String) = File(dir, "Money/$name")
    /**
     * Server.print strips § codes, so expected messages are plain text while names read from
     * itemMeta keep theirs.
     */
    private fun last(n: Int = 1) = s.out.takeLast(n).joinToString("\n")
    private fun balance(p: Player) = p.persistentDataContainer.get(NamespacedKey(Money.instance, "money_balance"), PersistentDataType.INTEGER)
    /**
     * Writes n apples g0…g(n-1), each priced 1, with slots cycling 0–8; tests call it before
     * start() so the plugin loads them.
     */
    private fun goods(n: Int) = file("shop.yml").apply { parentFile.mkdirs() }
        .writeText("items:\n" + (0 until n).joinToString("") { "- {material: APPLE, name: g$it, price: 1, slot: ${it % 9}}\n" })
    /**
     * Gives the player a note from the console and right-clicks it at once, so rich(name) starts
     * with a balance and level of 100.
     */
    private fun rich(name: String, note: Int = 100) = s.join(name).also { s.command(s.console, "/m$note $name"); s.use(it) }
    /**
     * The bread sits in player slot 0, which the stub reaches from raw slot 27 of a 27-slot
     * window.
     */
    private fun op(name: String) = s.join(name).apply { isOp = true; inventory.addItem(ItemStack(Material.BREAD)) }
    private fun names(p: Player) = (0 until 27).mapNotNull { p.openInventory.getItem(it)?.itemMeta?.displayName }
    private fun villagers() = s.world.entities.filterIsInstance<Villager>()
    /**
     * Fills the 36 storage slots so the next item the plugin gives is dropped in the world, where
     * drops() finds it.
     */
    private fun full(p: Player) = repeat(36) { p.inventory.addItem(ItemStack(Material.IRON_INGOT)) }
    private fun drops() = s.world.entities.filterIsInstance<Item>().map { it.itemStack }

    @AfterEach
    fun stop() = s.stop()

    @Test
    fun `start saves defaults, spawns saved shopkeepers, stop saves both files`() {
        file("shopkeepers.yml").apply { parentFile.mkdirs() }.writeText(
            "shopkeepers:\n- {owner: 00000000-0000-0000-0000-000000000001, world: world, x: 5, y: 64, z: 5, yaw: 0, items: []}\n")
        start()
        assertTrue(file("shop.yml").readText().contains("BREAD"))
        assertEquals(1, villagers().size)
        // Deleting both files before stop() means finding them afterwards proves onDisable wrote
        // them again.
        file("shopkeepers.yml").delete()
        file("shop.yml").delete()
        s.stop()
        assertTrue(file("shopkeepers.yml").readText().contains("00000000-0000-0000-0000-000000000001"))
        assertTrue(file("shop.yml").readText().contains("BREAD"))
    }

    @Test
    fun `a note is issued, cashed into the balance and level`() {
        start()
        val p = s.join("Steve")
        s.command(s.console, "/m500 Steve")
        assertEquals("[Steve] Вы получили купюру номиналом 500$\n[CONSOLE] Выдали купюру номиналом 500$ игроку Steve", last(2))
        val note = p.inventory.getItem(0)!!
        assertEquals(Material.PAPER, note.type)
        assertEquals("§a§l500$", note.itemMeta.displayName)
        assertEquals("§7Номинал: §a500$", note.itemMeta.lore[1])
        s.use(p)
        assertNull(p.inventory.getItem(0))
        assertEquals(500, balance(p))
        assertEquals(500, p.level)
        assertEquals("[Steve] Вы использовали купюру номиналом 500$! Ваш баланс: 500$.", last())
        full(p)
        s.command(s.console, "/m10 Steve")
        assertEquals("§a§l10$", drops().single().itemMeta.displayName)
    }

    @Test
    fun `money command refusals`() {
        start()
        val p = s.join("Steve")
        s.command(p, "/m10")
        assertEquals("[Steve] У вас нет прав для использования этой команды!", last())
        // The console passes the permission check but needs a target that has joined, and Nobody
        // never did.
        s.command(s.console, "/m10")
        s.command(s.console, "/m10 Nobody")
        assertEquals("[CONSOLE] Укажите игрока!\n[CONSOLE] Игрок не найден!", last(2))
        assertNull(p.inventory.getItem(0))
    }

    @Test
    fun `withdraw lowers the balance and gives a note`() {
        start()
        val p = rich("Steve")
        s.command(p, "/withdraw 30")
        assertEquals(70, balance(p))
        assertEquals(70, p.level)
        assertEquals(30, p.inventory.getItem(0)!!.itemMeta.persistentDataContainer.get(NamespacedKey(Money.instance, "money_amount"), PersistentDataType.INTEGER))
        full(p)
        s.command(p, "/withdraw 20")
        assertEquals(50, balance(p))
        assertEquals("§a§l20$", drops().single().itemMeta.displayName)
    }

    @Test
    fun `withdraw refusals`() {
        start()
        val p = rich("Steve")
        // No amount gives the usage line, abc and 0 are invalid, and 101 is one more than the
        // balance of 100.
        listOf("/withdraw", "/withdraw abc", "/withdraw 0", "/withdraw 101").forEach { s.command(p, it) }
        s.command(s.console, "/withdraw 1")
        assertEquals("""
            [Steve] Используйте: /withdraw <сумма>
            [Steve] Введите корректную сумму!
            [Steve] Введите корректную сумму!
            [Steve] Недостаточно средств!
            [CONSOLE] Только игрок может использовать эту команду!""".trimIndent(), last(5))
        assertEquals(100, balance(p))
    }

    @Test
    fun `level follows the balance on join and is kept at death`() {
        start()
        val p = rich("Steve")
        // s.join returns this same Player, since Server.player reuses players by name, so the join
        // handler must lift the level from 3 back to 100.
        p.level = 3
        s.join("Steve")
        assertEquals(100, p.level)
        // The stub clears the level unless keepLevel is set, so a level of 100 afterwards shows
        // the plugin kept it.
        val death = s.die(p)
        assertTrue(death.keepLevel)
        assertEquals(0, death.droppedExp)
        assertEquals(100, p.level)
    }

    @Test
    fun `shop pages and sells for the balance`() {
        goods(10)
        start()
        // Ten goods make two pages; the tenth, g9, stands alone on page 2 beside the previous-page
        // button.
        val p = rich("Steve", 10)
        s.command(p, "/shop")
        assertEquals("§eМагазин | Стр. 1/2", p.openInventory.title)
        assertEquals(Material.ARROW, p.openInventory.getItem(26).type)
        s.click(p, 26, false)
        assertEquals(listOf("g9", "§eПредыдущая страница"), names(p))
        // Trace from 10: this buy leaves 9 and the dropped one 8; then eight of the ten clicks
        // reach 0 and the last two are refused.
        s.click(p, 0, false)
        assertEquals(9, balance(p))
        assertEquals(9, p.level)
        assertEquals(Material.APPLE, p.inventory.getItem(0).type)
        full(p)
        s.click(p, 0, false)
        assertEquals(Material.APPLE, drops().single().type)
        repeat(10) { s.click(p, 0, false) }
        assertEquals("[Steve] Недостаточно средств!", last())
        assertEquals(0, balance(p))
    }

    @Test
    fun `shop editor adds, prices and removes goods, kept after restart`() {
        start()
        val p = op("Admin")
        s.command(p, "/shop edit")
        // The bread stays in player slot 0, so the editor does not take shift-clicked goods; the
        // plain click on raw 27 lifts it onto the cursor instead.
        s.shift(p, 27)
        assertEquals(Material.BREAD, p.inventory.getItem(0).type)
        s.click(p, 27, false)
        assertEquals(Material.BREAD, p.itemOnCursor.type)
        s.click(p, 22, false)
        assertEquals("BREAD", names(p)[4])
        // Left clicks raise BREAD's price by 10 each, to the 30 paid below; the right click
        // removes the good in slot 0, which is absent after restart.
        s.click(p, 4, false)
        s.click(p, 4, false)
        s.click(p, 0, true)
        s.stop()
        start()
        val again = rich("Admin", 50).apply { isOp = true }
        s.command(again, "/shopedit")
        assertEquals(listOf("Яблоко", "Железо", "Алмаз", "BREAD", "§aДобавить товар (положите предмет)"), names(again))
        s.command(again, "/shop")
        s.click(again, 4, false)
        assertEquals("[Admin] Вы купили BREAD за 30$!", last())
    }

    @Test
    fun `editor keeps the page across reopen and puts goods where they show`() {
        goods(18)
        start()
        val p = op("Admin")
        s.command(p, "/shop edit")
        s.click(p, 27, false)
        s.click(p, 22, false)
        assertEquals("§bРедактор магазина | Стр. 3/3", p.openInventory.title)
        assertEquals("BREAD", p.openInventory.getItem(0).itemMeta.displayName)
        // Slot 18 changes the page; g10, written with price 1, is then in slot 1, so two left
        // clicks give 1 + 10 + 10 = 21.
        s.click(p, 18, false)
        s.click(p, 1, false)
        s.click(p, 1, false)
        assertEquals("§7Цена: §a21$", p.openInventory.getItem(1).itemMeta.lore[0])
        // Removing g10 lets BREAD show in slot 1 of this page; getAllItems keeps the rest in order
        // with BREAD last.
        s.click(p, 1, true)
        assertEquals("BREAD", p.openInventory.getItem(1).itemMeta.displayName)
        assertEquals((0..17).map { "g$it" } - "g10" + "BREAD", ShopManager.getAllItems().map { it.name })
    }

    @Test
    fun `operator-only and player-only commands`() {
        start()
        val p = s.join("Steve")
        listOf("/shop edit", "/shopedit", "/shopnpc").forEach { s.command(p, it) }
        assertEquals(List(3) { "[Steve] Только оператор может использовать эту команду!" }.joinToString("\n"), last(3))
        s.command(s.console, "/shop")
        assertEquals("[CONSOLE] Только игрок может использовать эту команду!", last())
        assertNull(p.openInventory)
        assertTrue(s.world.entities.isEmpty())
    }

    @Test
    fun `shop npc opens the shop and takes no damage`() {
        start()
        val p = op("Admin")
        s.command(p, "/shopnpc")
        val npc = s.world.entities.single() as ArmorStand
        assertEquals("§e§lShop", npc.customName)
        s.interact(p, npc)
        assertEquals("§eМагазин | Стр. 1/1", p.openInventory.title)
        assertTrue(s.hit(p, npc))
    }

    @Test
    fun `shopkeepers are created one villager each, respawned after restart and removed`() {
        start()
        val p = s.join("Alex")
        // The first villager stands at 0, 64, 0, where Server.player places each new player, and
        // the second at x 20.
        s.command(p, "/shopkeeper create")
        p.teleport(org.bukkit.Location(s.world, 20.0, 64.0, 0.0, 0f, 0f))
        s.command(p, "/shopkeeper create")
        assertEquals(2, villagers().size)
        s.stop()
        start()
        val again = s.join("Alex")
        assertEquals(2, villagers().size)
        // Rejoining after restart puts Alex back at 0, 64, 0, so remove takes that villager, and
        // the one at x 20 stays both in the world and in the file.
        s.command(again, "/shopkeeper remove")
        assertEquals("[Alex] NPC-продавец удалён!", last())
        assertEquals(20.0, villagers().single().location.x)
        assertFalse(file("shopkeepers.yml").readText().contains("x: 0.0"))
    }

    @Test
    fun `shopkeeper command messages`() {
        start()
        val p = s.join("Alex")
        listOf("/shopkeeper", "/shopkeeper foo", "/shopkeeper edit", "/shopkeeper remove").forEach { s.command(p, it) }
        assertEquals("""
            [Alex] Используйте: /shopkeeper <create|edit|remove>
            [Alex] Используйте: /shopkeeper <create|edit|remove>
            [Alex] Рядом нет вашего NPC!
            [Alex] Рядом нет вашего NPC!""".trimIndent(), last(4))
    }

    @Test
    fun `shopkeeper editor and buying from its villager for the balance`() {
        start()
        val owner = op("Alex")
        s.command(owner, "/shopkeeper create")
        s.command(owner, "/shopkeeper edit")
        // As in the shop editor, the shift-click leaves the bread; the clicks then lift it, add it
        // at 22 and raise its price twice to 30.
        s.shift(owner, 27)
        assertEquals(Material.BREAD, owner.inventory.getItem(0).type)
        s.click(owner, 27, false)
        s.click(owner, 22, false)
        s.click(owner, 0, false)
        s.click(owner, 0, false)
        assertTrue(file("shopkeepers.yml").readText().contains("name: BREAD\n    price: 30"))
        // Twenty-two diamonds make 23 goods, and the last one gets slot 23, not 22.
        repeat(22) { owner.setItemOnCursor(ItemStack(Material.DIAMOND)); s.click(owner, 22, false) }
        assertEquals(23, ShopkeeperManager.shopkeepers.single().items.last().slot)
        val buyer = rich("Bob", 100)
        val villager = villagers().single()
        s.interact(buyer, villager)
        assertEquals("§eПокупка у NPC", buyer.openInventory.title)
        s.click(buyer, 0, false)
        s.join("Bob")
        assertEquals(70, balance(buyer))
        assertEquals(70, buyer.level)
        assertEquals(Material.BREAD, buyer.inventory.getItem(0).type)
        full(buyer)
        // Full inventory: 70 → 40 and 40 → 10 each drop a bread, and then 10 is short of 30.
        repeat(3) { s.click(buyer, 0, false) }
        assertEquals(listOf(Material.BREAD, Material.BREAD), drops().map { it.type })
        assertEquals("[Bob] Недостаточно опыта!", last())
        assertTrue(s.hit(buyer, villager))
        // The owner's editor is still open, so a right click on slot 0 deletes the bread good and
        // the file is saved without it.
        s.click(owner, 0, true)
        assertFalse(file("shopkeepers.yml").readText().contains("BREAD"))
    }
}
