/*
 * Callback interface that forwards a raw MotionEvent to its listener.
 */
package com.draberex.freefi.view;

import android.view.MotionEvent;

/**
 * Touch回调接口
 */
public interface AbOnTouchListener {

    public void onTouch(MotionEvent event);
    
}
