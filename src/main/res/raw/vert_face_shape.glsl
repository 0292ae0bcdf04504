attribute vec4 aPosition;
attribute vec2 aTextureCoord;
uniform mat4 vMatrix;
varying vec2 textureCoordinate;

void main() {
    gl_Position = vMatrix * aPosition;
    textureCoordinate = aTextureCoord;
}
