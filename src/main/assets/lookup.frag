// Colour lookup: the second input is a 512x512 table of 8x8 squares of 64x64,
// blue selecting the square, red and green the cell inside it.
precision mediump float;

varying vec2 textureCoordinate;
varying vec2 textureCoordinate2;

uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;

void main()
{
    vec4 color = texture2D(inputImageTexture, textureCoordinate);

    float blue = color.b * 63.0;

    vec2 quad1;
    quad1.y = floor(floor(blue) / 8.0);
    quad1.x = floor(blue) - (quad1.y * 8.0);

    vec2 quad2;
    quad2.y = floor(ceil(blue) / 8.0);
    quad2.x = ceil(blue) - (quad2.y * 8.0);

    vec2 cell = 0.5 / 512.0 + ((0.125 - 1.0 / 512.0) * color.rg);
    vec2 pos1 = quad1 * 0.125 + cell;
    vec2 pos2 = quad2 * 0.125 + cell;

    vec4 new1 = texture2D(inputImageTexture2, pos1);
    vec4 new2 = texture2D(inputImageTexture2, pos2);

    gl_FragColor = vec4(mix(new1, new2, fract(blue)).rgb, color.a);
}
