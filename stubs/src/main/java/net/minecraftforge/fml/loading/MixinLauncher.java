// Stand-in for Forge's launcher start-up: boots Mixin with the configs the mods.toml files name and returns the
// transforming class loader every game and mod class comes from.
package net.minecraftforge.fml.loading;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import net.minecraftforge.fml.ModLoader;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.service.MixinService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MixinLauncher {
    private static final Logger LOGGER = LoggerFactory.getLogger("MixinLauncher");
    private static TransformingClassLoader loader;

    private MixinLauncher() {}

    /** Boots Mixin once a JVM and returns the game's class loader (the same one on every call). */
    public static synchronized ClassLoader boot() {
        if (loader != null) return loader;
        ClassLoader parent = MixinLauncher.class.getClassLoader();
        loader = new TransformingClassLoader(parent);
        MixinBootstrap.init();
        LauncherMixinService service = (LauncherMixinService) MixinService.getService();
        List<String> configs = ModLoader.findMixinConfigs(parent);
        for (String config : configs) Mixins.addConfiguration(config);
        service.gotoPhase(Phase.INIT);
        service.gotoPhase(Phase.DEFAULT);
        loader.setTransformer(service.createTransformer());
        LOGGER.info("Mixin booted with {}", configs);
        return loader;
    }

    /**
     * Calls a static method (any access), found by name and argument count, of a class loaded through the game's
     * loader, so that code runs inside the transformed game. The class must not sit in a mixin package.
     */
    public static Object call(String className, String methodName, Object... args) throws Exception {
        Class<?> type = Class.forName(className, true, boot());
        for (Method method : type.getDeclaredMethods()) {
            if (!method.getName().equals(methodName) || method.getParameterCount() != args.length
                    || !Modifier.isStatic(method.getModifiers())) continue;
            method.setAccessible(true);
            try {
                return method.invoke(null, args);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof Error error) throw error;
                throw (Exception) e.getCause();
            }
        }
        throw new NoSuchMethodException(className + "." + methodName);
    }

    static TransformingClassLoader loader() { return loader; }
}
