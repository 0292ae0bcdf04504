// One direction of a separable bilateral filter: nine taps along singleStepOffset, each weighted
// by distance and by colour closeness. beautyLevel widens the colour range.
precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform vec2 singleStepOffset;
uniform float beautyLevel;

void main() {
    vec4 center = texture2D(inputImageTexture, textureCoordinate);
    float range = 0.1 + 0.1 * beautyLevel;
    vec3 sum = vec3(0.0);
    float weightSum = 0.0;
    for (int i = -4; i <= 4; i++) {
        vec3 c = texture2D(inputImageTexture, textureCoordinate + singleStepOffset * float(i)).rgb;
        float spatial = 1.0 - abs(float(i)) / 5.0;
        float closeness = max(0.0, 1.0 - distance(c, center.rgb) / range);
        float w = spatial * closeness;
        sum += c * w;
        weightSum += w;
    }
    gl_FragColor = vec4(sum / max(weightSum, 0.0001), center.a);
}
