/*
 * Subclass of FormContainer that only forwards the horizontal alignment for its button panel to
 * the parent constructor and adds no behaviour of its own.
 */
package com.ericsson.cms.epgmgmt.client.i18n;

import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.FormContainer;

public class EPGFormContainer extends FormContainer {
    public EPGFormContainer(HasHorizontalAlignment.HorizontalAlignmentConstant buttonPanelHAlign) {
        super(buttonPanelHAlign);
    }

}
