// Colour lookup table (512x512: 8x8 tiles of 64x64, blue picks the tile), then a soft-light layer.
precision mediump float;
varying vec2 textureCoordinate;
varying vec2 textureCoordinate2;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;
uniform sampler2D inputImageTexture3;

vec3 lookup(vec3 color) {
    float blue = color.b * 63.0;
    vec2 tile1;
    tile1.y = floor(floor(blue) / 8.0);
    tile1.x = floor(blue) - tile1.y * 8.0;
    vec2 tile2;
    tile2.y = floor(ceil(blue) / 8.0);
    tile2.x = ceil(blue) - tile2.y * 8.0;
    vec2 inTile = 0.5 / 512.0 + (63.0 / 512.0) * color.rg;
    vec3 c1 = texture2D(inputImageTexture2, tile1 * 0.125 + inTile).rgb;
    vec3 c2 = texture2D(inputImageTexture2, tile2 * 0.125 + inTile).rgb;
    return mix(c1, c2, fract(blue));
}

void main() {
    vec4 base = texture2D(inputImageTexture, textureCoordinate);
    vec3 color = lookup(base.rgb);
    vec4 layer = texture2D(inputImageTexture3, textureCoordinate2);
    vec3 soft = mix(2.0 * color * layer.rgb + color * color * (1.0 - 2.0 * layer.rgb),
            sqrt(color) * (2.0 * layer.rgb - 1.0) + 2.0 * color * (1.0 - layer.rgb), step(0.5, layer.rgb));
    gl_FragColor = vec4(mix(color, soft, layer.a), base.a);
}
