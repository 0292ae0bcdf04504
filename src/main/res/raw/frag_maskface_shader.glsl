// Face swap: colour from the other face in the frame, shape from the mask image's alpha.
precision mediump float;
varying vec2 textureCoordinate;
varying vec2 textureCoordinate2;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;

void main() {
    vec3 face = texture2D(inputImageTexture, textureCoordinate).rgb;
    float alpha = texture2D(inputImageTexture2, textureCoordinate2).a;
    gl_FragColor = vec4(face, alpha);
}
