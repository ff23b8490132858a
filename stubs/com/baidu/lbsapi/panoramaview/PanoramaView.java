// Stand-in for the Baidu map SDK's PanoramaView: a placeholder that "has" street view inside mainland China's rough bounds.
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PanoramaView extends View {
    public enum ImageDefinition { ImageDefinitionMiddle }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PanoramaViewListener listener;

    public PanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPanoramaImageLevel(ImageDefinition definition) {}

    public void setPanoramaViewListener(PanoramaViewListener l) {
        listener = l;
    }

    public void setPanorama(double lon, double lat) {
        if (listener == null) return;
        listener.onLoadPanoramaBegin();
        post(() -> { // the SDK loads the image later and reports from its own thread
            if (listener == null) return;
            // No image is fetched; availability is only this coordinate box, whereas the Baidu SDK
            // asks its service whether street view exists there.
            if (lon >= 73 && lon <= 136 && lat >= 3 && lat <= 54) {
                listener.onLoadPanoramaEnd("{\"lon\":" + lon + ",\"lat\":" + lat + "}");
            } else {
                listener.onLoadPanoramaError("该位置没有街景");
            }
        });
    }

    public void destroy() {
        listener = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFB8C8D8);
        paint.setColor(0xFF445566);
        paint.setTextSize(40);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("街景", getWidth() / 2f, getHeight() / 2f, paint);
    }
}
