// Stand-in for Minecraft's Box (class_238): an axis-aligned box.
package net.minecraft;

public record class_238(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
    public boolean contains(class_1297 entity) {
        // Only the position is tested here; Minecraft's entity lookups test the hitbox.
        return entity.x >= minX && entity.x < maxX && entity.y >= minY && entity.y < maxY
                && entity.z >= minZ && entity.z < maxZ;
    }
}
