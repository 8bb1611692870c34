/*
 * Stand-in for the album library that the camera module calls (a modified build that no registry
 * serves): the image loader handed to the album. The plain album shows names, so it loads nothing.
 */
package com.huantansheng.easyphotos.engine;

public class GlideEngine2 {
    private static final GlideEngine2 INSTANCE = new GlideEngine2();

    public static GlideEngine2 getInstance() {
        return INSTANCE;
    }
}
