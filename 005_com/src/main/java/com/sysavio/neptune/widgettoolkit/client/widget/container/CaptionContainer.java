package com.sysavio.neptune.widgettoolkit.client.widget.container;

import com.google.gwt.user.client.ui.CaptionPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Frames its widget with a caption (a fieldset with legend).
 */
public class CaptionContainer extends CaptionPanel implements INeptuneWidget {

    public CaptionContainer() {
        super();
    }

    public CaptionContainer(String caption) {
        super(caption);
    }
}
