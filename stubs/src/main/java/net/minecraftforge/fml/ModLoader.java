// Stand-in for Forge's mod loading: reads META-INF/mods.toml, builds each @Mod class with its bus, registers the
// @Mod.EventBusSubscriber classes for this side, fires the registry events, then common and client setup.
package net.minecraftforge.fml;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.core.Registry;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegisterEvent;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger("ModLoader");
    private static final String MOD = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";

    /** A loaded mod: its id, its mod bus and its instance. */
    public record LoadedMod(String modId, IEventBus bus, Object instance) {}

    private final ClassLoader classLoader;
    private final List<LoadedMod> mods = new ArrayList<>();

    public ModLoader(ClassLoader classLoader) { this.classLoader = classLoader; }

    public List<LoadedMod> mods() { return mods; }

    /** The mod ids named by every META-INF/mods.toml on the class path, with the folder or jar that holds it. */
    public static List<Map.Entry<String, URL>> findMods(ClassLoader loader) {
        List<Map.Entry<String, URL>> found = new ArrayList<>();
        try {
            for (URL url : Collections.list(loader.getResources("META-INF/mods.toml"))) {
                try (InputStream in = url.openStream()) {
                    Config toml = new TomlParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
                    List<Config> entries = toml.get("mods");
                    for (Config entry : entries) found.add(Map.entry(entry.get("modId"), url));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return found;
    }

    /** The mixin config names listed under [[mixins]] in every META-INF/mods.toml on the class path. */
    public static List<String> findMixinConfigs(ClassLoader loader) {
        List<String> configs = new ArrayList<>();
        try {
            for (URL url : Collections.list(loader.getResources("META-INF/mods.toml"))) {
                try (InputStream in = url.openStream()) {
                    List<Config> entries = new TomlParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).get("mixins");
                    if (entries != null) for (Config entry : entries) configs.add(entry.get("config"));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return configs;
    }

    /** Loads every mod, then fires registration and the setup events for the given side. */
    public void load(Dist dist) {
        List<Map.Entry<String, URL>> found = findMods(classLoader);
        List<ScannedClass> scanned = new ArrayList<>();
        for (Map.Entry<String, URL> entry : found) scanned.addAll(scan(entry.getValue()));
        for (Map.Entry<String, URL> entry : found) {
            String modId = entry.getKey();
            IEventBus bus = IEventBus.create();
            ModLoadingContext.get().setActiveModId(modId);
            Object instance = null;
            for (ScannedClass c : scanned) {
                if (modId.equals(c.modValue)) instance = construct(c.name, bus);
            }
            for (ScannedClass c : scanned) {
                // A subscriber with no modid is registered once for every mod found, since the
                // scan pools classes from all mods; Forge gives it only to the mod of its own
                // file.
                if (!c.subscriber || !(c.subscriberModId.isEmpty() || c.subscriberModId.equals(modId))) continue;
                if (!c.dists.isEmpty() && !c.dists.contains(dist.name())) continue;
                (c.modBus ? bus : MinecraftForge.EVENT_BUS).register(loadClass(c.name));
            }
            mods.add(new LoadedMod(modId, bus, instance));
            LOGGER.info("Loaded mod {} ({})", modId, instance == null ? "no @Mod class" : instance.getClass().getName());
        }
        for (Registry<?> registry : Registry.all()) post(new RegisterEvent(registry));
        post(new FMLCommonSetupEvent());
        if (dist == Dist.CLIENT) {
            Minecraft minecraft = Minecraft.m_91087_();
            // Only en_us.json in each mod id's namespace is read, and only once, unlike the game,
            // which loads the chosen language from every namespace and reloads it with resource
            // packs.
            loadLanguage();
            loadSounds(minecraft);
            post(new FMLClientSetupEvent());
            post(new RegisterParticleProvidersEvent(minecraft.f_91061_));
            if (minecraft.hasGraphics()) post(new RegisterShadersEvent(ResourceProvider.CLASS_PATH));
            minecraft.runTasks();
        }
    }

    private void post(net.minecraftforge.eventbus.api.Event event) {
        // Mods receive each event in turn on the calling thread, whereas Forge dispatches common
        // and client setup to mods in parallel on worker threads.
        for (LoadedMod mod : mods) {
            ModLoadingContext.get().setActiveModId(mod.modId());
            mod.bus().post(event);
        }
    }

    private Object construct(String className, IEventBus bus) {
        Class<?> type = loadClass(className);
        try {
            try {
                return type.getConstructor(FMLJavaModLoadingContext.class).newInstance(new FMLJavaModLoadingContext(bus));
            } catch (NoSuchMethodException e) {
                return type.getConstructor().newInstance();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not construct mod class " + className, e.getCause() != null ? e.getCause() : e);
        }
    }

    private Class<?> loadClass(String name) {
        try {
            return Class.forName(name, true, classLoader);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the scan read from one class's annotations, without loading it. */
    private static final class ScannedClass {
        String name;
        String modValue;
        boolean subscriber;
        String subscriberModId = "";
        boolean modBus;
        final List<String> dists = new ArrayList<>();
    }

    /** Reads the annotations of every class next to the mods.toml (a folder or a jar). */
    private static List<ScannedClass> scan(URL modsToml) {
        List<ScannedClass> result = new ArrayList<>();
        try {
            String spec = modsToml.toString();
            Path root;
            FileSystem jar = null;
            if (spec.startsWith("jar:")) {
                jar = FileSystems.newFileSystem(Path.of(new URL(spec.substring(4, spec.indexOf("!/"))).toURI()));
                root = jar.getPath("/");
            } else {
                root = Path.of(modsToml.toURI()).getParent().getParent();
            }
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                    ScannedClass c = read(Files.readAllBytes(file));
                    if (c.modValue != null || c.subscriber) result.add(c);
                }
            }
            if (jar != null) jar.close();
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Could not scan " + modsToml, e);
        }
        return result;
    }

    private static ScannedClass read(byte[] bytes) {
        ScannedClass c = new ScannedClass();
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                c.name = name.replace('/', '.');
            }

            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (MOD.equals(descriptor)) {
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visit(String name, Object value) { c.modValue = (String) value; }
                    };
                }
                if (!SUBSCRIBER.equals(descriptor)) return null;
                c.subscriber = true;
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(String name, Object value) { if (name.equals("modid")) c.subscriberModId = (String) value; }

                    @Override
                    public void visitEnum(String name, String descriptor, String value) { if (name.equals("bus")) c.modBus = value.equals("MOD"); }

                    @Override
                    public AnnotationVisitor visitArray(String name) {
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visitEnum(String n, String d, String value) { c.dists.add(value); }
                        };
                    }
                };
            }
        }, ClassReader.SKIP_CODE);
        return c;
    }

    /** Fills Component's translations from every assets/<ns>/lang/en_us.json of the loaded mods. */
    private void loadLanguage() {
        for (LoadedMod mod : mods) {
            JsonObject lang = json(new ResourceLocation(mod.modId(), "lang/en_us.json"));
            if (lang != null) lang.entrySet().forEach(e -> Component.LANGUAGE.put(e.getKey(), e.getValue().getAsString()));
        }
    }

    /** Registers each mod's sounds.json entries with the sound manager. */
    private void loadSounds(Minecraft minecraft) {
        for (LoadedMod mod : mods) {
            JsonObject sounds = json(new ResourceLocation(mod.modId(), "sounds.json"));
            if (sounds == null) continue;
            for (Map.Entry<String, JsonElement> e : sounds.entrySet()) {
                List<Sound> files = new ArrayList<>();
                for (JsonElement file : e.getValue().getAsJsonObject().getAsJsonArray("sounds")) {
                    // Only the file name is taken; the weight, volume, pitch, stream and type
                    // fields of the game's sounds.json format are ignored, so an entry of type
                    // event is treated as a file.
                    String name = file.isJsonObject() ? file.getAsJsonObject().get("name").getAsString() : file.getAsString();
                    files.add(new Sound(new ResourceLocation(name.contains(":") ? name : mod.modId() + ":" + name)));
                }
                minecraft.m_91106_().register(new ResourceLocation(mod.modId(), e.getKey()), new WeighedSoundEvents(files));
            }
        }
    }

    private static JsonObject json(ResourceLocation location) {
        try (InputStream in = ResourceProvider.CLASS_PATH.open(location)) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            return null;
        }
    }
}
