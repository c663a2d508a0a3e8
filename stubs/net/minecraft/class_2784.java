// Stand-in for Minecraft's WorldBorder (class_2784): a square around the world's centre.
package net.minecraft;

public record class_2784(double radius) {
    /**
     * The border is always centred on 0, 0 here; Minecraft's border can be moved.
     */
    public double method_11976() {
        return -radius;
    }

    public double method_11958() {
        return -radius;
    }

    public double method_11963() {
        return radius;
    }

    public double method_11977() {
        return radius;
    }
}
