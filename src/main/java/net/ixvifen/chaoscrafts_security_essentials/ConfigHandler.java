/*
 * Declares the mod's two Forge configuration specs and exposes their live values. A static
 * initializer builds a Client and a Common value holder, each against its own
 * ForgeConfigSpec.Builder, then freezes each builder into the spec that CSEMain registers. Each
 * holder's constructor pushes one section, defines its entries with defaults, comments and allowed
 * ranges, and pops the section, so keys sit under client or gameplay. Other code reads values
 * through the public holder fields once Forge has loaded the files.
 */
package net.ixvifen.chaoscrafts_security_essentials;

import net.minecraftforge.common.ForgeConfigSpec;

public final class ConfigHandler {

    /**
     * Each spec is paired with the holder whose constructor filled its builder. Both are final and
     * set in the static block, so they are assigned exactly once, when the class initializes.
     */
    public static final ForgeConfigSpec CLIENT_SPEC;
    public static final Client CLIENT;

    public static final ForgeConfigSpec COMMON_SPEC;
    public static final Common COMMON;

    static {
        final ForgeConfigSpec.Builder clientBuilder = new ForgeConfigSpec.Builder();
        // The holder must be constructed before build(), because its constructor is what defines
        // the entries on the builder. Building first would produce a spec with none of these keys.
        CLIENT = new Client(clientBuilder);
        CLIENT_SPEC = clientBuilder.build();

        final ForgeConfigSpec.Builder commonBuilder = new ForgeConfigSpec.Builder();
        COMMON = new Common(commonBuilder);
        COMMON_SPEC = commonBuilder.build();
    }

    private ConfigHandler() {}

    /**
     * Gameplay values stored in the common file. Forge checks each ranged entry on load and
     * corrects a missing or out-of-range value, for example a turretRange of 500 in the file.
     */
    public static class Common {
        public final ForgeConfigSpec.DoubleValue turretTurnSpeed;
        public final ForgeConfigSpec.DoubleValue turretRange;
        public final ForgeConfigSpec.DoubleValue turretRotationOffset;
        public final ForgeConfigSpec.DoubleValue turretRoundsPerMinute;
        public final ForgeConfigSpec.DoubleValue turretDamage;
        public final ForgeConfigSpec.IntValue turretSpinUpTime;
        public final ForgeConfigSpec.DoubleValue turretMaxSpinSpeed;
        public final ForgeConfigSpec.DoubleValue turretBulletSpeed;
        public final ForgeConfigSpec.DoubleValue turretBulletInaccuracy;
        public final ForgeConfigSpec.DoubleValue turretBulletSpreadDelay;
        public final ForgeConfigSpec.IntValue turretOverheatThreshold;
        public final ForgeConfigSpec.IntValue turretOverheatCooldown;
        public final ForgeConfigSpec.IntValue turretSoundVolume;
        public final ForgeConfigSpec.IntValue ammoBoxCapacity;

