/*
 * Callback interface that passes a single scrollY value through onChange.
 */
package com.draberex.freefi.view;

public interface AbOnChangeListener {

    public void onChange(int scrollY);
    
}
