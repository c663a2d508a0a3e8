// Stand-in for Fabric Loader's DedicatedServerModInitializer: a `server` entrypoint of fabric.mod.json.
package net.fabricmc.api;

public interface DedicatedServerModInitializer {
    void onInitializeServer();
}
