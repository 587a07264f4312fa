// Заглушка Bukkit API: основа событий (сюда свёрнут и Cancellable).
package org.bukkit.event;

public class Event {
    private boolean cancelled;

    /**
     * Every event can be cancelled here. In Bukkit only Cancellable ones can.
     */
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean value) { cancelled = value; }
}
