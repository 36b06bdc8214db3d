// Stand-in for the device mod's AppFactory: app factories by id.
package net.ixvifen.chaoscrafts_device_mod.client.app;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

public final class AppFactory {
    private static final Map<String, Supplier<? extends IApp>> FACTORIES = new LinkedHashMap<>();

    private AppFactory() {}

    public static void registerApp(String id, Supplier<? extends IApp> factory) { FACTORIES.put(id, factory); }

    /** Accepted and ignored: there is no marketplace here. */
    public static void registerMarketplaceCategory(String id, String category) {}

    /** Accepted and ignored: there is no marketplace here. */
    public static void registerAppPage(String id, String page) {}

    /** A new app for the id, or null when none is registered. */
    public static IApp createApp(String id) {
        Supplier<? extends IApp> factory = FACTORIES.get(id);
        return factory == null ? null : factory.get();
    }
}
