// Ambient, diffuse and specular light; each colour's alpha is its intensity.
precision mediump float;
varying vec2 vTextureCoord;
varying vec3 vNormal;
varying vec3 vPosition;
uniform sampler2D uTexture;
uniform int uUseTexture;
uniform vec4 uAmbient;
uniform vec4 uDiffuse;
uniform vec3 uDiffusePosition;
uniform vec4 uSpecular;
uniform vec3 uSpecularPosition;

void main() {
    vec4 base = uUseTexture == 1 ? texture2D(uTexture, vTextureCoord) : vec4(1.0);
    vec3 normal = normalize(vNormal);
    vec3 toDiffuse = normalize(uDiffusePosition - vPosition);
    float diffuse = max(dot(normal, toDiffuse), 0.0);
    vec3 toSpecular = normalize(uSpecularPosition - vPosition);
    vec3 halfway = normalize(toSpecular + vec3(0.0, 0.0, 1.0));
    float specular = pow(max(dot(normal, halfway), 0.0), 16.0);
    vec3 light = uAmbient.rgb * uAmbient.a + uDiffuse.rgb * uDiffuse.a * diffuse;
    vec3 color = base.rgb * light + uSpecular.rgb * uSpecular.a * specular;
    gl_FragColor = vec4(color, base.a);
}
