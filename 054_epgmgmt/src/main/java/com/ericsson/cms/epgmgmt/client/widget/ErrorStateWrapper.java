/*
 * Static helpers that mark or clear an input error on any widget by setting its title and toggling
 * the epg-input-errorStatus CSS class; a null widget is ignored.
 */
package com.ericsson.cms.epgmgmt.client.widget;

import com.google.gwt.user.client.ui.Widget;

public class ErrorStateWrapper {

    private ErrorStateWrapper() { }

    public static void setErrorState(Widget widget, String tip) {
        if (widget == null) return;
        widget.setTitle(tip);
        widget.getElement().addClassName("epg-input-errorStatus");
    }

    public static void clearErrorState(Widget widget) {
        if (widget == null) return;
        widget.setTitle("");
        widget.getElement().removeClassName("epg-input-errorStatus");
    }

    /**
     * Sets the title, then lets a widget that implements ErrorState mark itself, falling back to
     * the CSS class for any other widget.
     */
    public static void setErrorStateInSafety(Widget widget, String tip) {
        if (widget == null) return;
        widget.setTitle(tip);
        if (widget instanceof ErrorState) {
            ((ErrorState) widget).setErrorState(tip);
        } else {
            widget.getElement().addClassName("epg-input-errorStatus");
        }
    }
    
    public static void clearErrorStateInSafety(Widget widget) {
        if (widget == null) return;
        widget.setTitle("");
        if (widget instanceof ErrorState) {
            ((ErrorState) widget).clearErrorState();
        } else {
            widget.getElement().removeClassName("epg-input-errorStatus");
        }
    }
}
