// Stand-in for Minecraft's ItemEntity (class_1542): an item lying on the ground.
package net.minecraft;

public final class class_1542 extends class_1297 {
    public class_1542(double x, double y, double z) {
        super(x, y, z);
    }
}
