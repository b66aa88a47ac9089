// Stand-in for a Bukkit command sender: prints what it is sent; ops have every permission.
package org.bukkit.command;

public class CommandSender {
    private final String name;
    public boolean op;

    public CommandSender(String name, boolean op) {
        this.name = name;
        this.op = op;
    }

    public String getName() { return name; }

    public boolean hasPermission(String permission) { return op; }

    public void sendMessage(String message) { System.out.println("[" + name + "] " + message); }
}
