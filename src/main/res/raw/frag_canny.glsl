// Edge strength: Sobel gradient magnitude of the luminance.
precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform vec2 texelSize;

float luma(vec2 offset) {
    return dot(texture2D(inputImageTexture, textureCoordinate + offset * texelSize).rgb,
            vec3(0.299, 0.587, 0.114));
}

void main() {
    float tl = luma(vec2(-1.0, -1.0));
    float t = luma(vec2(0.0, -1.0));
    float tr = luma(vec2(1.0, -1.0));
    float l = luma(vec2(-1.0, 0.0));
    float r = luma(vec2(1.0, 0.0));
    float bl = luma(vec2(-1.0, 1.0));
    float b = luma(vec2(0.0, 1.0));
    float br = luma(vec2(1.0, 1.0));
    float gx = (tr + 2.0 * r + br) - (tl + 2.0 * l + bl);
    float gy = (bl + 2.0 * b + br) - (tl + 2.0 * t + tr);
    float edge = clamp(length(vec2(gx, gy)), 0.0, 1.0);
    gl_FragColor = vec4(vec3(edge), 1.0);
}
