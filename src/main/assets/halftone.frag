// Halftone: black or white by comparing the luminance with the screen pattern
// of the second input at the same place.
precision mediump float;

varying vec2 textureCoordinate;
varying vec2 textureCoordinate2;

uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;

const vec3 W = vec3(0.2125, 0.7154, 0.0721);

void main()
{
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    float luminance = dot(color.rgb, W);
    float threshold = texture2D(inputImageTexture2, textureCoordinate2).r;
    gl_FragColor = vec4(vec3(step(threshold, luminance)), color.a);
}
