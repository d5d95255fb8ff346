package com.sysavio.neptune.widgettoolkit.client.widget.composite;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupPanel;
import com.sysavio.neptune.widgettoolkit.client.i18n.NeptuneWidgetConstants;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * "Loading..." notice shown over the page (center() shows it, hide() takes it away) while a call
 * to the server runs. The page behind is covered by a glass pane so the user cannot start
 * another action meanwhile.
 */
public class BusyIndicator extends PopupPanel implements INeptuneWidget {

    private static final String STYLE_NAME = "nwt-BusyIndicator";

    public BusyIndicator() {
        this(true);
    }

    /**
     * @param modal whether the page behind is blocked while the indicator shows
     */
    public BusyIndicator(boolean modal) {
        super(false, modal);
        setGlassEnabled(modal);
        setStyleName(STYLE_NAME);
        NeptuneWidgetConstants constants = GWT.create(NeptuneWidgetConstants.class);
        setWidget(new Label(constants.loading()));
    }
}
