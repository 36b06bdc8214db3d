// Stand-in for Forge's transforming class loader: defines the game and mod classes itself (child first), each one
// passed through the Mixin transformer; libraries, the JDK and this launcher package come from the parent.
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

final class TransformingClassLoader extends ClassLoader {
    private static final String[] PARENT_PACKAGES = {
            "java.", "org.spongepowered.", "org.objectweb.", "org.slf4j.", "org.lwjgl.", "com.google.", "org.joml.",
            "io.netty.", "com.electronwill.", "net.jodah.", "org.junit.", "org.opentest4j.", "org.apiguardian.",
            "net.minecraftforge.fml.loading."};

    static { registerAsParallelCapable(); }

    private IMixinTransformer transformer;

    TransformingClassLoader(ClassLoader parent) { super("game", parent); }

    void setTransformer(IMixinTransformer transformer) { this.transformer = transformer; }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> type = findLoadedClass(name);
            if (type == null) {
                URL file = ownClassFile(name);
                if (file == null) return getParent().loadClass(name);
                byte[] bytes = transformer.transformClassBytes(name, name, read(file));
                type = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) resolveClass(type);
            return type;
        }
    }

    /** The class file this loader defines itself: on the class path (not the JDK) and outside the parent packages. */
    private URL ownClassFile(String name) {
        for (String prefix : PARENT_PACKAGES) if (name.startsWith(prefix)) return null;
        URL file = getParent().getResource(name.replace('.', '/') + ".class");
        return file == null || file.getProtocol().equals("jrt") ? null : file;
    }

    /** The untransformed bytes of any class the parent can see (JDK included), or null. */
    byte[] classBytes(String name) {
        URL file = getParent().getResource(name.replace('.', '/') + ".class");
        return file == null ? null : read(file);
    }

    boolean isLoaded(String name) { return findLoadedClass(name) != null; }

    private static byte[] read(URL file) {
        try (InputStream in = file.openStream()) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
