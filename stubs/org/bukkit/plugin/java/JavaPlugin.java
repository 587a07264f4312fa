// Заглушка Bukkit API: основа плагина; папку данных ему даёт сервер-заглушка.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public class JavaPlugin {
    private final Logger logger = Logger.getLogger(getClass().getSimpleName());
    private File dataFolder;

    public void init(File dataFolder) { this.dataFolder = dataFolder; }

    public Server getServer() { return Bukkit.getServer(); }
    public File getDataFolder() { return dataFolder; }
    public Logger getLogger() { return logger; }

    public void onEnable() {}
    public void onDisable() {}

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }

    public void saveResource(String name, boolean replace) {
        File file = new File(dataFolder, name);
        // Returns silently when the file exists, unlike Bukkit, which logs a warning.
        if (file.exists() && !replace) return;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(name)) {
            if (in == null) throw new IllegalArgumentException("Нет ресурса " + name);
            file.getParentFile().mkdirs();
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            // Rethrows, unlike Bukkit, which only logs copy failures.
            throw new UncheckedIOException(e);
        }
    }
}
