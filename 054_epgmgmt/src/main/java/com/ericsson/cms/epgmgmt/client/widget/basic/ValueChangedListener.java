package com.ericsson.cms.epgmgmt.client.widget.basic;

/**
 * Called by ValueChangedEventHolder.notifyListeners with the exact value passed there, which may
 * be null.
 */
public interface ValueChangedListener<T> {

    /**
     * Value Changed listener interface.
     * 
     * @param value
     */
    public void onChanged(T value);
}
