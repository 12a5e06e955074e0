// Sobel edge detection on a grayscale input: white edges on black.
precision mediump float;

varying vec2 textureCoordinate;
varying vec2 leftTextureCoordinate;
varying vec2 rightTextureCoordinate;
varying vec2 topTextureCoordinate;
varying vec2 topLeftTextureCoordinate;
varying vec2 topRightTextureCoordinate;
varying vec2 bottomTextureCoordinate;
varying vec2 bottomLeftTextureCoordinate;
varying vec2 bottomRightTextureCoordinate;

uniform sampler2D inputImageTexture;

void main()
{
    float tl = texture2D(inputImageTexture, topLeftTextureCoordinate).r;
    float t = texture2D(inputImageTexture, topTextureCoordinate).r;
    float tr = texture2D(inputImageTexture, topRightTextureCoordinate).r;
    float l = texture2D(inputImageTexture, leftTextureCoordinate).r;
    float r = texture2D(inputImageTexture, rightTextureCoordinate).r;
    float bl = texture2D(inputImageTexture, bottomLeftTextureCoordinate).r;
    float b = texture2D(inputImageTexture, bottomTextureCoordinate).r;
    float br = texture2D(inputImageTexture, bottomRightTextureCoordinate).r;

    float gx = (tr + 2.0 * r + br) - (tl + 2.0 * l + bl);
    float gy = (bl + 2.0 * b + br) - (tl + 2.0 * t + tr);
    float edge = length(vec2(gx, gy));

    gl_FragColor = vec4(vec3(edge), 1.0);
}
