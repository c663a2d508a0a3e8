// Stand-in for Minecraft's Entity (class_1297): a position in a world, until it is discarded.
package net.minecraft;

public class class_1297 {
    public final double x;
    public final double y;
    public final double z;
    private boolean removed;

    public class_1297(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public boolean method_31481() {
        return removed;
    }

    public void method_31472() {
        // This stub only flags the entity; Minecraft also takes it out of its world.
        removed = true;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " at " + x + " " + y + " " + z;
    }
}
