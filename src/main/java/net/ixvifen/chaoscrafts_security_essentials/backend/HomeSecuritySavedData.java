/*
 * Keeps, per player UUID, an ordered set of device ids linked to that player's dashboard, plus a
 * second set of devices the player chose to keep from being linked automatically. get fetches the
 * shared instance through the server's storage chain, handing it load and the constructor.
 * Mutators ignore null ids and call m_77762_ only when a set really changes, so repeated calls
 * cause no extra save. suppressAutoLink moves a device from the first set into the second, and
 * removeDevice strips a device id from every player.
 */
package net.ixvifen.chaoscrafts_security_essentials.backend;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.NotNull;

public final class HomeSecuritySavedData extends SavedData {

	private static final String DATA_NAME = "chaoscrafts_home_security";

	/**
	 * Both levels keep insertion order, so getLinked and the saved Devices lists follow link
	 * order; a player's entry stays even when unlink empties it.
	 */
	private final Map<UUID, LinkedHashSet<String>> links = new LinkedHashMap<>();
	// Per-player set of devices that must not be linked automatically.
	private final Map<UUID, LinkedHashSet<String>> suppressedAutoLinks = new LinkedHashMap<>();

	public static HomeSecuritySavedData get(ServerLevel level) {
		return level.m_7654_().m_129783_().m_8895_().m_164861_(
				HomeSecuritySavedData::load, HomeSecuritySavedData::new, DATA_NAME);
	}

	public Set<String> getLinked(UUID playerId) {
		LinkedHashSet<String> playerLinks = this.links.get(playerId);
		// Returns an unmodifiable copy, so callers cannot change the stored set, and later links
		// do not show up in a result already handed out.
		return playerLinks == null ? Set.of() : Collections.unmodifiableSet(new LinkedHashSet<>(playerLinks));
	}

	public boolean isLinked(UUID playerId, String deviceId) {
		// Null arguments give false; the empty default set stands in for a player with no links.
		return playerId != null && deviceId != null && this.links.getOrDefault(playerId, new LinkedHashSet<>()).contains(deviceId);
	}

	public boolean isAutoLinkSuppressed(UUID playerId, String deviceId) {
		return playerId != null && deviceId != null
				&& this.suppressedAutoLinks.getOrDefault(playerId, new LinkedHashSet<>()).contains(deviceId);
	}

	/** Adds a device to the player's dashboard link set. */
	public void link(UUID playerId, String deviceId) {
		// Blank ids are rejected here, while unlink and allowAutoLink accept any id.
		if (playerId == null || deviceId == null || deviceId.isBlank()) {
			return;
		}
		// add returns false for an id already present, so relinking the same device marks nothing
		// dirty.
		if (this.links.computeIfAbsent(playerId, ignored -> new LinkedHashSet<>()).add(deviceId)) {
			this.m_77762_();
		}
	}

	/** Drop a device from the player's auto-link suppression set. */
	public void allowAutoLink(UUID playerId, String deviceId) {
		if (playerId == null || deviceId == null) {
			return;
		}
		LinkedHashSet<String> set = this.suppressedAutoLinks.get(playerId);
		if (set != null && set.remove(deviceId)) {
			this.m_77762_();
		}
	}

	/** Explicit Unlink: keeps existing grants intact; only drops the dashboard link. */
	public void unlink(UUID playerId, String deviceId) {
		// No null checks are needed: a null player finds no set, and a null id is simply not
		// removed.
		LinkedHashSet<String> playerLinks = this.links.get(playerId);
		if (playerLinks != null && playerLinks.remove(deviceId)) {
			this.m_77762_();
		}
	}

	/**
	 * Mark a device as one the user wants to keep hidden from their dashboard.
	 * Removes the device from the link set if present and remembers the choice
	 * so that it is not linked again automatically.
	 */
	public void suppressAutoLink(UUID playerId, String deviceId) {
		if (playerId == null || deviceId == null || deviceId.isBlank()) {
			return;
		}
		boolean changed = false;
		LinkedHashSet<String> playerLinks = this.links.get(playerId);
		if (playerLinks != null) {
			changed |= playerLinks.remove(deviceId);
		}
		// The compound |= always evaluates its right side, so the device is recorded as suppressed
		// even when the link removal already changed state.
		changed |= this.suppressedAutoLinks
				.computeIfAbsent(playerId, ignored -> new LinkedHashSet<>())
				.add(deviceId);
		if (changed) {
			this.m_77762_();
		}
	}

