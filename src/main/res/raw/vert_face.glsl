attribute vec4 aPosition;
attribute vec2 aTextureCoord;
attribute vec2 aTextureCoord2;
uniform mat4 vMatrix;
varying vec2 textureCoordinate;
varying vec2 textureCoordinate2;

void main() {
    gl_Position = vMatrix * aPosition;
    textureCoordinate = aTextureCoord;
    textureCoordinate2 = aTextureCoord2;
}
