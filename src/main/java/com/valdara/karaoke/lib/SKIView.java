/*
 * An OpenGL ES 2.0 surface whose drawing is done natively. Its inner renderer forwards surface
 * creation, size changes and each frame to Native, and passes the engine's current playback
 * position with every frame. The surface is translucent and placed above its window, so it
 * overlays the views behind it, and GLSurfaceView redraws it continuously. The class also runs a
 * render-request loop that lasts only while renderThread points at the running thread.
 */
package com.valdara.karaoke.lib;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SKIView extends GLSurfaceView implements Runnable {

    private final int framesPerSecond = 0;

    /**
     * Volatile so that the loop in run sees the change when onPause clears this field from another
     * thread.
     */
    private volatile Thread renderThread;
    public SKIView(Context context) {
        this(context, null);
    }

    public SKIView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setEGLContextClientVersion(2);
        // Red, green, blue and alpha take 8 bits each, depth takes 16 and stencil none; the alpha
        // channel is what lets the translucent format show the views behind.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setZOrderOnTop(true);
        setRenderer(new SkiRenderer());
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    public void toggleLyricsLanguage() {
        Native.toggleLyricsLanguage();
    }

    private class SkiRenderer
            implements GLSurfaceView.Renderer {

        /**
         * The engine is fetched once, when the renderer is constructed, and that instance is then
         * used for every frame.
         */
        KaraokeEngine engine = EngineHolder.getInstance().getEngine();

        @Override
        public void onDrawFrame(GL10 gl) {
            // The playback position is truncated to an int before it crosses into native code.
            Native.onDrawFrame( (int)engine.getPlaybackPosition() );
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            Native.onSurfaceChanged(width, height);
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            Native.onSurfaceCreated();
        }
    }

    @Override
    public void onPause(){
        super.onPause();

        // The thread is read into a local before the field is cleared, so the interrupt reaches
        // the thread that was running, and the loop's identity check fails once it wakes.
        final Thread th = renderThread;
        renderThread = null;
        if(null != th)
            th.interrupt();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void run() {
        final Thread currentThread = Thread.currentThread();
        // The loop lasts only while this thread is still the registered render thread; clearing or
        // replacing renderThread ends it after the current pass.
        while(renderThread == currentThread){
            requestRender();
            try {
                Thread.sleep(1000 / framesPerSecond);
            } catch (InterruptedException e) {
            }
        }
        renderThread = null;
    }
}
