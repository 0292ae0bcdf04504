attribute vec4 aPosition;
attribute vec2 aTextureCoord;
attribute vec3 aNormal;
uniform mat4 uMVPMatrix;
uniform mat4 uModelMatrix;
varying vec2 vTextureCoord;
varying vec3 vNormal;
varying vec3 vPosition;

void main() {
    gl_Position = uMVPMatrix * aPosition;
    vTextureCoord = aTextureCoord;
    vNormal = normalize((uModelMatrix * vec4(aNormal, 0.0)).xyz);
    vPosition = (uModelMatrix * aPosition).xyz;
}
