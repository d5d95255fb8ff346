/*
 * Shows a partner's ID as a read-only text box with a label, added to a form by bindForm. The
 * label and box are shown or hidden together.
 */
package com.ericsson.cms.epgmgmt.client.partner;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.widget.MultiColumnForm;
import com.ericsson.cms.epgmgmt.client.widget.basic.TextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;

/**
 * show ID in the partner detail, none edit
 * 
 */
public class IdWidget {
    private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();
    private final LabelWidget idLabelWidget = new LabelWidget(constants.id());
    private final TextBoxWidget idValueWidget = new TextBoxWidget();

    public void setValue(String id) {
        idValueWidget.setText(id);
    }

    public void setValue(Long id) {
        // Hides the label and box unless the ID is positive, e.g. 0 gives a hidden row; the text
        // is set either way.
        setVisible(id > 0);
        idValueWidget.setText("" + id);
    }

    public void setVisible(boolean b) {
        idLabelWidget.setVisible(b);
        idValueWidget.setVisible(b);
    }

    public void bindForm(MultiColumnForm formTable) {
        formTable.addField(idLabelWidget, idValueWidget);
        formTable.addField(new LabelWidget(""), new LabelWidget(""), false);
        // The box is filled only by setValue, never by the user.
        idValueWidget.setReadOnly(true);
    }

    public void setWidth(String standardWidth) {
        idValueWidget.setWidth(standardWidth);
    }
}
