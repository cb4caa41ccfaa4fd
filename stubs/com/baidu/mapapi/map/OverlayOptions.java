// Stand-in for the Baidu map's overlay options base: each kind builds its own overlay.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay createOverlay();
}
