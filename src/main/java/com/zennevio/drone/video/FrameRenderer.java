/*
 * Draws YUV frames in an OpenGL view. updateFrame copies a frame into three plane buffers under
 * the object lock and requests a render. onDrawFrame, on the GL thread, takes the same lock to
 * upload and draw the frame through YuvProgram, so a frame is never replaced mid-upload. setSize,
 * reached through onSizeChanged, must set a positive size before any frame is accepted.
 */
package com.zennevio.drone.video;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;

import com.zennevio.drone.common.config.AppConfig;
import com.zennevio.drone.video.core.FrameSink;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class FrameRenderer implements FrameSink {

    private boolean frameReady;

    private boolean redrawPending;

    private int width, height, ySize, uvSize;

    private ByteBuffer yBuffer, vBuffer, uBuffer;

    private YuvProgram yuvProgram;

    private final Handler handler;

    private GLSurfaceView glView;

    public FrameRenderer(GLSurfaceView glView) {
        this.width = 0;
        this.height = 0;
        this.ySize = width*height;
        this.uvSize = ySize/4;

        yuvProgram = new YuvProgram(1);
        yuvProgram.reset();

        this.glView = glView;
        // The Handler binds to the constructing thread's looper, where clearRunnable later runs.
        handler = new Handler();
    }

    /**
     * Casting to Buffer binds these calls to Buffer's own methods, not to the covariant ByteBuffer
     * overrides that older Android runtimes lack.
     */
    private void clearBuffers() {
        ((Buffer) yBuffer).clear();
        ((Buffer) uBuffer).clear();
        ((Buffer) vBuffer).clear();
    }

    public void setSize(int w, int h) {
        // Cleared even when the size is unchanged, so nothing is drawn until the next updateFrame.
        frameReady = false;
        synchronized (this) {
            if (w > 0 && h > 0) {
                // Reallocated only on a real change: 640x480 gives a 307200-byte Y plane and two
                // 76800-byte chroma planes.
                if (w != width || h != height) {
                    width = w;
                    height = h;
                    ySize = width * height;
                    uvSize = ySize / 4;
                    yBuffer = ByteBuffer.allocate(ySize);
                    uBuffer = ByteBuffer.allocate(uvSize);
                    vBuffer = ByteBuffer.allocate(uvSize);
                }
            }
        }
    }

    /*
     * Requests a render that clears the view; the clear flag is reset after delay ms.
     */
    @Override
    public void requestDelayedRender(final long delay) {
        // While the flag holds, each draw ends by clearing to black, so the view stays black until
        // clearRunnable resets it after delay milliseconds.
        redrawPending = true;
        glView.requestRender();
        handler.postDelayed(clearRunnable, delay);
    }

    @Override
    public void updateFrame(byte[] buf) {
        synchronized (this) {
            // Frames shorter than ySize + 2 × uvSize (460800 bytes at 640x480) are dropped, as are
            // frames that arrive before setSize.
            if (buf == null || yBuffer == null || buf.length < ySize + 2 * uvSize) {
                return;
            }
            clearBuffers();
            yBuffer.put(buf, 0, ySize);
            uBuffer.put(buf, ySize, uvSize);
            vBuffer.put(buf, ySize+uvSize, uvSize);
            ((Buffer) yBuffer).position(0);
            ((Buffer) uBuffer).position(0);
            ((Buffer) vBuffer).position(0);
            // Positions were rewound to 0 above, so upload reads each plane from its start.
            frameReady = true;
        }
        glView.requestRender();
    }

    private Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            redrawPending = false;
        }
    };

    @Override
    public void onSizeChanged(int width, int height) {
        setSize(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        synchronized (this) {
            if (frameReady) {
                // The two branches differ only in the mode given to setMode.
                if (AppConfig.useAltRenderMode) {
                    yuvProgram.setMode(1);
                    yuvProgram.reset();
                    yuvProgram.upload(yBuffer, uBuffer, vBuffer, width, height);
                    yuvProgram.draw();
                } else {
                    yuvProgram.setMode(0);
                    yuvProgram.reset();
                    yuvProgram.upload(yBuffer, uBuffer, vBuffer, width, height);
                    yuvProgram.draw();
                }
            }
            if (redrawPending) {
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if (!yuvProgram.isInitialized()) {
            yuvProgram.initialize();
        }

        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }
}
