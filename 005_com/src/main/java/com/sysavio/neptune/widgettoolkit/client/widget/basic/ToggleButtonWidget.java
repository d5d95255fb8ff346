package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.user.client.ui.ToggleButton;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Button that stays up or down; shows the up text or the down text.
 */
public class ToggleButtonWidget extends ToggleButton implements INeptuneWidget {

    public ToggleButtonWidget(String upText, String downText) {
        super(upText, downText);
    }
}
