/*
 * Keeps per-device access records: for each device id, the players granted a
 * SecurityPermissionRole and a set of protected player UUIDs. grant and setProtected create a
 * device record on demand through access(), while the lookups and revoke only read what already
 * exists. Getters return immutable copies, though the SecurityAccessEntry objects inside them are
 * the stored ones. autoLinkIfAllowed hands off to HomeSecuritySavedData, linking a device to a
 * player's dashboard unless the player suppressed it.
 */
package net.ixvifen.chaoscrafts_security_essentials.backend;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.NotNull;

public final class SecurityAccessSavedData extends SavedData {

	private static final String DATA_NAME = "chaoscrafts_security_access";

	/**
	 * Insertion order is kept, so devices are saved in the order they were first added.
	 */
	private final Map<String, DeviceAccess> devices = new LinkedHashMap<>();

	public static SecurityAccessSavedData get(ServerLevel level) {
		return level.m_7654_().m_129783_().m_8895_().m_164861_(
				SecurityAccessSavedData::load, SecurityAccessSavedData::new, DATA_NAME);
	}

	public SecurityAccessEntry getEntry(String deviceId, UUID playerId) {
		if (deviceId == null || playerId == null) {
			return null;
		}
		DeviceAccess access = this.devices.get(deviceId);
		return access == null ? null : access.grants.get(playerId);
	}

	public Map<UUID, SecurityAccessEntry> getEntries(String deviceId) {
		DeviceAccess access = this.devices.get(deviceId);
		// Map.copyOf shares the entry objects, so changing a returned entry changes the stored
		// one.
		return access == null ? Map.of() : Map.copyOf(access.grants);
	}

	public Set<UUID> getProtectedPlayers(String deviceId) {
		DeviceAccess access = this.devices.get(deviceId);
		return access == null ? Set.of() : Set.copyOf(access.protectedPlayers);
	}

	public void grant(String deviceId, UUID playerId, String name, SecurityPermissionRole role, long tickCount) {
		if (deviceId == null || playerId == null || role == null) {
			return;
		}
		// Replaces any earlier grant for the player, resetting name and last-seen tick, and always
		// calls m_77762_ even if nothing differs.
		this.access(deviceId).grants.put(playerId, new SecurityAccessEntry(playerId, name, role, tickCount));
		this.m_77762_();
	}

	/**
	 * Adds the device to the player's dashboard links unless the player chose to
	 * suppress auto-linking for it.
	 */
	public void autoLinkIfAllowed(ServerLevel level, UUID playerId, String deviceId) {
		// Reads and writes only HomeSecuritySavedData; this object's own state is untouched.
		HomeSecuritySavedData homeSecurity = HomeSecuritySavedData.get(level);
		if (!homeSecurity.isAutoLinkSuppressed(playerId, deviceId)) {
			homeSecurity.link(playerId, deviceId);
		}
	}

	public void updateName(String deviceId, UUID playerId, String name, long tickCount) {
		SecurityAccessEntry entry = this.getEntry(deviceId, playerId);
		if (entry != null) {
			// The current name is passed as the fallback to SecurityDeviceIdentity.name; a player
			// with no grant is ignored.
			entry.lastKnownName = SecurityDeviceIdentity.name(name, entry.lastKnownName);
			entry.lastSeen = tickCount;
			this.m_77762_();
		}
	}

	public void revoke(String deviceId, UUID playerId) {
		DeviceAccess access = this.devices.get(deviceId);
		if (access != null && access.grants.remove(playerId) != null) {
			this.m_77762_();
		}
	}

	public void setProtected(String deviceId, UUID playerId, boolean protectedPlayer) {
		if (deviceId == null || playerId == null) {
			return;
		}
		DeviceAccess access = this.access(deviceId);
		// add and remove report whether the set changed; clearing protection on an unknown device
		// still creates an empty record via access().
		boolean changed = protectedPlayer ? access.protectedPlayers.add(playerId) : access.protectedPlayers.remove(playerId);
		if (changed) {
			this.m_77762_();
		}
	}

	public boolean isProtected(String deviceId, UUID playerId) {
		DeviceAccess access = this.devices.get(deviceId);
		return access != null && access.protectedPlayers.contains(playerId);
	}

	public void removeDevice(String deviceId) {
		// Drops grants and protections together; dashboard links in HomeSecuritySavedData are not
		// touched here.
		if (deviceId != null && this.devices.remove(deviceId) != null) {
			this.m_77762_();
		}
	}

