// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves.
package com.baidu.mapapi.map;

/** What BaiduMap#addOverlay draws. */
public abstract class OverlayOptions {
    abstract Overlay newOverlay();
}
