/*
 * Keeps one editable checkbox row for a name/boolean pair, with a reset button beside it. Value
 * cells are held in a list so that change detection and restoring loop over them, though the row
 * adds only the checkbox cell. updateStatus caches whether any cell differs, and isChanged returns
 * that cached flag, so the flag is current only after updateStatus has run. getModel copies the
 * checkbox value back into the pair before returning it.
 */
package com.ericsson.cms.epgmgmt.client.programguide.widget;

import com.ericsson.cms.epgmgmt.client.customfields.cell.AbstractCustomFieldsValueCell;
import com.ericsson.cms.epgmgmt.client.customfields.cell.RestorableFieldRow;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.model.UiPair;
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

public class CheckboxFieldRow implements RestorableFieldRow {

    public static final String ENTITY_MAPPING_NAME_SPLITTER = "/";

    private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();

    /**
     * Every cell added here takes part in isValueChanged and restoreValues.
     */
    private final List<AbstractCustomFieldsValueCell<?>> valueCells = new ArrayList<AbstractCustomFieldsValueCell<?>>();

    private final UiPair<String, Boolean> model;

    private final RestorableCheckboxCell editableCheckboxCell;

    /**
     * Cached result of the last updateStatus; it is false until that method first runs.
     */
    private boolean isChanged;

    private ButtonWidget resetButton;

    public CheckboxFieldRow(final UiPair<String, Boolean> model) {

        this.model = model;
        resetButton = createResetButton();
        // Editable check box cell
        editableCheckboxCell = new RestorableCheckboxCell(this, new Record<Boolean>() {
            @Override
            public Boolean getKey() {
                return model.getValue();
            }
        });
        // Fix the label cell size, keep the check box and button in the same line.
        editableCheckboxCell.getElement().setAttribute("style", "min-width:39px");

        addValueCell(editableCheckboxCell);
    }

    public String validate() {
        // Nothing to validate
        return null;
    }

    public UiPair<String, Boolean> getModel() {
        // Writes through to the shared pair, so the caller's model object is updated too.
        model.setValue(editableCheckboxCell.getValue());
        return model;
    }

    private void addValueCell(AbstractCustomFieldsValueCell<?> valueCell) {
        valueCells.add(valueCell);
    }

    @Override
    public void updateStatus() {
        isChanged = isValueChanged();

        // The return value is ignored; this row's validate always returns null, meaning no error.
        validate();
    }

    private boolean isValueChanged() {
        for (AbstractCustomFieldsValueCell<?> valueCell : valueCells) {
            if (valueCell.isValueChanged()) {
                return true;
            }
        }
        return false;
    }

    private void restoreValues() {
        for (AbstractCustomFieldsValueCell<?> valueCell : valueCells) {
            valueCell.restore();
        }
    }

    private ButtonWidget createResetButton() {
        ButtonWidget resetButton = ButtonFactory.createResetSmallImageButton(this.constants.restoreCustomSetting(), new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                // Restoring comes before updateStatus so that the cached flag reflects the
                // restored values.
                restoreValues();
                updateStatus();
            }
        });

        return resetButton;
    }

    public Widget getValueWidegt() {
        // A new panel is built on each call; GWT moves the checkbox and button into it and takes
        // them out of any panel from an earlier call.
        HorizontalPanel valuePanel = new HorizontalPanel();
        valuePanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
        valuePanel.add(editableCheckboxCell);
        valuePanel.add(resetButton);

        return valuePanel;
    }

    @Override
    public boolean isChanged() {
        return isChanged;
    }
}
