package com.ericsson.cms.epgmgmt.client.widget;

import com.google.gwt.user.client.ui.Image;

/**
 * An image (icon) that carries the object its click acts on, e.g. the job a cancel icon cancels.
 *
 * @param <T> the type of the attached object
 */
public abstract class EventImage<T> extends Image {

    public EventImage(String url, String title) {
        super(url);
        setTitle(title);
    }

    public abstract T getAttached();

    public abstract void setAttached(T attached);
}
