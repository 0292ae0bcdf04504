// Tone curves as in the 1977 filter, mixed with the original by strength.
precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;
uniform float strength;

void main() {
    vec4 base = texture2D(inputImageTexture, textureCoordinate);
    vec3 color = vec3(
            texture2D(inputImageTexture2, vec2(base.r, 0.16666)).r,
            texture2D(inputImageTexture2, vec2(base.g, 0.5)).g,
            texture2D(inputImageTexture2, vec2(base.b, 0.83333)).b);
    gl_FragColor = vec4(mix(base.rgb, color, strength), base.a);
}