        Common(final ForgeConfigSpec.Builder builder) {
            // Entries defined between this push and the matching pop get dotted paths under the
            // section, so the range entry below is stored as gameplay.turretRange.
            builder.push("gameplay");

            // defineInRange takes the key, default, minimum and maximum in that order. At the
            // default of 5.0 degrees per tick, a 90-degree swing takes 90 / 5 = 18 ticks.
            turretTurnSpeed = builder
                    .comment("The turn speed of the Minigun Turret (degrees per tick).")
                    .defineInRange("turretTurnSpeed", 5.0, 0.1, 180.0);

            turretRange = builder
                    .comment("The range of the Minigun Turret (blocks).")
                    .defineInRange("turretRange", 32.0, 1.0, 128.0);

            turretRotationOffset = builder
                    .comment("Rotation offset for the turret model (degrees). Adjust if the turret is not facing the target.")
                    .defineInRange("turretRotationOffset", 0.0, -360.0, 360.0);

            // The default of 600 rounds per minute is 10 rounds per second. At the standard 20
            // game ticks per second, that is one round every 2 ticks.
            turretRoundsPerMinute = builder
                    .comment("The fire rate of the Minigun Turret in Rounds Per Minute (RPM).")
                    .defineInRange("turretRoundsPerMinute", 600.0, 1.0, 10000.0);

            turretDamage = builder
                    .comment("The damage per shot of the Minigun Turret.")
                    .defineInRange("turretDamage", 2.0, 0.1, 100.0);

            // The default of 40 ticks is 2 seconds at 20 ticks per second. The minimum of 0
            // permits a zero-tick spin-up.
            turretSpinUpTime = builder
                    .comment("The time it takes for the barrel to spin up before shooting (ticks).")
                    .defineInRange("turretSpinUpTime", 40, 0, 200);

            turretMaxSpinSpeed = builder
                    .comment("The maximum rotation speed of the barrel (degrees per tick).")
                    .defineInRange("turretMaxSpinSpeed", 40.0, 1.0, 360.0);

            turretBulletSpeed = builder
                    .comment("The speed of the turret bullets.")
                    .defineInRange("turretBulletSpeed", 3.0, 0.1, 10.0);

            turretBulletInaccuracy = builder
                    .comment("The inaccuracy of the turret bullets.")
                    .defineInRange("turretBulletInaccuracy", 0.5, 0.0, 10.0);

            turretBulletSpreadDelay = builder
                    .comment("The distance (in blocks) the bullet travels straight before spread is applied.")
                    .defineInRange("turretBulletSpreadDelay", 10.0, 0.0, 100.0);

            // With the defaults, 500 rounds at 600 rounds per minute is 50 seconds of continuous
            // fire. The 100-tick cooldown below is 5 seconds.
            turretOverheatThreshold = builder
                    .comment("Number of continuous rounds fired before the turret overheats.")
                    .defineInRange("turretOverheatThreshold", 500, 1, 10000);

            turretOverheatCooldown = builder
                    .comment("Time in ticks the turret stays overheated before it can fire again.")
                    .defineInRange("turretOverheatCooldown", 100, 1, 1200);

            turretSoundVolume = builder
                    .comment("Master volume for turret spin-up, spinning, firing, and shutdown sounds (percent). Distance falloff is defined by the turret sound profile.")
                    .defineInRange("turretSoundVolume", 100, 0, 100);

            ammoBoxCapacity = builder
                    .comment("The maximum number of rounds an Ammo Box can hold.")
                    .defineInRange("ammoBoxCapacity", 100, 1, Integer.MAX_VALUE - 1);

            builder.pop();
        }
    }

    /**
     * Presentation and local-performance settings, loaded only on the client. The String entries
     * use plain define, whose check is only that the value is a String. Unlike the ranged numbers,
     * they are not restricted to the options their comments list, so any text in the file is kept.
     */
    public static class Client {
        public final ForgeConfigSpec.BooleanValue experimentalOverheatingTint;
        public final ForgeConfigSpec.IntValue turretSoundRange;
        public final ForgeConfigSpec.IntValue cameraMaxFps;
        public final ForgeConfigSpec.IntValue cameraMaxActiveStreams;
        public final ForgeConfigSpec.IntValue cameraCapturesPerRenderTick;
        public final ForgeConfigSpec.BooleanValue cameraDebugOverlay;
        public final ForgeConfigSpec.ConfigValue<String> cameraCrtProfile;
        public final ForgeConfigSpec.ConfigValue<String> cameraCrtProjection;
        public final ForgeConfigSpec.ConfigValue<String> cameraCrtQuality;
        public final ForgeConfigSpec.ConfigValue<String> homeSecurityTheme;
        public final ForgeConfigSpec.BooleanValue cameraReducedMotion;
        public final ForgeConfigSpec.BooleanValue homeSecurityHighContrast;
        public final ForgeConfigSpec.DoubleValue cameraCrtEffectIntensity;
        public final ForgeConfigSpec.ConfigValue<String> cameraStaticDetail;
        public final ForgeConfigSpec.IntValue cameraStaticRefreshRate;
        public final ForgeConfigSpec.DoubleValue cameraStaticIntensity;
        public final ForgeConfigSpec.DoubleValue cameraStaticInterference;
        public final ForgeConfigSpec.DoubleValue cameraStaticVerticalRoll;
        public final ForgeConfigSpec.ConfigValue<String> cameraStaticColor;

