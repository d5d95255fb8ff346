package com.ericsson.cms.epgmgmt.client.widget.basic;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * ValueChangeListener holder
 * 
 * 
 * @param <T>
 */
public class ValueChangedEventHolder<T> {
    /**
     * Listeners are notified in the order they were added; one added twice is called twice.
     */
    List<ValueChangedListener<T>> listeners = Lists.newArrayList();

    /**
     * Must be called manually; all listeners will be notified.
     * 
     * @param value
     */
    public void notifyListeners(T value) {
        // A listener that throws stops the ones after it from being notified.
        for (ValueChangedListener<T> valueChangedListener : listeners) {
            valueChangedListener.onChanged(value);
        }
    }

    public void add(ValueChangedListener<T> listener) {
        listeners.add(listener);
    }

}
