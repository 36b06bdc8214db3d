// Stand-in for the running game: an integrated server and the client in one JVM, driven by a player's actions.
package net.minecraft.client.main;

import com.mojang.authlib.GameProfile;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Mirrors server changes onto the client by direct listener calls in one JVM: block states and
 * block entity data are copied at once, sounds and particles start on the client, and each added
 * entity gets a client copy with the same id. Minecraft's integrated server instead reaches its
 * client through packets on a connection. Actions act on the server player and the local player
 * separately, so tp, look and sneak each update both.
 */
public class GameSession implements MinecraftServer.Listener {
    public final MinecraftServer server;
    public final Minecraft minecraft = Minecraft.m_91087_();
    private final Map<Integer, Entity> clientEntities = new HashMap<>();
    private ServerPlayer player;

    /** Opens (or creates) the world in gameDir/saves/worldName. */
    public GameSession(Path gameDir, String worldName) {
        server = new MinecraftServer(gameDir.resolve("saves").resolve(worldName));
        server.setListener(this);
        minecraft.f_91073_ = new ClientLevel(Level.f_46428_);
        minecraft.f_91074_ = null;
        minecraft.f_91061_.setLevel(minecraft.f_91073_);
        for (Map.Entry<BlockPos, BlockState> e : server.m_129783_().placedBlocks().entrySet()) blockChanged(server.m_129783_(), e.getKey());
    }

    public ServerPlayer player() { return player; }

    /** player NAME: joins (or switches to) that player; the client plays as them. */
    public ServerPlayer player(String name) {
        player = server.login(name);
        LocalPlayer local = new LocalPlayer(minecraft.f_91073_, new GameProfile(player.m_20148_(), name));
        local.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
        minecraft.f_91074_ = local;
        return player;
    }

    /** tp X Y Z */
    public void tp(double x, double y, double z) {
        player.m_7678_(x, y, z, player.m_146908_(), player.m_146909_());
        minecraft.f_91074_.m_7678_(x, y, z, player.m_146908_(), player.m_146909_());
    }

    /** look YAW PITCH */
    public void look(float yaw, float pitch) {
        player.m_146922_(yaw);
        player.m_146926_(pitch);
        minecraft.f_91074_.m_146922_(yaw);
        minecraft.f_91074_.m_146926_(pitch);
    }