        Client(final ForgeConfigSpec.Builder builder) {
            builder.push("client");

            experimentalOverheatingTint = builder
                    .comment("Enable experimental overheating tint/glow effect for the Minigun Turret.")
                    .define("experimentalOverheatingTint", false);

            // Under the linear falloff the comment describes, the default range of 48 means a
            // listener 12 blocks away is at 25% of the range and hears 75% volume. At 48 blocks
            // the sound is silent.
            turretSoundRange = builder
                    .comment("Maximum distance at which turret sounds can be heard. Volume decreases smoothly by 1% for each 1% of this range and is silent at the limit (blocks).")
                    .defineInRange("turretSoundRange", 48, 1, 256);

            // The default sits at the maximum, so this key can only lower the capture rate from
            // 60, down to a floor of 1.
            cameraMaxFps = builder
                    .comment("Maximum client-side security camera capture rate. 60 FPS requires substantial GPU time for every active feed.")
                    .defineInRange("cameraMaxFps", 60, 1, 60);

            cameraMaxActiveStreams = builder
                    .comment("Maximum simultaneous local camera feeds rendered by the Home Security app.")
                    .defineInRange("cameraMaxActiveStreams", 4, 1, 8);

            // Minimum, maximum and default are all 1. Any other number written to the file is
            // outside the range and is corrected back to 1.
            cameraCapturesPerRenderTick = builder
                    .comment("Full alternate world renders per player frame. Fixed to one because Minecraft, Embeddium and Oculus share translucent and temporal renderer state; the focused feed is prioritized.")
                    .defineInRange("cameraCapturesPerRenderTick", 1, 1, 1);

            cameraDebugOverlay = builder
                    .comment("Show camera id, capture backend, and sequence number over security feeds for visual validation.")
                    .define("cameraDebugOverlay", false);

            cameraCrtProfile = builder
                    .comment("Home Security display treatment: classic_cctv, warm_crt, clean_monitor, or off. This never changes capture output.")
                    .define("cameraCrtProfile", "classic_cctv");

            cameraCrtProjection = builder
                    .comment("Physical CRT projection: wide_analog, native_16_9, or broadcast_4_3. Wide Analog restores the reference bowed surveillance-tube face without changing raw capture output.")
                    .define("cameraCrtProjection", "wide_analog");

            cameraCrtQuality = builder
                    .comment("CRT mesh/effect quality: performance, balanced, or high. Raw camera resolution is unchanged.")
                    .define("cameraCrtQuality", "high");

            homeSecurityTheme = builder
                    .comment("Home Security console theme: industrial_retro or modern_premium.")
                    .define("homeSecurityTheme", "industrial_retro");

            cameraReducedMotion = builder
                    .comment("Freeze decorative CRT shimmer/noise motion while preserving camera and status updates.")
                    .define("cameraReducedMotion", false);

            homeSecurityHighContrast = builder
                    .comment("Increase Home Security control outlines and text separation.")
                    .define("homeSecurityHighContrast", false);

            // The range 0.25 to 1.0 with the default at the top lets this key weaken the effect to
            // a quarter, but never raise it or reach zero. Its comment names cameraCrtProfile's
            // off option as the way to turn the treatment off.
            cameraCrtEffectIntensity = builder
                    .comment("Global presentation-only CRT effect intensity. Raw camera output is unchanged.")
                    .defineInRange("cameraCrtEffectIntensity", 1.0, 0.25, 1.0);

            cameraStaticDetail = builder
                    .comment("Analogue static cell size: coarse, medium, or fine. This changes presentation only.")
                    .define("cameraStaticDetail", "medium");

            // Bounded to 4 through 30, with the default of 18 in between. The comment ties lower
            // values to an older-hardware look.
            cameraStaticRefreshRate = builder
                    .comment("How often analogue snow receives a new pattern. Lower rates feel more like old surveillance hardware.")
                    .defineInRange("cameraStaticRefreshRate", 18, 4, 30);

            // This and the next two static strengths are fractions from 0.0 to 1.0, with defaults
            // of 0.78, 0.40 and 0.35.
            cameraStaticIntensity = builder
                    .comment("Contrast of unavailable-signal snow.")
                    .defineInRange("cameraStaticIntensity", 0.78, 0.0, 1.0);

            cameraStaticInterference = builder
                    .comment("Horizontal jitter and broken synchronization strength for unavailable signals.")
                    .defineInRange("cameraStaticInterference", 0.40, 0.0, 1.0);

            cameraStaticVerticalRoll = builder
                    .comment("Vertical hold/rolling-band strength for unavailable signals.")
                    .defineInRange("cameraStaticVerticalRoll", 0.35, 0.0, 1.0);

            cameraStaticColor = builder
                    .comment("Analogue static tint: neutral, warm, or cold.")
                    .define("cameraStaticColor", "neutral");

            builder.pop();
        }
    }
}
