/*
 * Registers itself for its own surface's callbacks and binds the camera preview to the surface
 * when it appears; the preview restarts on every size or format change, and destroying the surface
 * does nothing.
 */
package ua.renlalix.beershop.util;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the camera's preview; the camera is opened and released by its activity.
 */
public class CameraSurface extends SurfaceView implements SurfaceHolder.Callback {

    private final Camera camera;

    public CameraSurface(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        camera.stopPreview();
        surfaceCreated(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
