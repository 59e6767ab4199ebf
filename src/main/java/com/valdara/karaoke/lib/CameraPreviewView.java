/*
 * A camera preview surface that keeps the width it is offered and sets its height from the camera
 * preview's aspect ratio, so the preview is not stretched; with no preview size available it keeps
 * the resolved size.
 */
package com.valdara.karaoke.lib;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class CameraPreviewView extends SurfaceView {

    public CameraPreviewView(Context context) {
        super(context);
    }

    public CameraPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int previewWidth = 0;
        int previewHeight = 0;
        // Any failure while fetching the preview size is swallowed, so both preview dimensions
        // stay 0 and the aspect-ratio branch below is skipped.
        try {
            final Camera.Size size = CameraHelper.getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
        } catch (Exception e) {

        }

        if (previewWidth != 0 && previewHeight != 0) {
            final double aspectRatioWidget = (double) width / height;
            final double aspectRatioPreview = (double) previewWidth / previewHeight;
            // Keep the widget width and derive the height from the preview aspect ratio
            height = (int) (width / aspectRatioPreview);
        }

        setMeasuredDimension(width, height);
    }
}