    /** give ITEM [N]: the stack goes into the selected slot */
    public ItemStack give(String itemId, int count) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(itemId.contains(":") ? itemId : "chaoscrafts_security_essentials:" + itemId));
        if (item == null) throw new IllegalArgumentException("Unknown item " + itemId);
        ItemStack stack = new ItemStack(item, count);
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
        return stack;
    }

    private BlockHitResult hit(BlockPos pos) {
        return new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false);
    }

    /** place X Y Z: uses the held block item on that spot */
    public InteractionResult place(BlockPos pos) {
        ItemStack held = player.m_21120_(InteractionHand.MAIN_HAND);
        if (held.m_41619_()) return InteractionResult.PASS;
        return held.m_41720_().m_6225_(new UseOnContext(server.m_129783_(), player, InteractionHand.MAIN_HAND, hit(pos)));
    }

    /** use X Y Z: right-clicks the block */
    public InteractionResult use(BlockPos pos) {
        ServerLevel level = server.m_129783_();
        BlockState state = level.m_8055_(pos);
        return state.m_60734_().m_6227_(state, level, pos, player, InteractionHand.MAIN_HAND, hit(pos));
    }

    /** sneak on|off */
    public void sneak(boolean on) {
        player.m_20260_(on);
        minecraft.f_91074_.m_20260_(on);
    }

    /** break X Y Z */
    public void breakBlock(BlockPos pos) { server.m_129783_().m_46961_(pos, true); }

    /** spawn zombie|pig X Y Z */
    public Entity spawn(String kind, double x, double y, double z) {
        EntityType<?> type = switch (kind) {
            case "zombie" -> EntityType.f_20501_;
            case "pig" -> EntityType.f_20510_;
            default -> throw new IllegalArgumentException("Unknown mob " + kind);
        };
        Entity entity = type.m_20615_(server.m_129783_());
        entity.m_7678_(x, y, z, 0, 0);
        server.m_129783_().m_7967_(entity);
        return entity;
    }

    /** menu put SLOT: the held stack into a slot of the open container */
    public boolean menuPut(int slotIndex) {
        if (player.f_36096_ == null) return false;
        Slot slot = player.f_36096_.m_38853_(slotIndex);
        ItemStack held = player.m_21120_(InteractionHand.MAIN_HAND);
        if (held.m_41619_() || !slot.m_5857_(held) || !slot.m_7993_().m_41619_()) return false;
        slot.m_5852_(held.m_41620_(1));
        return true;
    }

    /** tick N: server tick, packet delivery, client tick */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tick();
            NetworkRegistry.deliverAll();
            clientTick();
        }
    }

    protected void clientTick() {
        minecraft.runTasks();
        ClientLevel level = minecraft.f_91073_;
        level.setGameTime(server.m_129783_().m_46467_());
        for (Map.Entry<Integer, Entity> e : new HashMap<>(clientEntities).entrySet()) {
            Entity serverEntity = server.m_129783_().m_6815_(e.getKey());
            // An entity gone from the server is discarded on the client at the next client tick,
            // rather than on a removal packet as in Minecraft.
            if (serverEntity == null || serverEntity.m_213877_()) {
                e.getValue().m_146870_();
                clientEntities.remove(e.getKey());
            }
        }
        level.tickBlockEntities();
        level.tickEntities();
        minecraft.f_91061_.m_107388_();
        minecraft.m_91106_().m_120389_(false);
        if (minecraft.f_91080_ != null) minecraft.f_91080_.m_86600_();
        minecraft.runFrame(1.0F);
    }

    /** quit: the players log out, the world is saved and its sounds stop */
    public void quit() {
        minecraft.m_91106_().stopAll();
        for (ServerPlayer p : new java.util.ArrayList<>(server.m_6846_().m_11314_())) server.m_6846_().m_11286_(p);
        server.saveEverything();
    }

    @Override
    public void blockChanged(ServerLevel level, BlockPos pos) {
        ClientLevel client = minecraft.f_91073_;
        client.m_7731_(pos, level.m_8055_(pos), 3);
        BlockEntity be = level.m_7702_(pos);
        BlockEntity clientBe = client.m_7702_(pos);
        if (be == null || clientBe == null) return;
        Packet<?> packet = be.m_58483_();
        if (packet instanceof ClientboundBlockEntityDataPacket data) {
            // The connection argument is null here, where Forge passes the client's network
            // connection.
            clientBe.onDataPacket(null, data);
        } else {
            clientBe.handleUpdateTag(be.m_5995_());
        }
    }

    @Override
    public void sound(ServerLevel level, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        minecraft.m_91106_().m_120367_(new SimpleSoundInstance(sound, source, volume, pitch, RandomSource.m_216327_(), x, y, z));
    }

    @Override
    public void entityAdded(ServerLevel level, Entity entity) {
        Entity copy = entity.m_6095_().m_20615_(minecraft.f_91073_);
        if (copy == null) return;
        copy.m_20234_(entity.m_19879_());
        copy.m_7678_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity.m_146908_(), entity.m_146909_());
        copy.m_20256_(entity.m_20184_());
        if (entity.m_5654_() instanceof NetworkHooks.SpawnEntity spawn && copy instanceof IEntityAdditionalSpawnData data) {
            data.readSpawnData(spawn.extra());
        }
        minecraft.f_91073_.m_7967_(copy);
        clientEntities.put(entity.m_19879_(), copy);
    }

    @Override
    public void particles(ServerLevel level, ParticleOptions type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        if (count == 0) {
            minecraft.f_91061_.m_107370_(type, x, y, z, dx * speed, dy * speed, dz * speed);
            return;
        }
        RandomSource random = RandomSource.m_216327_();
        for (int i = 0; i < count; i++) {
            minecraft.f_91061_.m_107370_(type, x + random.m_188583_() * dx, y + random.m_188583_() * dy, z + random.m_188583_() * dz,
                    random.m_188583_() * speed, random.m_188583_() * speed, random.m_188583_() * speed);
        }
    }
}
