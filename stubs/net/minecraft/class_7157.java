// Stand-in for Minecraft's CommandRegistryAccess (class_7157): only passed along.
package net.minecraft;

public final class class_7157 { }
