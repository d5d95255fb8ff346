package com.ericsson.cms.epgmgmt.client.utils;

import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupPanel;

import java.util.logging.Level;

/**
 * A short notice shown at the top of the page that goes away by itself after the given time
 * (a newer notice replaces the one shown).
 */
public final class ToastWindow {

    private static ToastWindow instance;

    private final PopupPanel popup = new PopupPanel(false, false);

    private final Label text = new Label();

    private final Timer hideTimer = new Timer() {
        @Override
        public void run() {
            popup.hide();
        }
    };

    private ToastWindow() {
        popup.setWidget(text);
        popup.setStyleName("epg-toast");
    }

    public static ToastWindow getInstance() {
        if (instance == null) {
            instance = new ToastWindow();
        }
        return instance;
    }

    /** Shows the message (styled by its level: info, warning, error) for the given milliseconds. */
    public void prompt(String message, Level level, int delayMillis) {
        hideTimer.cancel();
        text.setText(message);
        popup.setStyleName("epg-toast");
        popup.addStyleName("epg-toast-" + level.getName().toLowerCase());
        popup.setPopupPositionAndShow(new PopupPanel.PositionCallback() {
            public void setPosition(int offsetWidth, int offsetHeight) {
                popup.setPopupPosition(Math.max(0, (Window.getClientWidth() - offsetWidth) / 2), 10);
            }
        });
        hideTimer.schedule(delayMillis);
    }
}
