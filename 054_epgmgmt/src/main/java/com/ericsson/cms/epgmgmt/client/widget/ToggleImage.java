/*
 * An EventImage that keeps an attached value of type T in its own field. At construction it
 * applies its title and the shared toggle-image style class.
 */
package com.ericsson.cms.epgmgmt.client.widget;

public class ToggleImage<T> extends EventImage<T> {
    private T attached;

    @Override
    public T getAttached() {
        return attached;
    }

    @Override
    public void setAttached(T attached) {
        this.attached = attached;
    }

    public ToggleImage(String url, String title) {
        super(url, title);
        setTitle(title);
        addStyleName("epg-toggle-image");
    }

}