	public static SecurityAccessSavedData load(CompoundTag tag) {
		SecurityAccessSavedData data = new SecurityAccessSavedData();
		ListTag deviceList = tag.m_128437_("Devices", 10);
		for (int i = 0; i < deviceList.size(); i++) {
			CompoundTag deviceTag = deviceList.m_128728_(i);
			String deviceId = deviceTag.m_128461_("Id");
			// Device entries whose Id reads as empty are skipped.
			if (deviceId.isEmpty()) {
				continue;
			}
			DeviceAccess access = new DeviceAccess();
			ListTag grantList = deviceTag.m_128437_("Grants", 10);
			for (int j = 0; j < grantList.size(); j++) {
				CompoundTag grantTag = grantList.m_128728_(j);
				if (!grantTag.m_128403_("Player")) {
					continue;
				}
				UUID playerId = grantTag.m_128342_("Player");
				SecurityPermissionRole role = SecurityPermissionRole.fromOrdinal(grantTag.m_128451_("Role"));
				// A role that fromOrdinal returns as null drops the grant rather than loading it
				// with the constructor's default.
				if (role != null) {
					access.grants.put(playerId, new SecurityAccessEntry(
							playerId,
							grantTag.m_128461_("Name"),
							role,
							grantTag.m_128454_("LastSeen")));
				}
			}
			ListTag protectedList = deviceTag.m_128437_("Protected", 11);
			for (int j = 0; j < protectedList.size(); j++) {
				int[] raw = protectedList.m_128767_(j);
				// Only arrays of exactly four ints are turned into UUIDs; others are ignored.
				if (raw.length == 4) {
					access.protectedPlayers.add(fromIntArray(raw));
				}
			}
			data.devices.put(deviceId, access);
		}
		return data;
	}

	@Override
	public @NotNull CompoundTag m_7176_(CompoundTag tag) {
		ListTag deviceList = new ListTag();
		for (Map.Entry<String, DeviceAccess> device : this.devices.entrySet()) {
			CompoundTag deviceTag = new CompoundTag();
			deviceTag.m_128359_("Id", device.getKey());
			ListTag grantList = new ListTag();
			for (SecurityAccessEntry entry : device.getValue().grants.values()) {
				CompoundTag grantTag = new CompoundTag();
				grantTag.m_128362_("Player", entry.playerId);
				grantTag.m_128359_("Name", entry.lastKnownName);
				// Role is stored by ordinal and read back with fromOrdinal, so the order of
				// SecurityPermissionRole constants must stay stable across saves.
				grantTag.m_128405_("Role", entry.role.ordinal());
				grantTag.m_128356_("LastSeen", entry.lastSeen);
				grantList.add(grantTag);
			}
			deviceTag.m_128365_("Grants", grantList);
			ListTag protectedList = new ListTag();
			for (UUID player : device.getValue().protectedPlayers) {
				protectedList.add(new IntArrayTag(toIntArray(player)));
			}
			deviceTag.m_128365_("Protected", protectedList);
			deviceList.add(deviceTag);
		}
		tag.m_128365_("Devices", deviceList);
		return tag;
	}

	private DeviceAccess access(String deviceId) {
		return this.devices.computeIfAbsent(deviceId, ignored -> new DeviceAccess());
	}

	/**
	 * Access state for one device: grants keyed by player, plus protected players, both kept in
	 * insertion order.
	 */
	private static final class DeviceAccess {
		private final Map<UUID, SecurityAccessEntry> grants = new LinkedHashMap<>();
		private final Set<UUID> protectedPlayers = new LinkedHashSet<>();
	}

	/**
	 * Splits each 64-bit half into high and low 32 bits; for example, most bits 0x0000000100000002
	 * give 1 then 2.
	 */
	private static int[] toIntArray(UUID uuid) {
		long most = uuid.getMostSignificantBits();
		long least = uuid.getLeastSignificantBits();
		return new int[] {
				(int) (most >>> 32), (int) most,
				(int) (least >>> 32), (int) least
		};
	}

	private static UUID fromIntArray(int[] raw) {
		// Masking the low word stops sign extension: raw[1] = -1 becomes 0x00000000FFFFFFFF, not
		// all ones, before it is ORed with raw[0] shifted up.
		long most = ((long) raw[0] << 32) | (raw[1] & 0xffffffffL);
		long least = ((long) raw[2] << 32) | (raw[3] & 0xffffffffL);
		return new UUID(most, least);
	}
}
