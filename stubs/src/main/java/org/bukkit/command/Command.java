// Stand-in for the Paper API: only the members MeldaNix and adventure-platform-bukkit use.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public abstract class Command {
    private final String name;
    /**
     * Usage starts empty here; Bukkit's Command(String) constructor sets it to "/" plus the name.
     */
    private String permission, usage = "";
    private List<String> aliases = new ArrayList<>();

    protected Command(String name) { this.name = name; }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);
    public abstract List<String> tabComplete(CommandSender sender, String alias, String[] args);

    public String getName() { return name; }
    public String getPermission() { return permission; }
    public void setPermission(String permission) { this.permission = permission; }
    public String getUsage() { return usage; }
    public Command setUsage(String usage) { this.usage = usage; return this; }
    public List<String> getAliases() { return aliases; }
    public Command setAliases(List<String> aliases) { this.aliases = aliases; return this; }
}
