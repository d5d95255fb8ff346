/*
 * Lets the user choose a target field from the same table as a given source field. A warning icon
 * flags a target that can hold fewer characters than the source. The warning image sits at index 1
 * of the container, right after the picker, and the selection handler finds it by that index, so
 * the add order in the constructor must stay. Validation only requires that some field is chosen.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data;

import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype.StringDataType;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentMessagesWrapper;
import com.ericsson.cms.epgmgmt.client.rules.extend.EPGNormalizationActionField;
import com.ericsson.cms.epgmgmt.client.utils.StringUtils;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

public class NormalizationActionFieldValueWidget extends
		ComplicatedValueWidget {
	private EPGNormalizationActionField field;
	private static final String MESSAGE_STYLE = "big-txt-box";
	private static final String SMALL_TEXT = "small-txt";
	private static final EPGComponentMessagesWrapper MESSAGES = new EPGComponentMessagesWrapper();
	
	/**
	 * treeObject supplies the table to pick from and the source max length for the overflow
	 * warning; the selection handler keeps it for every later check.
	 */
	public NormalizationActionFieldValueWidget(IFieldTreeObject treeObject ,String value) {
		HorizontalContainer container = new HorizontalContainer();
		container.setSpacing(5);
		container.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		field = new EPGNormalizationActionField(treeObject.getFieldDefinition().getTableName(),new StringDataType());
		field.addSelectionHandler(new FieldSelectionHandler(treeObject, container));
		field.addStyleName(MESSAGE_STYLE);
		field.addStyleName(SMALL_TEXT);
		ImageWidget image = new ImageWidget("cms_epgmgmt_ui/images/warning.png");
		// Starts hidden; only a selection that needs the warning shows it.
		image.setVisible(false);
		container.add(field);
		container.add(image);
		this.setWidget(container);
		this.setValue(value);
	}

	@Override
	public void clearErrorState() {
		this.field.clearErrorState();
	}

	@Override
	public boolean validate() {
		// Clears any earlier error first so that a now-valid selection drops the error styling.
		this.clearErrorState();
		final boolean result =this.field.getSelectedField() !=null;  
		if (!result){
			this.field.setErrorState();
		}
		return result;
	}

	private final class FieldSelectionHandler implements
			SelectionHandler<IFieldTreeObject> {
		private final IFieldTreeObject treeObject;
		private final HorizontalContainer container;

		private FieldSelectionHandler(IFieldTreeObject treeObject, HorizontalContainer container) {
			this.treeObject = treeObject;
			this.container= container;
		}

		@Override
		public void onSelection(SelectionEvent<IFieldTreeObject> event) {
			IFieldTreeObject val = event.getSelectedItem();
			// Example: a source max length of 100 and a chosen field of 50 gives 100 > 50, so the
			// icon is shown with the overflow tooltip. An equal or larger target hides it again,
			// though the tooltip stays set.
			if (treeObject.getFieldDefinition().getMaxLength()>val.getFieldDefinition().getMaxLength()){
				container.getWidget(1).setVisible(true);
				container.getWidget(1).setTitle(MESSAGES.overflowWarnning());
			}else{
				container.getWidget(1).setVisible(false);
			}
		}
	}

	@Override
	public void setFieldValue(String fieldId) {
		// A null or empty id leaves the selection unchanged.
		if (StringUtils.isNotEmpty(fieldId)){
			this.field.setFieldItem("EPG", fieldId, "", UIFieldType.EPG);
		}

		
	}

	@Override
	public String getFieldValue() {
		// Returns null, not an empty string, when nothing is selected.
		return this.field.getSelectedField() !=null?this.field.getSelectedField().getField():null;
	}
}
