// Stand-in for Minecraft's ServerPlayer: a player on the integrated server; its messages are printed.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    /** server */
    public final MinecraftServer f_8924_;
    /** The messages this player was shown, oldest first. */
    public final List<String> messages = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.f_8924_ = server;
    }

    /** serverLevel */
    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        messages.add(message.getString());
        super.m_5661_(message, actionBar);
    }
}
