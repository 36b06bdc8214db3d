package net.ixvifen.chaoscrafts_security_essentials.backend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SecurityDeviceIdentityTest {

    @Test
    void onlyUuidsAreStableIds() {
        assertTrue(SecurityDeviceIdentity.isStableId(SecurityDeviceIdentity.newId()));
        assertFalse(SecurityDeviceIdentity.isStableId("cam_1"));
        assertFalse(SecurityDeviceIdentity.isStableId(" "));
        assertFalse(SecurityDeviceIdentity.isStableId(null));
    }

    @Test
    void namesAreTrimmedCleanedAndCapped() {
        assertEquals("Front Door", SecurityDeviceIdentity.name("  Front\u0007 Door\n ", "x"));
        assertEquals("A".repeat(32), SecurityDeviceIdentity.name("\t" + "A".repeat(40), "x"));
        assertEquals("Garage", SecurityDeviceIdentity.name("\u0001\u0002", "Garage"));
        assertEquals("Security Device", SecurityDeviceIdentity.name(null, " "));
    }

    @Test
    void rolesAreOrderedAndOutOfRangeOrdinalsDropped() {
        assertTrue(SecurityPermissionRole.ADMIN.atLeast(SecurityPermissionRole.OPERATOR));
        assertTrue(SecurityPermissionRole.OPERATOR.atLeast(SecurityPermissionRole.OPERATOR));
        assertFalse(SecurityPermissionRole.VIEWER.atLeast(SecurityPermissionRole.OPERATOR));
        assertEquals(SecurityPermissionRole.ADMIN, SecurityPermissionRole.fromOrdinal(2));
        assertNull(SecurityPermissionRole.fromOrdinal(3));
        assertNull(SecurityPermissionRole.fromOrdinal(-1));
    }
}
