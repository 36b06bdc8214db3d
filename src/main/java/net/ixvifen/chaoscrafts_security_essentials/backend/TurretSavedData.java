/*
 * Persists the turret registry as a list of compound tags under "Turrets", holding entries in
 * memory in a map keyed by turret id. `get` obtains the shared instance through the level's data
 * storage, which uses `load` to rebuild it and `m_7176_` to write it out. `addTurret` and
 * `removeTurret` call `m_77762_` after each change.
 */
package net.ixvifen.chaoscrafts_security_essentials.backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.NotNull;

public class TurretSavedData extends SavedData {
    private static final String DATA_NAME = "chaoscrafts_turrets";

    /**
     * Keyed by id, so a second entry with the same id replaces the first.
     */
    private final Map<String, TurretInfo> turrets = new HashMap<>();

    public static TurretSavedData get(ServerLevel level) {
        // Always resolves through the server's `m_129783_` level, whatever level is passed, so all
        // callers share one instance.
        return level.m_7654_().m_129783_()
                .m_8895_()
                .m_164861_(TurretSavedData::load, TurretSavedData::new, DATA_NAME);
    }

    public static TurretSavedData load(CompoundTag tag) {
        TurretSavedData data = new TurretSavedData();
        // Tag type 10 is the NBT compound type, so only compound entries are read from the list.
        ListTag list = tag.m_128437_("Turrets", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            TurretInfo info = new TurretInfo();
            info.id = t.m_128461_("Id");
            // A missing or unstable id is replaced and `m_77762_` is called, as `addTurret` does
            // after a change, so the new id counts as a modification.
            if (!SecurityDeviceIdentity.isStableId(info.id)) {
                info.id = SecurityDeviceIdentity.newId();
                data.m_77762_();
            }
            info.owner = t.m_128403_("Owner") ? t.m_128342_("Owner") : null;
            info.ownerName = t.m_128461_("OwnerName");
            info.x = t.m_128451_("X");
            info.y = t.m_128451_("Y");
            info.z = t.m_128451_("Z");
            info.dimension = t.m_128461_("Dimension");
            info.name = SecurityDeviceIdentity.name(t.m_128461_("Name"), "Turret");
            info.enabled = t.m_128471_("Enabled");
            info.targetMode = TurretInfo.TargetMode.fromOrdinal(t.m_128451_("TargetMode"));
            // Entries lacking "PatrolMode" fall back to `STATIONARY`; a missing arc or speed keeps
            // whatever value `TurretInfo` starts with.
            info.patrolMode = t.m_128441_("PatrolMode") ? PatrolMode.fromOrdinal(t.m_128451_("PatrolMode")) : PatrolMode.STATIONARY;
            if (t.m_128441_("PatrolArc")) info.patrolArcDegrees = t.m_128457_("PatrolArc");
            if (t.m_128441_("PatrolSpeed")) info.patrolSpeedDegreesPerTick = t.m_128457_("PatrolSpeed");
            data.turrets.put(info.id, info);
        }
        return data;
    }

    @NotNull
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (TurretInfo info : turrets.values()) {
            CompoundTag t = new CompoundTag();
            // Null strings are written as "", so after reloading those fields hold "" rather than
            // null.
            t.m_128359_("Id", info.id == null ? "" : info.id);
            if (info.owner != null) t.m_128362_("Owner", info.owner);
            t.m_128405_("X", info.x);
            t.m_128405_("Y", info.y);
            t.m_128405_("Z", info.z);
            t.m_128359_("Dimension", info.dimension == null ? "" : info.dimension);
            t.m_128359_("Name", info.name == null ? "" : info.name);
            t.m_128359_("OwnerName", info.ownerName == null ? "" : info.ownerName);
            t.m_128379_("Enabled", info.enabled);
            // Enum ordinals are stored, so reordering the enum constants changes what saved values
            // mean.
            t.m_128405_("TargetMode", info.targetMode.ordinal());
            t.m_128405_("PatrolMode", info.patrolMode.ordinal());
            t.m_128350_("PatrolArc", info.patrolArcDegrees);
            t.m_128350_("PatrolSpeed", info.patrolSpeedDegreesPerTick);
            list.add(t);
        }
        tag.m_128365_("Turrets", list);
        return tag;
    }

    public void addTurret(TurretInfo info) {
        turrets.put(info.id, info);
        m_77762_();
    }

    public void removeTurret(String id) {
        turrets.remove(id);
        m_77762_();
    }

    public TurretInfo getTurret(String id) {
        return turrets.get(id);
    }

    public TurretInfo findByLocation(String dimension, int x, int y, int z) {
        for (TurretInfo info : turrets.values()) {
            // Linear scan over all entries; the first match in map order is returned.
            if (info.x == x && info.y == y && info.z == z && Objects.equals(info.dimension, dimension)) {
                return info;
            }
        }
        return null;
    }

    public List<TurretInfo> getAllTurrets() {
        // The list is new, but its elements are the stored objects, so changing them changes the
        // registry.
        return new ArrayList<>(turrets.values());
    }

    public List<TurretInfo> getTurretsByOwner(UUID owner) {
        List<TurretInfo> result = new ArrayList<>();
        for (TurretInfo info : turrets.values()) {
            // A null owner argument matches nothing and yields an empty list.
            if (info.owner != null && info.owner.equals(owner)) {
                result.add(info);
            }
        }
        return result;
    }
}
