/*
 * Scroll callbacks for the current scrollY, reaching the left or right end, and scrolling
 * stopping.
 */
package com.draberex.freefi.view;

/**
 * Scroll回调接口
 */
public interface AbOnScrollListener {

    public void onScroll(int scrollY);
    
    public void onScrollToLeft();
    
    public void onScrollToRight();
    
    public void onScrollStoped();
    
}
