// Four frame layers over the image, blended normal, overlay, screen and soft light in turn.
precision mediump float;
varying vec2 textureCoordinate;
varying vec2 textureCoordinate2;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;
uniform sampler2D inputImageTexture3;
uniform sampler2D inputImageTexture4;
uniform sampler2D inputImageTexture5;

vec3 overlay(vec3 base, vec3 blend) {
    return mix(2.0 * base * blend, 1.0 - 2.0 * (1.0 - base) * (1.0 - blend), step(0.5, base));
}

vec3 softLight(vec3 base, vec3 blend) {
    return mix(2.0 * base * blend + base * base * (1.0 - 2.0 * blend),
            sqrt(base) * (2.0 * blend - 1.0) + 2.0 * base * (1.0 - blend), step(0.5, blend));
}

void main() {
    vec4 base = texture2D(inputImageTexture, textureCoordinate);
    vec4 normalLayer = texture2D(inputImageTexture2, textureCoordinate2);
    vec4 overlayLayer = texture2D(inputImageTexture3, textureCoordinate2);
    vec4 screenLayer = texture2D(inputImageTexture4, textureCoordinate2);
    vec4 softLayer = texture2D(inputImageTexture5, textureCoordinate2);
    vec3 color = mix(base.rgb, normalLayer.rgb, normalLayer.a);
    color = mix(color, overlay(color, overlayLayer.rgb), overlayLayer.a);
    color = mix(color, 1.0 - (1.0 - color) * (1.0 - screenLayer.rgb), screenLayer.a);
    color = mix(color, softLight(color, softLayer.rgb), softLayer.a);
    gl_FragColor = vec4(color, base.a);
}
