/*
 * Renders a list of UiParameter objects as a two-column table. Each row holds the parameter name,
 * with its description as tooltip, and an editable text box with its current value. Each box keeps
 * its parameter as data, and getParams writes the box text back into those objects as a String.
 */
package com.ericsson.cms.epgmgmt.client.widget.basic;

import com.ericsson.cms.epgmgmt.shared.UiParameter;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

public class ParamFlexTable extends FlexTable {

	private List<? extends UiParameter> params;

	private List<TextBoxWidget> textBoxWidgets = new ArrayList<TextBoxWidget>();

	public ParamFlexTable(List<? extends UiParameter> parametes) {
		super();

		this.params = parametes;
		init();
		addStyleName("epg-rule-param-table");
		setCellPadding(1);
		setCellSpacing(0);
	}

	private void init() {
		// A null list leaves the table empty.
		if (params == null)
			return;

		for (int i = 0; i < params.size(); i++) {
			UiParameter param = params.get(i);
			com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget label = new com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget(
					param.getName());
			label.setWordWrap(true);
			label.setTitle(param.getDescription());
			setWidget(i, 0, label);
			getCellFormatter().addStyleName(i, 0, "epg-rule-param-table-cell");
			
			setWidget(i, 1, createWidge(param));
			getCellFormatter().addStyleName(i, 1, "epg-rule-param-table-cell");
		}
	}

	private Widget createWidge(UiParameter param) {
		Object value = param.getValue();
		// A null value shows as an empty box.
		String valStr = value == null ? "" : value.toString();
		
		TextBoxWidget widget =  new TextBoxWidget(valStr, param.getDescription());
		widget.setData(param);
		
		textBoxWidgets.add(widget);
		return widget;
	}

	public void show(List<? extends UiParameter> parameters) {
		removeAllRows();
		
		// Clearing the list keeps getParams in step with the rows now shown.
		textBoxWidgets.clear();
		params = parameters;
		init();
	}

	public List<UiParameter> getParams() {
		List<UiParameter> uiParams = new ArrayList<UiParameter>();
		// The result follows the row order, and each returned object has its value replaced by the
		// box text.
		for (TextBoxWidget textBoxWidget : textBoxWidgets) {
			UiParameter uiParam =  (UiParameter) textBoxWidget.getData(); 
			uiParam.setValue(textBoxWidget.getText());
			uiParams.add(uiParam);
		}

		return uiParams;
	}

}
