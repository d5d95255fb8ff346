/*
 * Represents one custom field mapping as a display-name text cell plus a reset button. Cells call
 * updateStatus on each edit, which recomputes the changed flag across all registered cells and
 * revalidates the display name, marking the cell with an error style. The reset button restores
 * every cell to its default and then refreshes status. getModel produces a clone of the mapping
 * that carries the edited display name.
 */
package com.ericsson.cms.epgmgmt.client.customfields.cell;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentMessagesWrapper;
import com.ericsson.cms.epgmgmt.client.model.UiEntityMapping;
import com.ericsson.cms.epgmgmt.client.model.enumeration.UiEntityMappingDataTypeEnum;
import com.ericsson.cms.epgmgmt.client.utils.StringUtils;
import com.ericsson.cms.epgmgmt.client.widget.ButtonFactory;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

import java.util.ArrayList;
import java.util.List;

public class CustomeFieldsRow implements RestorableFieldRow<UiEntityMapping> {

    /**
     * validate rejects any display name that contains this separator.
     */
    public static final String ENTITY_MAPPING_NAME_SPLITTER = "/";

    private static final String ERROR_STYLE = "dataTypeError";

    private static final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();
    private static final EPGComponentMessagesWrapper messages = new EPGComponentMessagesWrapper();

    /**
     * isValueChanged and restoreValues both walk this list; the constructor registers only the
     * display-name cell.
     */
    private final List<AbstractCustomFieldsValueCell<?>> valueCells = new ArrayList<AbstractCustomFieldsValueCell<?>>();

    private final UiEntityMapping model;
    private final CustomTextBoxFieldValueCell displayNameValueCell;
    /**
     * Cached result of the last updateStatus. It stays false until a cell reports an edit or reset
     * is clicked.
     */
    private boolean isChanged;

    private ButtonWidget resetButton;


    public CustomeFieldsRow(UiEntityMapping model){

        this.model = model;
        this.resetButton = createResetButton();
        // The default Record reads model.getDisplayName on each call, so restore returns the cell
        // to the model's current display name.
        this.displayNameValueCell = new CustomTextBoxFieldValueCell(this, new Record<String>(){

            @Override
            public String getKey()
            {
                return model.getDisplayName();
            }});
        this.displayNameValueCell.setMaxLength(200);
        // Replaces the element's whole inline style attribute with a minimum width.
        this.displayNameValueCell.getElement().setAttribute("style", "min-width:200px");
        this.addValueCell(displayNameValueCell);
    }

    /**
     * The error style is removed first so that a corrected value loses it. Blank is checked before
     * the slash rule, so at most one message is produced. For example, "Sports" gives "", and
     * "A/B" gives the slash message labelled with the original display name.
     */
    public String validate(){
        this.displayNameValueCell.removeStyleDependentName(ERROR_STYLE);
        StringBuilder errors = new StringBuilder(100);
        String value = this.displayNameValueCell.getValue();
        String msg = null;
        if (StringUtils.isBlank(value)){
            msg = constants.validteShouldNotEmpty();
        }else if (value.contains(ENTITY_MAPPING_NAME_SPLITTER)){
            msg = constants.validateShouldNotContainSlash();
        }
        if (msg != null){
            this.displayNameValueCell.addStyleDependentName(ERROR_STYLE);
            errors.append(messages.errorsInRow(this.model.getOriginalDisplayName(), msg));
            
        }
        return errors.toString();
    }


    /**
     * Sets the edited display name on model.clone() and forces the data type to String and the
     * maximum length to 100, whatever the model held.
     */
    public UiEntityMapping getModel() {
        UiEntityMapping m = this.model.clone();
        m.setDisplayName(displayNameValueCell.getValue());
        m.setDataType(UiEntityMappingDataTypeEnum.String);
        m.setMaxLength(100);
        return m;
    }

    private void addValueCell(AbstractCustomFieldsValueCell<?> valueCell) {
        this.valueCells.add(valueCell);
    }



    /* (non-Javadoc)
     * @see com.ericsson.cms.epgmgmt.client.customfields.cell.RestorableFieldRow#updateStatus()
     */
    @Override
    public void updateStatus(){
        // The flag is computed before validation. The returned error string is discarded here;
        // only the style change from validate matters.
        this.isChanged = isValueChanged();
        this.validate();
    }


    private boolean isValueChanged() {
        for (AbstractCustomFieldsValueCell<?> valueCell : this.valueCells) {
                // Returns true at the first cell that differs from its default.
                if (valueCell.isValueChanged()) return true;
        }
        return false;
    }



    private void restoreValues() {
        for (AbstractCustomFieldsValueCell<?> valueCell : this.valueCells) {
            valueCell.restore();

        }

    }

    private ButtonWidget createResetButton(){
        return ButtonFactory.createResetSmallImageButton(
                constants.restoreCustomSetting(), new ClickHandler(){

            @Override
            public void onClick(ClickEvent event)
            {
                // Restores before recomputing status, so the flag and the error style match the
                // restored values.
                restoreValues();
                updateStatus();
            }});
    }

    public AbstractCustomFieldsValueCell<String> getDisplayNameValueCell(){
        return this.displayNameValueCell;
    }


    /*************************************************************************************************
     * get  value widget
     *
     *************************************************************************************************/
    public Widget getValueWidegt() {
        // A new panel is built on each call, but it receives the same cell and button instances.
        HorizontalPanel valuePanel = new HorizontalPanel();
        valuePanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
        valuePanel.add(this.displayNameValueCell);
        valuePanel.add(this.resetButton);
        return valuePanel;
    }

    /* (non-Javadoc)
     * @see com.ericsson.cms.epgmgmt.client.customfields.cell.RestorableFieldRow#isChanged()
     */
    @Override
    public boolean isChanged() {
        return isChanged;
    }

    public boolean isNotChanged(){
        return !isChanged;
    }





}
