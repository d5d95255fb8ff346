/*
 * Shows a list of field-key/editable-flag pairs as checkbox rows spread over three side-by-side
 * tables, and reads them back. The constructor builds the headers and the container first, then
 * fills the tables. Each table keeps row 0 as its header and holds one field in each later row.
 * isModified and getModels walk the data rows of the left, middle and right tables in that order,
 * and reach each row's CheckboxFieldRow through the value cell's widget tree.
 */
package com.ericsson.cms.epgmgmt.client.programguide.widget;

import com.ericsson.cms.epgmgmt.client.customfields.cell.AbstractCustomFieldsValueCell;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.model.UiPair;
import com.ericsson.cms.epgmgmt.client.widget.FlexTableDecorated;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

import java.util.ArrayList;
import java.util.List;

public class EditablePgFieldsSettingEditorPanel extends Composite {
    private static final int LABEL_COL_INDEX = 0;
    private static final int VALUE_COL_INDEX = LABEL_COL_INDEX + 1;
    private static final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();
    /**
     * The three tables hold consecutive slices of the input list, so reading them left to right
     * gives back the original order.
     */
    private FlexTable flexTableLeft = new FlexTableDecorated();
    private FlexTable flexTableMiddle = new FlexTableDecorated();
    private FlexTable flexTableRight = new FlexTableDecorated();

    public EditablePgFieldsSettingEditorPanel(List<UiPair<String, Boolean>> fieldSettings) {
	init();
	fillTable(fieldSettings);
    }

    private void init() {
	createTableHeader();
	
	HorizontalContainer tableContainer = new HorizontalContainer();
	tableContainer.add(flexTableLeft);
	tableContainer.add(flexTableMiddle);
	tableContainer.add(flexTableRight);
	tableContainer.setSpacing(20);
	
	initWidget(tableContainer);
    }

    private void createTableHeader() {
	createTableHeader(flexTableLeft);
	createTableHeader(flexTableMiddle);
	createTableHeader(flexTableRight);
    }

    /**
     * Writes row 0, which every row loop in this class skips by starting at 1.
     */
    private void createTableHeader(FlexTable flexTable) {
	flexTable.setWidget(0, LABEL_COL_INDEX, new LabelWidget(constants.customFieldsNameColumn()));
	flexTable.setWidget(0, VALUE_COL_INDEX, new LabelWidget(constants.editable()));
	flexTable.getCellFormatter().getElement(0, LABEL_COL_INDEX).getStyle().setWidth(165, Style.Unit.PX);
    }

    public boolean isModified() {
	return isModified(flexTableLeft) || isModified(flexTableMiddle) || isModified(flexTableRight);
    }

    public boolean isModified(FlexTable flexTable) {
	int rowCount = flexTable.getRowCount();
	for (int row = 1; row < rowCount; row++) {
	    CheckboxFieldRow fieldsRow = getFieldRow(flexTable, row);
	    if (fieldsRow.isChanged()) {
		return true;
	    }
	}

	return false;
    }

    /**
     * The casts need the value column to hold a HorizontalPanel whose first child is an
     * AbstractCustomFieldsValueCell tied to a CheckboxFieldRow; any other widget there throws
     * ClassCastException.
     */
    private CheckboxFieldRow getFieldRow(FlexTable flexTable, int row) {
	HorizontalPanel valueWidget = (HorizontalPanel) flexTable.getWidget(row, VALUE_COL_INDEX);
	return (CheckboxFieldRow) ((AbstractCustomFieldsValueCell) valueWidget.getWidget(0)).getFieldRow();
    }

    public List<UiPair<String, Boolean>> getModels() {
	List<UiPair<String, Boolean>> models = new ArrayList<UiPair<String, Boolean>>();
	fillModels(models, flexTableLeft);
	fillModels(models, flexTableMiddle);
	fillModels(models, flexTableRight);
	return models;
    }

    private void fillModels(List<UiPair<String, Boolean>> models, FlexTable flexTable) {
	for (int row = 1; row < flexTable.getRowCount(); row++) {
	    CheckboxFieldRow fieldsRow = getFieldRow(flexTable, row);
	    UiPair<String, Boolean> model = fieldsRow.getModel();
	    models.add(model);
	}
    }

    /**
     * The split uses integer division. For 7 fields the bounds are 0, 2, 4 and 7, so the left and
     * middle tables get 2 fields each and the right gets 3. With 2 fields the left table stays
     * header-only, and with 1 field so does the middle.
     */
    private void fillTable(List<UiPair<String, Boolean>> fields) {
	int len = fields.size();
	fillTable(flexTableLeft, fields.subList(0, len / 3));
	fillTable(flexTableMiddle, fields.subList(len / 3, 2 * len / 3));
	fillTable(flexTableRight, fields.subList(2 * len / 3, len));
    }

    private void fillTable(FlexTable flexTable, List<UiPair<String, Boolean>> fields) {
	removeNonHeaderRows(flexTable);
	int row = 1;

	for (UiPair<String, Boolean> field : fields) {
	    String fieldKey = field.getKey();
	    // The displayed label is the constants lookup of the field key, while the key itself stays
	    // in the pair held by the row.
	    String fieldName = constants.getString(fieldKey);
	    CheckboxFieldRow valueRow = new CheckboxFieldRow(field);

	    flexTable.setWidget(row, LABEL_COL_INDEX, new LabelWidget(fieldName));
	    flexTable.setWidget(row, VALUE_COL_INDEX, valueRow.getValueWidegt());
	    row++;
	}
    }

    private void removeNonHeaderRows(FlexTable flexTable) {
	int numRows = flexTable.getRowCount();
	// Always removes row 1 because later rows move up after each removal. The count is taken
	// before removing, so every row except the header goes.
	for (int i = 1; i < numRows; i++) {
	    flexTable.removeRow(1);
	}
    }
}
