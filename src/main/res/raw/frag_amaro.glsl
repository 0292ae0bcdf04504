// Amaro: a blow-out layer (overlay blend), an overlay map and tone curves (rows of
// inputImageTexture4 for red, green and blue), mixed with the original by strength.
precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;
uniform sampler2D inputImageTexture3;
uniform sampler2D inputImageTexture4;
uniform float strength;

void main() {
    vec4 base = texture2D(inputImageTexture, textureCoordinate);
    vec3 blowout = texture2D(inputImageTexture2, textureCoordinate).rgb;
    vec3 color = mix(2.0 * base.rgb * blowout, 1.0 - 2.0 * (1.0 - base.rgb) * (1.0 - blowout),
            step(0.5, base.rgb));
    vec4 overlayMap = texture2D(inputImageTexture3, textureCoordinate);
    color = mix(color, overlayMap.rgb, overlayMap.a);
    color = vec3(
            texture2D(inputImageTexture4, vec2(color.r, 0.16666)).r,
            texture2D(inputImageTexture4, vec2(color.g, 0.5)).g,
            texture2D(inputImageTexture4, vec2(color.b, 0.83333)).b);
    gl_FragColor = vec4(mix(base.rgb, color, strength), base.a);
}
