// Beauty shape: enlarges the eyes and slims the face of up to five faces. Positions are 0..1 of
// the image; faceShapeLevel (0-5) sets the strength. In landscape (direction 0 or 2) the image's
// axes are swapped against the face, so the slimming works on y.
precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform int canShape;
uniform int direction;
uniform int faceCount;
uniform int faceShapeLevel;
uniform float faceScale;
uniform float eyeRadius;
uniform float eyeAspectRatio;
uniform float leftEyeCenterPosition[10];
uniform float rightEyeCenterPosition[10];
uniform float faceCenterPosition[10];

vec2 enlarge(vec2 coord, vec2 center, float radius, float strength) {
    vec2 d = coord - center;
    float dist = length(d);
    if (dist < radius) {
        float k = 1.0 - strength * (1.0 - (dist * dist) / (radius * radius));
        return center + d * k;
    }
    return coord;
}

vec2 slim(vec2 coord, vec2 center, float radius, float strength) {
    vec2 d = coord - center;
    float dist = length(d);
    if (dist < radius) {
        float k = strength * (1.0 - dist / radius);
        if (direction == 0 || direction == 2) {
            coord.y += d.y * k;
        } else {
            coord.x += d.x * k;
        }
    }
    return coord;
}

void main() {
    vec2 coord = textureCoordinate;
    if (canShape == 1) {
        float level = float(faceShapeLevel);
        for (int i = 0; i < 5; i++) {
            if (i >= faceCount) {
                break;
            }
            vec2 leftEye = vec2(leftEyeCenterPosition[i * 2], leftEyeCenterPosition[i * 2 + 1]);
            vec2 rightEye = vec2(rightEyeCenterPosition[i * 2], rightEyeCenterPosition[i * 2 + 1]);
            vec2 face = vec2(faceCenterPosition[i * 2], faceCenterPosition[i * 2 + 1]);
            float radius = eyeRadius * max(eyeAspectRatio, 1.0);
            coord = enlarge(coord, leftEye, radius, 0.04 * level);
            coord = enlarge(coord, rightEye, radius, 0.04 * level);
            coord = slim(coord, face, faceScale * 0.5, 0.02 * level);
        }
    }
    gl_FragColor = texture2D(inputImageTexture, coord);
}
