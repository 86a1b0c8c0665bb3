/*
 * Callback interface that reports a click by the clicked item's position index.
 */
package com.draberex.freefi.view;

/**
 * 点击回调接口
 */
public interface AbOnItemClickListener {

    public void onClick(int position);
    
}
