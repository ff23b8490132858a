// Stand-in for the Baidu map SDK's MapView: a plain placeholder renderer of markers and lines.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
    static String customStylePath;
    static boolean customEnable;
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LatLng centre;
    private float scale;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setCustomMapStylePath(String path) {
        customStylePath = path;
    }

    public static void setMapCustomEnable(boolean enable) {
        customEnable = enable;
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * These do nothing here, whereas Baidu's MapView needs them to pause, resume and release its
     * map rendering.
     */
    public void onResume() {}
    public void onPause() {}
    public void onDestroy() {}

    private float x(LatLng p) {
        return getWidth() / 2f + (float) (p.longitude - centre.longitude) * scale;
    }

    private float y(LatLng p) {
        return getHeight() / 2f - (float) (p.latitude - centre.latitude) * scale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFF2EFE6);
        paint.setColor(0xFF999999);
        paint.setTextSize(36);
        canvas.drawText("地图", 24, 48, paint);
        List<LatLng> all = new ArrayList<>();
        for (OverlayOptions o : map.getOverlays()) {
            if (o instanceof MarkerOptions) all.add(((MarkerOptions) o).getPosition());
            else all.addAll(((PolylineOptions) o).getPoints());
        }
        if (all.isEmpty()) return;
        double s = 90, n = -90, w = 180, e = -180, span = 0.002; // span: degrees across the shorter side, at least
        for (LatLng p : all) {
            s = Math.min(s, p.latitude); n = Math.max(n, p.latitude);
            w = Math.min(w, p.longitude); e = Math.max(e, p.longitude);
        }
        centre = map.center != null ? map.center : new LatLng((s + n) / 2, (w + e) / 2);
        for (LatLng p : all) {
            span = Math.max(span, 2.4 * Math.max(Math.abs(p.latitude - centre.latitude), Math.abs(p.longitude - centre.longitude)));
        }
        scale = (float) (Math.min(getWidth(), getHeight()) / span);
        paint.setStrokeWidth(6);
        for (OverlayOptions o : map.getOverlays()) {
            if (o instanceof MarkerOptions) {
                paint.setColor(0xFFE53935);
                LatLng p = ((MarkerOptions) o).getPosition();
                canvas.drawCircle(x(p), y(p), 14, paint);
                continue;
            }
            paint.setColor(0xFF3377EE);
            List<LatLng> pts = ((PolylineOptions) o).getPoints();
            for (int i = 1; i < pts.size(); i++) {
                canvas.drawLine(x(pts.get(i - 1)), y(pts.get(i - 1)), x(pts.get(i)), y(pts.get(i)), paint);
            }
        }
    }
}
