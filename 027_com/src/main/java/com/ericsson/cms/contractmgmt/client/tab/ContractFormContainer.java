package com.ericsson.cms.contractmgmt.client.tab;

import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasText;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.FormContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.DataTypeWidget;

/**
 * The form of the contract screens: the toolkit's form, whose rows can also be removed and whose
 * fields are checked together (a typed field must hold a value of its type, a required one a value).
 */
public class ContractFormContainer extends FormContainer {

    private static final String REQUIRED_STYLE = "required";

    public ContractFormContainer(HasHorizontalAlignment.HorizontalAlignmentConstant buttonPanelHAlign) {
        super(buttonPanelHAlign);
    }

    private VerticalPanel main() {
        return (VerticalPanel) getWidget();
    }

    private FlexTable table() {
        return (FlexTable) main().getWidget(0);
    }

    public void removeRow(int row) {
        if (row >= 0 && row < table().getRowCount()) {
            table().removeRow(row);
        }
    }

    public void AddButtonPanelStyleName(String styleName) {
        main().getWidget(1).addStyleName(styleName);
    }

    /**
     * @return whether every field holds a valid value; the invalid ones show their error
     */
    public boolean validate() {
        boolean valid = true;
        FlexTable table = table();
        for (int row = 0; row < table.getRowCount(); row++) {
            if (table.getCellCount(row) < 2) {
                continue;
            }
            Widget label = table.getWidget(row, 0);
            Widget field = table.getWidget(row, 1);
            boolean required = label != null && label.getStyleName().contains(REQUIRED_STYLE);
            if (field instanceof DataTypeWidget<?>) {
                DataTypeWidget<?> typed = (DataTypeWidget<?>) field;
                String text = typed.getTextValue();
                if (!typed.isValidValue() || (required && (text == null || text.trim().length() == 0))) {
                    typed.showValidationError(typed.getToolTip());
                    valid = false;
                }
            } else if (required && field instanceof HasText && ((HasText) field).getText().trim().length() == 0) {
                field.addStyleDependentName("error");
                valid = false;
            } else if (field instanceof HasText) {
                field.removeStyleDependentName("error");
            }
        }
        return valid;
    }
}
