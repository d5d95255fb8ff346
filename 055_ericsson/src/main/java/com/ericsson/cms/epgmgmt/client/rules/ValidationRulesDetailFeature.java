/*
 * Detail feature for the validation-rule table that offers no editing. getView always returns a
 * placeholder that shows nothing, getNew returns an empty group right away, and the create and
 * delete buttons are switched off. save and delete return without invoking their callbacks. Only
 * the column labelled with the rule-id header gets a detail link, and only for users holding view
 * permission.
 */
package com.ericsson.cms.epgmgmt.client.rules;

import com.ericsson.cms.epgmgmt.client.i18n.EPGComponentConstants;
import com.ericsson.cms.epgmgmt.client.model.UiLongKeySerializer;
import com.ericsson.cms.epgmgmt.client.model.UiValidationGroup;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailView;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailViewCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.AbstractDetailFeature;

import java.util.List;

public class ValidationRulesDetailFeature extends AbstractDetailFeature<Long, UiValidationGroup> {

	private ValidationRulesTabPanel parentPanel;
	private EPGComponentConstants constants = (EPGComponentConstants) GWT.create(EPGComponentConstants.class);
	
	public ValidationRulesDetailFeature(ValidationRulesTabPanel rulesListViewPanel) {
		super(new UiLongKeySerializer());
		parentPanel = rulesListViewPanel;
	}
	
	@Override
	public DetailView<Long, UiValidationGroup> getView(UiValidationGroup record,	DetailViewCallback<Long, UiValidationGroup> callback) {
		// placeholder view that shows no details
		DummyValidationDetailView view = new DummyValidationDetailView();
		return view;
	}

	@Override
	public boolean hasDetailLink(Column<?, UiValidationGroup> column) {
		// The match is on the localized header text; the id column is labelled with
		// constants.ruleIdColumn(), so it is the only column shown here that passes.
		return column.getDisplayName().equals(constants.ruleIdColumn()) && ClientAuthorizationManager.isAuthorized(new String[]{"EPGManager_View"});
	}

	@Override
	public void getNew(final AsyncCallback<UiValidationGroup> callback) {
		// creation is disabled, so only a blank group is handed back
		callback.onSuccess(new UiValidationGroup());
	}

	@Override
	public void save(UiValidationGroup record, final AsyncCallback<Void> callback) {
		// save is currently disabled from the detail view so this should be empty
	}

	@Override
	public void delete(final List<UiValidationGroup> records, final AsyncCallback<Void> callback) {
		// delete is currently disabled from the detail view so this should be empty
	}

	@Override
	public boolean showCreateButton() {
		return false;
	}

	@Override
	public boolean showDeleteButton() {
		return false;
	}

}
