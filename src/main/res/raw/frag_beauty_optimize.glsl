#extension GL_OES_EGL_image_external : require
// Camera frame with edge-preserving smoothing: neighbours four texels away count by how close
// their colour is; mSmoothDegree mixes the smoothed colour in.
precision mediump float;
varying vec2 textureCoordinate;
uniform samplerExternalOES inputImageTexture;
uniform float texelWidthOffset;
uniform float texelHeightOffset;
uniform float distanceNormalizationFactor;
uniform float mSmoothDegree;

void main() {
    vec4 center = texture2D(inputImageTexture, textureCoordinate);
    vec2 stepX = vec2(texelWidthOffset, 0.0);
    vec2 stepY = vec2(0.0, texelHeightOffset);
    vec3 sum = center.rgb;
    float weightSum = 1.0;
    vec3 c;
    float w;
    c = texture2D(inputImageTexture, textureCoordinate - stepX).rgb;
    w = max(0.0, 1.0 - distance(c, center.rgb) * distanceNormalizationFactor);
    sum += c * w; weightSum += w;
    c = texture2D(inputImageTexture, textureCoordinate + stepX).rgb;
    w = max(0.0, 1.0 - distance(c, center.rgb) * distanceNormalizationFactor);
    sum += c * w; weightSum += w;
    c = texture2D(inputImageTexture, textureCoordinate - stepY).rgb;
    w = max(0.0, 1.0 - distance(c, center.rgb) * distanceNormalizationFactor);
    sum += c * w; weightSum += w;
    c = texture2D(inputImageTexture, textureCoordinate + stepY).rgb;
    w = max(0.0, 1.0 - distance(c, center.rgb) * distanceNormalizationFactor);
    sum += c * w; weightSum += w;
    gl_FragColor = vec4(mix(center.rgb, sum / weightSum, mSmoothDegree), 1.0);
}
