// Stand-in for Forge's NetworkHooks: the spawn packet of a modded entity, with its extra spawn data.
package net.minecraftforge.network;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;

public class NetworkHooks {
    public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) {
        FriendlyByteBuf extra = new FriendlyByteBuf(Unpooled.buffer());
        if (entity instanceof IEntityAdditionalSpawnData data) data.writeSpawnData(extra);
        return new SpawnEntity(entity, extra);
    }

    /** The entity to mirror on the client and the bytes its readSpawnData reads. */
    public record SpawnEntity(Entity entity, FriendlyByteBuf extra) implements Packet<ClientGamePacketListener> {}
}
