// Skin smoothing: the bilateral result replaces the original by smoothDegree, less so on edges.
precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D bilateralImageTexture;
uniform sampler2D cannyImageTexture;
uniform float smoothDegree;

void main() {
    vec4 original = texture2D(inputImageTexture, textureCoordinate);
    vec4 smoothed = texture2D(bilateralImageTexture, textureCoordinate);
    float edge = texture2D(cannyImageTexture, textureCoordinate).r;
    float amount = smoothDegree * (1.0 - smoothstep(0.1, 0.5, edge));
    gl_FragColor = vec4(mix(original.rgb, smoothed.rgb, amount), original.a);
}
