/*
 * A surface view that passes its surface lifecycle, touch moves and accelerometer readings to
 * static SDLActivity methods. Creation of the surface only logs and sets the holder type. A size
 * or format change maps the Android pixel format to an SDL format code, stores the size for touch
 * scaling, passes size and format on and marks the surface ready; unless SDLActivity.mIsSynthetise
 * is set, it then calls playMovieVideo. Destruction pauses and clears the ready flag, and skips
 * the native destroy call when mIsSynthetise is set. The display, sensor manager and scale factors
 * are static, so every instance shares them and each new view overwrites them.
 */
package org.libsdl.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

class LiveStreamSurfaceView extends SurfaceView implements SensorEventListener, SurfaceHolder.Callback, View.OnTouchListener {
    /**
     * Set by each constructor; onSensorChanged reads its rotation to turn accelerometer axes into
     * screen axes.
     */
    protected static Display display;
    protected static SensorManager sensorManager;

    /**
     * Divisors that turn touch coordinates into fractions of the surface size; they stay 1 until
     * surfaceChanged stores the width and height.
     */
    protected static float scaleX, scaleY;

    public Surface getSurface2() {
        return this.getHolder().getSurface();
    }

    public LiveStreamSurfaceView(Context context) {
        super(context);
        // Registering as the holder's callback is what makes surfaceCreated, surfaceChanged and
        // surfaceDestroyed run on this view.
        getHolder().addCallback(this);

        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        setOnTouchListener(this);

        display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        scaleX = 1.0f;
        scaleY = 1.0f;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.v("LiveStreamPlayer","surfaceCreated()");
        holder.setType(2);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Pausing and clearing the ready flag happen even when the native destroy call below is
        // skipped.
        SDLActivity.handlePause();
        SDLActivity.mIsSurfaceReady = false;
        if( SDLActivity.mIsSynthetise )
        {
            Log.e("LiveStreamPlayer", "mIsSynthetise return");
            return;
        }
        SDLActivity.onNativeSurfaceDestroyed();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Formats without a code of their own (A_8, LA_88, L_8 and unknown ones) keep this RGB565
        // default.
        int sdlFormat = 0x15151002; // SDL_PIXELFORMAT_RGB565 by default
        switch (format) {
            case PixelFormat.A_8:
                Log.v("SDL", "pixel format A_8");
                break;
            case PixelFormat.LA_88:
                Log.v("SDL", "pixel format LA_88");
                break;
            case PixelFormat.L_8:
                Log.v("SDL", "pixel format L_8");
                break;
            case PixelFormat.RGBA_4444:
                Log.v("SDL", "pixel format RGBA_4444");
                sdlFormat = 0x15421002; // SDL_PIXELFORMAT_RGBA4444
                break;
            case PixelFormat.RGBA_5551:
                Log.v("SDL", "pixel format RGBA_5551");
                sdlFormat = 0x15441002; // SDL_PIXELFORMAT_RGBA5551
                break;
            case PixelFormat.RGBA_8888:
                Log.v("SDL", "pixel format RGBA_8888");
                sdlFormat = 0x16462004; // SDL_PIXELFORMAT_RGBA8888
                break;
            case PixelFormat.RGBX_8888:
                Log.v("SDL", "pixel format RGBX_8888");
                sdlFormat = 0x16261804; // SDL_PIXELFORMAT_RGBX8888
                break;
            case PixelFormat.RGB_332:
                Log.v("SDL", "pixel format RGB_332");
                sdlFormat = 0x14110801; // SDL_PIXELFORMAT_RGB332
                break;
            case PixelFormat.RGB_565:
                Log.v("SDL", "pixel format RGB_565");
                sdlFormat = 0x15151002; // SDL_PIXELFORMAT_RGB565
                break;
            case PixelFormat.RGB_888:
                Log.v("SDL", "pixel format RGB_888");
                sdlFormat = 0x16161804; // SDL_PIXELFORMAT_RGB24
                break;
            default:
                Log.v("SDL", "pixel format unknown " + format);
                break;
        }

        // Stored before the native calls, so touch events from now on are divided by the new size;
        // e.g. x 540 on a 1080-wide surface becomes 0.5.
        scaleX = (float) width;
        scaleY = (float) height;

        // Size and format reach SDLActivity before the surface is marked ready and before
        // onNativeSurfaceChanged runs.
        SDLActivity.onNativeResize(width, height, sdlFormat);
        SDLActivity.mIsSurfaceReady = true;

        SDLActivity.onNativeSurfaceChanged();
        if( SDLActivity.mIsSynthetise )
        {
            Log.e("LiveStreamPlayer", "mIsSynthetise return");
            return;
        }
        SDLActivity.playMovieVideo();
    }

    @Override
    public void onDraw(Canvas canvas) {
    }

    // Touch events; only pointer moves are forwarded
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int touchDevId = event.getDeviceId();
        final int pointerCount = event.getPointerCount();
        int action = event.getActionMasked();

        switch(action) {
            case MotionEvent.ACTION_MOVE:
                // A move event can carry several pointers, so each is sent with its own pointer
                // id, position and pressure.
                for (int i = 0; i < pointerCount; i++) {
                    int pointerFingerId = event.getPointerId(i);
                    SDLActivity.onNativeTouch(touchDevId, pointerFingerId,
                            action, event.getX(i) / scaleX,
                            event.getY(i) / scaleY, event.getPressure(i));
                }
                break;

            default:
                break;
        }
        // Returning true consumes every touch event, including those that were not forwarded.
        return true;
    }

    /**
     * Registers or unregisters this view for updates of the default sensor of the given type.
     * @param sensortype
     * @param enabled
     */
    public void enableSensor(int sensortype, boolean enabled) {
        // TODO: This uses getDefaultSensor - what if we have >1 accels?
        if (enabled) {
            sensorManager.registerListener(this,
                    sensorManager.getDefaultSensor(sensortype),
                    SensorManager.SENSOR_DELAY_GAME, null);
        } else {
            sensorManager.unregisterListener(this,
                    sensorManager.getDefaultSensor(sensortype));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Defaults used when the rotation matches none of the four cases.
        float x = event.values[0];
        float y = event.values[1];

        // Only accelerometer events are handled; other sensor types are ignored.
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                // Axes are remapped to the screen's current rotation; e.g. at ROTATION_90 a
                // reading of (3, 4) becomes x -4, y 3.
                switch (display.getRotation()) {
                    // Normal
                    case Surface.ROTATION_0:
                        x = event.values[0];
                        y = event.values[1];
                        break;
                    // Left handed
                    case Surface.ROTATION_90:
                        x = -event.values[1];
                        y = event.values[0];
                        break;
                    // Upside down
                    case Surface.ROTATION_180:
                        x = -event.values[0];
                        y = -event.values[1];
                        break;
                    // Right handed
                    case Surface.ROTATION_270:
                        x = event.values[1];
                        y = -event.values[0];
                        break;
                }
                // Each axis is divided by standard gravity and x is negated; subtracting 1 from z
                // makes a device lying flat and still report about 0 instead of 1.
                SDLActivity.onNativeAccel(-x / SensorManager.GRAVITY_EARTH,
                        y / SensorManager.GRAVITY_EARTH,
                        event.values[2] / SensorManager.GRAVITY_EARTH - 1);
                break;
        }
    }
}
