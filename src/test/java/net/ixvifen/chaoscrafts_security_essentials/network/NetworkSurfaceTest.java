/*
 * Round-trips each network message type on the channel through its static encode and decode
 * methods. One sample is built per type, and the classes of the samples must equal the channel's
 * registered types in order. Each sample is then encoded into a Netty-backed buffer, decoded, and
 * compared. filled, fields and assertSame all work by reflection over public instance fields.
 * filled sets each field away from its default, and assertSame walks lists and the project's own
 * classes, so a failure names a path built from the type name, field names and list indexes.
 */
package net.ixvifen.chaoscrafts_security_essentials.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.netty.buffer.Unpooled;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.ixvifen.chaoscrafts_security_essentials.TestGame;
import net.ixvifen.chaoscrafts_security_essentials.backend.*;
import net.ixvifen.chaoscrafts_security_essentials.network.packet.CameraPackets.*;
import net.ixvifen.chaoscrafts_security_essentials.network.packet.SecurityPackets.*;
import net.ixvifen.chaoscrafts_security_essentials.network.packet.TurretPackets.*;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NetworkSurfaceTest {
    /**
     * Fixed device id and player id, shared by the samples and by every UUID field that filled
     * sets.
     */
    static final String ID = "5b0c1f6e-3a4d-4c55-9d1e-2f7a8b9c0d11";
    static final UUID P = UUID.fromString("0f1e2d3c-4b5a-6978-8796-a5b4c3d2e1f0");
    /** The turret's camera-view and AI-overlay toggles are the client's own and never sent. */
    static final Set<String> CLIENT_ONLY = Set.of("cameraViewEnabled", "aiOverlayEnabled");

    @Test
    void everyRegisteredMessageSurvivesItsEncoderAndDecoder(@TempDir Path gameDir) throws Exception {
        TestGame.open(gameDir);
        SecurityAccessEntry entry = new SecurityAccessEntry(P, "Bob", SecurityPermissionRole.OPERATOR, 1234L);
        // Set after construction so that the decoded entry is also checked for online being true.
        entry.online = true;
        SecurityPlayerRef ref = new SecurityPlayerRef(P, "Carol", true);
        // Info objects pass through filled, so a field the codec skips would decode to a different
        // value and fail the comparison.
        List<Object> samples = List.of(new CameraNearbyRequest(), new CameraNearbyResponse(List.of(filled(new CameraInfo()))),
                new CameraListRequest(), new CameraListResponse(List.of(filled(new CameraInfo()))), new CameraRemovePacket(ID),
                new CameraSubscribeRequest(ID), new CameraUnsubscribeRequest(ID), new CameraPairRequest(ID), new CameraUnpairRequest(ID),
                new CameraPatrolSettingsRequest(ID, PatrolMode.STATIONARY, 80.0F, 0.5F, 40), new RenameDeviceRequest(true, ID, "Porch"),
                new GrantAccessRequest(true, ID, P, SecurityPermissionRole.OPERATOR), new RevokeAccessRequest(true, ID, P),
                new SetTurretProtectedRequest(ID, P, true), new AccessListRequest(true, ID),
                new AccessListResponse(true, ID, List.of(entry), List.of(ref)), new PlayerDirectoryRequest(true, ID),
                new PlayerDirectoryResponse(List.of(ref)), new MutationResultPacket(true, ID, "grant", true, "Access updated"),
                new TurretNearbyRequest(), new TurretListResponse(List.of(filled(new TurretInfo()))), new TurretPairRequest(ID),
                new TurretUnpairRequest(ID), new TurretUpdateSettingsRequest(filled(new TurretInfo())),
                new TurretUpdatePacket(filled(new TurretInfo())), new TurretRemovePacket(ID), new TurretStatusPacket(ID, 12.5F, -4.0F, 77, true),
                new TurretAmmoStatusPacket(ID, 900L, 3, 1500L, true), new TurretSoundPacket(new BlockPos(1, -2, 3), true),
                new TurretAiOverlayData(ID, List.of(new TurretAiOverlayData.OverlayEntry(7, "minecraft:zombie", 0xFF0000))),
                new TurretSubscribeRequest(ID), new TurretUnsubscribeRequest(ID));

        // The lists are compared in order, so the samples must name every registered type exactly
        // once, in the channel's registration order. A new message type fails here until a sample
        // is added at its position.
        assertEquals(samples.stream().map(Object::getClass).toList(), NetworkHandler.getChannel().messageTypes());
        for (Object sample : samples) {
            Class<?> type = sample.getClass();
            FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
            // encode and decode are looked up as public static methods and invoked with a null
            // receiver. A type without them fails with NoSuchMethodException.
            type.getMethod("encode", type, FriendlyByteBuf.class).invoke(null, sample, buf);
            Object decoded = type.getMethod("decode", FriendlyByteBuf.class).invoke(null, buf);
            // An empty buffer shows that decode consumed exactly the bytes encode wrote.
            assertEquals(0, buf.readableBytes(), type.getSimpleName() + " left bytes unread");
            assertSame(sample, decoded, type.getSimpleName());
        }
    }

    /** Gives every field a value other than its default, so a field the wire drops shows. */
    static <T> T filled(T info) throws IllegalAccessException {
        // n rises with each numeric or String field, so no two fields share a value. For example,
        // an int, long, float and String field in that order get 101, 10002, 3.25F and the field's
        // name followed by 4.
        int n = 1;
        for (Field f : fields(info)) {
            Class<?> t = f.getType();
            Object[] constants = t.getEnumConstants();
            // Booleans flip and enums move to the next constant by ordinal, wrapping round, or to
            // constant 1 when the field is null. Any other field type throws, so a new field type
            // needs a rule here.
            if (t == int.class) f.setInt(info, 100 + n++);
            else if (t == long.class) f.setLong(info, 10_000L + n++);
            else if (t == float.class) f.setFloat(info, n++ + 0.25F);
            else if (t == boolean.class) f.setBoolean(info, !f.getBoolean(info));
            else if (t == String.class) f.set(info, f.getName() + n++);
            else if (t == UUID.class) f.set(info, P);
            else if (constants != null) f.set(info, constants[f.get(info) == null ? 1 : (((Enum<?>) f.get(info)).ordinal() + 1) % constants.length]);
            else throw new AssertionError("No sample value for " + f);
        }
        return info;
    }

    static void assertSame(Object expected, Object actual, String path) throws IllegalAccessException {
        if (expected instanceof List<?> list) {
            assertEquals(list.size(), ((List<?>) actual).size(), path + ".size");
            for (int i = 0; i < list.size(); i++) assertSame(list.get(i), ((List<?>) actual).get(i), path + "[" + i + "]");
        } else if (expected != null && expected.getClass().getName().startsWith("net.ixvifen.")) {
            // Classes under net.ixvifen. must match exactly and are compared field by field.
            // Everything else, null included, falls through to equals.
            assertEquals(expected.getClass(), actual.getClass(), path);
            for (Field f : fields(expected)) assertSame(f.get(expected), f.get(actual), path + "." + f.getName());
        } else {
            assertEquals(expected, actual, path);
        }
    }

    /**
     * getFields gives public fields, inherited ones too. Statics and the client-only toggles are
     * dropped, so filled and assertSame skip them on every class.
     */
    static List<Field> fields(Object o) {
        return List.of(o.getClass().getFields()).stream()
                .filter(f -> !Modifier.isStatic(f.getModifiers()) && !CLIENT_ONLY.contains(f.getName())).toList();
    }
}
