#version 150

uniform sampler2D Sampler0;
uniform vec4 ColorModulator;

// SignalState: 0 live, 1 initializing, 2 no connection, 3 error, 4 connecting,
// 5 degraded (the last good frame is still shown). 1 to 4 show static.
uniform float SignalState;
uniform float SignalTime;
uniform float TemporalMotion;
uniform float PresentationEnabled;
uniform float CalibrationMode;
uniform float PowerOnProgress;

uniform vec2 ScreenSize;
uniform float Curvature;
uniform float Overscan;
uniform float TubeProjection;
uniform vec2 TubeBow;
uniform float TubeBulge;
uniform float MaskExponent;
uniform vec2 MaskScale;
uniform float EdgeSoftness;

uniform float ScanlineStrength;
uniform float VignetteStrength;
uniform float ChromaticAberration;
uniform float PhosphorStrength;
uniform float HalationStrength;
uniform float GlassStrength;
uniform float FlickerStrength;
uniform float Brightness;
uniform float Saturation;
uniform vec3 ColorTint;

uniform float NoiseStrength;
uniform float NoiseIntensity;
uniform float NoiseCellSize;
uniform float NoiseRefreshRate;
uniform float NoiseSeed;
uniform vec3 NoiseTint;
uniform float InterferenceStrength;
uniform float VerticalRollStrength;

in vec2 texCoord0;

out vec4 fragColor;

float hash(vec3 p) {
    p = fract(p * vec3(0.1031, 0.1030, 0.0973));
    p += dot(p, p.yzx + 33.33);
    return fract((p.x + p.y) * p.z);
}

// Screen UV to source UV, the same formulas as CrtProjectionMath.screenToSource and
// CrtProjectionMath.legacyTubeToSource.
vec2 screenToSource(vec2 uv) {
    vec2 p = uv * 2.0 - 1.0;
    if (TubeProjection > 0.5) {
        vec2 tube = p * (1.0 + max(TubeBow, 0.0) * p.yx * p.yx);
        float bulge = clamp(TubeBulge, 0.0, 0.45);
        return tube * (1.0 - bulge + bulge * tube * tube) * 0.5 + 0.5;
    }
    float curve = max(Curvature, 0.0);
    float r2 = p.x * p.x * 0.78 + p.y * p.y;
    float radial = 1.0 + curve * r2 + curve * 0.12 * r2 * r2;
    vec2 norm = vec2(1.0 + curve * 0.78 + curve * 0.12 * 0.78 * 0.78, 1.0 + curve + curve * 0.12);
    return p * radial / max(norm, 0.001) / max(Overscan, 1.0) * 0.5 + 0.5;
}

// Colour bars with an 8x8 grid of 1-pixel lines.
vec3 testPattern(vec2 src) {
    float bar = floor(clamp(src.x, 0.0, 0.999) * 8.0);
    vec3 color = 0.75 * vec3(mod(bar, 4.0) < 2.0, bar < 4.0, mod(bar, 2.0) < 1.0);
    vec2 gap = abs(fract(src * 8.0 + 0.5) - 0.5) * ScreenSize / 8.0;
    return min(gap.x, gap.y) < 0.75 ? vec3(1.0) : color;
}

// Analogue snow: one random level per cell and refresh frame, with torn rows and a rolling bar.
vec3 staticSnow(vec2 src, float frame, float time) {
    vec2 cells = src * ScreenSize / max(NoiseCellSize, 1.0);
    float tear = hash(vec3(floor(cells.y), frame, NoiseSeed + 7.0));
    cells.x += (tear - 0.5) * InterferenceStrength * 6.0;
    float snow = hash(vec3(floor(cells), frame + NoiseSeed));
    float level = mix(0.07, 0.14 + 0.72 * snow, clamp(NoiseIntensity * NoiseStrength, 0.0, 1.0));
    level += InterferenceStrength * 0.3 * step(0.96, tear);
    float roll = fract(src.y + time * 0.35);
    level *= 1.0 - VerticalRollStrength * 0.6 * (1.0 - smoothstep(0.0, 0.12, roll));
    return level * NoiseTint;
}

// The camera frame with colour fringes, a little glow and fine grain.
vec3 liveFeed(vec2 src, float frame) {
    vec2 pixel = 1.0 / ScreenSize;
    if (SignalState > 4.5) {
        src.x += (hash(vec3(floor(src.y * ScreenSize.y), frame, NoiseSeed)) - 0.5) * InterferenceStrength * 0.02;
    }
    vec2 fringe = (src - 0.5) * 2.0 * ChromaticAberration * pixel;
    vec3 color = vec3(texture(Sampler0, src + fringe).r, texture(Sampler0, src).g, texture(Sampler0, src - fringe).b);
    vec3 glow = 0.5 * (texture(Sampler0, src + 3.0 * pixel).rgb + texture(Sampler0, src - 3.0 * pixel).rgb);
    color += glow * glow * HalationStrength;
    float grain = SignalState > 4.5 ? max(NoiseStrength, 0.08) : NoiseStrength;
    return color + (hash(vec3(floor(src * ScreenSize), frame + NoiseSeed)) - 0.5) * 2.0 * grain;
}

void main() {
    vec2 src = screenToSource(texCoord0);
    vec2 soft = vec2(max(EdgeSoftness, 0.001));
    vec2 inside = smoothstep(vec2(0.0), soft, src) * smoothstep(vec2(0.0), soft, 1.0 - src);
    bool live = SignalState < 0.5 || SignalState > 4.5;

    if (PresentationEnabled < 0.5) {
        float onImage = float(src == clamp(src, 0.0, 1.0));
        fragColor = vec4(texture(Sampler0, src).rgb, onImage) * ColorModulator;
        return;
    }

    // TemporalMotion 0 freezes everything that moves.
    float time = SignalTime * TemporalMotion;
    float frame = floor(time * max(NoiseRefreshRate, 1.0));
    vec3 color = CalibrationMode > 0.5 ? testPattern(src)
            : live ? liveFeed(src, frame) : staticSnow(src, frame, time);

    color = mix(vec3(dot(color, vec3(0.299, 0.587, 0.114))), color, Saturation) * ColorTint * Brightness;
    color *= 1.0 - ScanlineStrength * mod(floor(src.y * ScreenSize.y), 2.0);
    float column = mod(floor(texCoord0.x * ScreenSize.x), 3.0);
    color *= mix(vec3(1.0), 0.7 + 0.6 * vec3(equal(vec3(column), vec3(0.0, 1.0, 2.0))), PhosphorStrength * 0.5);

    vec2 p = texCoord0 * 2.0 - 1.0;
    color *= clamp(1.0 - VignetteStrength * 0.5 * dot(p, p), 0.0, 1.0);
    color += GlassStrength * 0.25 * pow(max(1.0 - length(p - vec2(-0.45, 0.55)), 0.0), 2.0);
    color *= 1.0 - FlickerStrength * (0.5 + 0.5 * sin(time * 377.0));
    color *= inside.x * inside.y * step(abs(p.y), clamp(PowerOnProgress, 0.0, 1.0));

    // The tube face is a rounded rectangle (superellipse); outside it the bezel shows through.
    float n = max(MaskExponent, 1.0);
    float d = pow(pow(abs(p.x) / MaskScale.x, n) + pow(abs(p.y) / MaskScale.y, n), 1.0 / n);
    float alpha = 1.0 - smoothstep(1.0 - max(EdgeSoftness, 0.001), 1.0, d);
    fragColor = vec4(clamp(color, 0.0, 1.0), alpha) * ColorModulator;
}
