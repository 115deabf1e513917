// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves. A map renderer is
// not rebuilt: the view is a plain placeholder that says no map is shown and how many marks it
// holds, with the info window's view on top.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MapView extends FrameLayout {
    private final BaiduMap map;
    private final TextView label;

    public MapView(Context context) {
        this(context, (AttributeSet) null);
    }

    public MapView(Context context, BaiduMapOptions options) {
        this(context, (AttributeSet) null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xE3, 0xEA, 0xD6));
        label = new TextView(context);
        label.setTextColor(Color.rgb(0x44, 0x44, 0x44));
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        map = new BaiduMap(this);
        refreshPlaceholder();
    }

    public BaiduMap getMap() {
        return map;
    }

    void refreshPlaceholder() {
        if (map == null) {
            label.setText("Map not available");
            return;
        }
        int marks = map.getOverlays().size();
        label.setText(marks == 0 ? "Map not available" : "Map not available (" + marks + " marks)");
    }

    void showInfoView(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addView(view, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    void hideInfoView(View view) {
        removeView(view);
    }

    public void showZoomControls(boolean show) {
    }

    public void showScaleControl(boolean show) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
    }
}
