// Stand-in for Minecraft's ResourceProvider: resources of the loaded packs, read from the class path (assets/<namespace>/<path>).
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import net.minecraft.resources.ResourceLocation;

public interface ResourceProvider {
    ResourceProvider CLASS_PATH = location -> {
        String path = "assets/" + location.m_135827_() + "/" + location.m_135815_();
        InputStream in = ResourceProvider.class.getClassLoader().getResourceAsStream(path);
        if (in == null) throw new FileNotFoundException(path);
        return in;
    };

    InputStream open(ResourceLocation location) throws IOException;
}
