#version 150

uniform sampler2D Sampler0;

in vec2 texCoord0;

out vec4 fragColor;

// Copies the colour and forces alpha to 1 so the feed is always opaque.
void main() {
    fragColor = vec4(texture(Sampler0, texCoord0).rgb, 1.0);
}