	public void removeDevice(String deviceId) {
		if (deviceId == null) {
			return;
		}
		boolean changed = false;
		// Sets emptied here stay in the maps, so a player whose link set is now empty is still
		// saved.
		for (LinkedHashSet<String> playerLinks : this.links.values()) {
			changed |= playerLinks.remove(deviceId);
		}
		for (LinkedHashSet<String> playerSuppressed : this.suppressedAutoLinks.values()) {
			changed |= playerSuppressed.remove(deviceId);
		}
		if (changed) {
			this.m_77762_();
		}
	}

	public static HomeSecuritySavedData load(CompoundTag tag) {
		HomeSecuritySavedData data = new HomeSecuritySavedData();
		ListTag playerList = tag.m_128437_("Players", 10);
		for (int i = 0; i < playerList.size(); i++) {
			CompoundTag playerTag = playerList.m_128728_(i);
			// Entries without a Player value are skipped; every other entry gets a link set, even
			// an empty one, so a suppression-only player comes back with an empty link entry.
			if (!playerTag.m_128403_("Player")) {
				continue;
			}
			LinkedHashSet<String> playerLinks = new LinkedHashSet<>();
			ListTag ids = playerTag.m_128437_("Devices", 8);
			for (int j = 0; j < ids.size(); j++) {
				playerLinks.add(ids.m_128778_(j));
			}
			data.links.put(playerTag.m_128342_("Player"), playerLinks);
			LinkedHashSet<String> playerSuppressed = new LinkedHashSet<>();
			ListTag suppressedIds = playerTag.m_128437_("SuppressedAutoLinks", 8);
			for (int j = 0; j < suppressedIds.size(); j++) {
				playerSuppressed.add(suppressedIds.m_128778_(j));
			}
			// Only non-empty suppression sets are restored, matching what the save writes.
			if (!playerSuppressed.isEmpty()) {
				data.suppressedAutoLinks.put(playerTag.m_128342_("Player"), playerSuppressed);
			}
		}
		return data;
	}

	/**
	 * Writes one Players entry per linked player with its Devices list and, when it is non-empty,
	 * its SuppressedAutoLinks list.
	 */
	@Override
	public @NotNull CompoundTag m_7176_(CompoundTag tag) {
		ListTag playerList = new ListTag();
		for (Map.Entry<UUID, LinkedHashSet<String>> entry : this.links.entrySet()) {
			CompoundTag playerTag = new CompoundTag();
			playerTag.m_128362_("Player", entry.getKey());
			ListTag ids = new ListTag();
			for (String id : entry.getValue()) {
				ids.add(StringTag.m_129297_(id));
			}
			playerTag.m_128365_("Devices", ids);
			LinkedHashSet<String> playerSuppressed = this.suppressedAutoLinks.get(entry.getKey());
			if (playerSuppressed != null && !playerSuppressed.isEmpty()) {
				ListTag suppressedIds = new ListTag();
				for (String id : playerSuppressed) {
					suppressedIds.add(StringTag.m_129297_(id));
				}
				playerTag.m_128365_("SuppressedAutoLinks", suppressedIds);
			}
			playerList.add(playerTag);
		}
		// Persist player entries that have suppression choices but no explicit link set —
		// otherwise the user's "keep this hidden" memory is lost across save/load.
		for (Map.Entry<UUID, LinkedHashSet<String>> entry : this.suppressedAutoLinks.entrySet()) {
			// Skips players already written by the loop above and empty sets, so no player appears
			// twice.
			if (this.links.containsKey(entry.getKey()) || entry.getValue().isEmpty()) {
				continue;
			}
			CompoundTag playerTag = new CompoundTag();
			playerTag.m_128362_("Player", entry.getKey());
			ListTag ids = new ListTag();
			for (String id : entry.getValue()) {
				ids.add(StringTag.m_129297_(id));
			}
			playerTag.m_128365_("SuppressedAutoLinks", ids);
			playerList.add(playerTag);
		}
		tag.m_128365_("Players", playerList);
		return tag;
	}
}
