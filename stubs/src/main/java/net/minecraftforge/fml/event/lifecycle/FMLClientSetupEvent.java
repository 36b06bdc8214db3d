// Stand-in for Forge's FMLClientSetupEvent: fired on the mod bus on the client; queued work runs on the main thread.
package net.minecraftforge.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;
import net.minecraft.client.Minecraft;
import net.minecraftforge.eventbus.api.Event;

public class FMLClientSetupEvent extends Event {
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        Minecraft.m_91087_().execute(() -> {
            work.run();
            done.complete(null);
        });
        return done;
    }
}
