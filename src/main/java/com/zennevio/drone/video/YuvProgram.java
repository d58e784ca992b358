/*
 * Draws a planar YUV frame with OpenGL ES 2.0. It uploads the three planes into one-byte luminance
 * textures and lets the fragment shader convert them to colour on a full-screen quad. Calls must
 * come on a thread with a current GL context, in this order: initialize, then reset, then upload
 * and draw for each frame. reset creates the vertex buffers that draw reads. setMode can change
 * between frames, and only mode 1 selects video range.
 */
package com.zennevio.drone.video;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GLES2 程序：三张亮度纹理（Y、U、V）画成一个全屏矩形，片元着色器转成 RGB。
 * 模式 0 按全范围（0-255）换算，模式 1 按视频范围（16-235）换算。
 */
public class YuvProgram {
    private static final String VERTEX =
            "attribute vec4 aPos; attribute vec2 aTex; varying vec2 vTex;"
            + "void main() { gl_Position = aPos; vTex = aTex; }";
    /**
     * In video range, 0.0627 is about 16/255 and 1.164 about 255/219, so a luma sample of 16 maps
     * to black and 235 to white; chroma is centred on 0.5 before scaling.
     */
    private static final String FRAGMENT =
            "precision mediump float; varying vec2 vTex; uniform sampler2D sY, sU, sV; uniform float uVideoRange;"
            + "void main() { float y = texture2D(sY, vTex).r; float u = texture2D(sU, vTex).r - 0.5;"
            + " float v = texture2D(sV, vTex).r - 0.5;"
            + " if (uVideoRange > 0.5) { y = (y - 0.0627) * 1.164; u = u * 1.138; v = v * 1.138; }"
            + " gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0); }";
    /**
     * Triangle-strip corners covering the whole clip space: bottom-left, bottom-right, top-left,
     * top-right.
     */
    private static final float[] POSITIONS = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * The t coordinate is flipped so texture row 0, the first row uploaded, lands at the top of
     * the screen.
     */
    private static final float[] TEXCOORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    /** 第一张纹理所用的纹理单元（其后两个单元给 U、V） */
    private final int textureUnit;
    private int program;
    private int mode;
    private final int[] textures = new int[3];
    private FloatBuffer positions, texCoords;
    private int frameWidth, frameHeight;

    public YuvProgram(int textureUnit) {
        this.textureUnit = textureUnit;
    }

    public boolean isInitialized() {
        // The field is 0 before initialize, and glCreateProgram returns 0 on failure, so both
        // cases read as not initialized.
        return program != 0;
    }

    public void initialize() {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX));
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT));
        GLES20.glLinkProgram(program);
        GLES20.glGenTextures(3, textures, 0);
        for (int t : textures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, t);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        // Zeroing the size makes the next upload allocate fresh storage for the new textures.
        frameWidth = frameHeight = 0;
    }

    private static int shader(int type, String source) {
        int s = GLES20.glCreateShader(type);
        GLES20.glShaderSource(s, source);
        GLES20.glCompileShader(s);
        return s;
    }

    /** 顶点与纹理坐标缓冲回到开头 */
    public void reset() {
        // Direct native-order buffers are needed because GL reads client-side vertex arrays from
        // the buffer's current position, so each buffer is rewound before drawing.
        if (positions == null) {
            positions = floats(POSITIONS);
            texCoords = floats(TEXCOORDS);
        }
        ((Buffer) positions).position(0);
        ((Buffer) texCoords).position(0);
    }

    private static FloatBuffer floats(float[] values) {
        FloatBuffer b = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        b.put(values);
        return b;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void upload(ByteBuffer y, ByteBuffer u, ByteBuffer v, int width, int height) {
        boolean resized = width != frameWidth || height != frameHeight;
        frameWidth = width;
        frameHeight = height;
        ByteBuffer[] planes = {y, u, v};
        for (int i = 0; i < 3; i++) {
            // Chroma planes are half size in each direction: a 1280x720 frame uploads Y at
            // 1280x720 and U and V at 640x360.
            int w = i == 0 ? width : width / 2, h = i == 0 ? height : height / 2;
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureUnit + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            // A size change reallocates the texture with glTexImage2D; otherwise glTexSubImage2D
            // overwrites the existing storage in place.
            if (resized) {
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0,
                        GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, planes[i]);
            } else {
                GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, w, h,
                        GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, planes[i]);
            }
        }
    }

    public void draw() {
        GLES20.glUseProgram(program);
        int pos = GLES20.glGetAttribLocation(program, "aPos");
        int tex = GLES20.glGetAttribLocation(program, "aTex");
        // Stride 8 is two floats of four bytes per vertex.
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 8, positions);
        GLES20.glEnableVertexAttribArray(pos);
        GLES20.glVertexAttribPointer(tex, 2, GLES20.GL_FLOAT, false, 8, texCoords);
        GLES20.glEnableVertexAttribArray(tex);
        String[] samplers = {"sY", "sU", "sV"};
        for (int i = 0; i < 3; i++) {
            // Each sampler is tied to the unit that upload bound its plane to: textureUnit plus 0,
            // 1 or 2.
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, samplers[i]), textureUnit + i);
        }
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uVideoRange"), mode == 1 ? 1f : 0f);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(pos);
        GLES20.glDisableVertexAttribArray(tex);
    }
}
