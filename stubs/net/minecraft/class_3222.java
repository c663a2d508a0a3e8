// Stand-in for Minecraft's ServerPlayerEntity (class_3222): a player online, who prints what it is sent.
package net.minecraft;

public record class_3222(String name, int permissionLevel) {
    /**
     * overlay is ignored here; Minecraft shows such messages above the hotbar.
     */
    public void method_7353(class_2561 message, boolean overlay) {
        System.out.println("[" + name + "] " + message.getString());
    }
}
