// Заглушка Bukkit API: команда (плагин смотрит только на её метку).
package org.bukkit.command;

public class Command {
}
