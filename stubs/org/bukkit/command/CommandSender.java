// Заглушка Bukkit API: тот, кто вводит команды (игрок или консоль).
package org.bukkit.command;

public interface CommandSender {
    String getName();

    boolean isOp();

    boolean hasPermission(String permission);

    void sendMessage(String message);
}
