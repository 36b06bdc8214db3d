// Stand-in for the device mod's AppRegistry: name, description and version of each known app, loaded at once.
package net.ixvifen.chaoscrafts_device_mod.client.app;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

public final class AppRegistry {
    private static final AppRegistry INSTANCE = new AppRegistry();
    private final Map<String, AppInfo> apps = new ConcurrentHashMap<>();

    public record AppInfo(String id, String name, String description, String version) {}

    private AppRegistry() {}

    public static AppRegistry getInstance() { return INSTANCE; }

    /** Nothing loads in the background here, so this is already complete. */
    public CompletableFuture<Void> getLoadedFuture() { return CompletableFuture.completedFuture(null); }

    /** The stored info, or null before registerAppInfo. */
    public AppInfo getAppInfo(String id) { return apps.get(id); }

    public CompletableFuture<Void> registerAppInfo(String id, String name, String description, String version) {
        apps.put(id, new AppInfo(id, name, description, version));
        return CompletableFuture.completedFuture(null);
    }
}
