// Stand-in for Minecraft's MultiBufferSource: a buffer per render type, drawn when the batch ends.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.LinkedHashMap;
import java.util.Map;

public interface MultiBufferSource {
    /** getBuffer */
    VertexConsumer m_6299_(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> builders = new LinkedHashMap<>();

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            // Each type keeps its own builder until endBatch, where Minecraft's flushes a shared
            // builder when an unfixed type changes.
            return builders.computeIfAbsent(type, t -> {
                BufferBuilder builder = new BufferBuilder(256);
                builder.m_166779_(t.mode(), t.format());
                return builder;
            });
        }

        /** endBatch */
        public void m_109911_() {
            for (Map.Entry<RenderType, BufferBuilder> e : builders.entrySet()) {
                e.getKey().setup();
                BufferUploader.m_231202_(e.getValue().m_231175_());
                e.getKey().clear();
            }
            builders.clear();
        }
    }
}
