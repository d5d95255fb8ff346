/*
 * Detail feature for the normalization-rule table that opens no real editor. Keys are handled by
 * UiLongKeySerializer. getView hands back a placeholder view, and a detail link appears only on
 * the id column and only for users with view permission. The create and delete buttons are hidden,
 * getNew returns a blank group at once, and save and delete return without calling their
 * callbacks.
 */
package com.ericsson.cms.epgmgmt.client.rules;

import com.ericsson.cms.epgmgmt.client.i18n.EPGComponentConstants;
import com.ericsson.cms.epgmgmt.client.model.UiLongKeySerializer;
import com.ericsson.cms.epgmgmt.client.model.UiNormalizationGroup;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailView;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailViewCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.AbstractDetailFeature;

import java.util.List;

public class NormalizationRulesDetailFeature extends AbstractDetailFeature<Long, UiNormalizationGroup> {

	private NormalizationRulesTabPanel parentPanel;
	private EPGComponentConstants constants = (EPGComponentConstants) GWT.create(EPGComponentConstants.class);
	
	public NormalizationRulesDetailFeature(NormalizationRulesTabPanel rulesListViewPanel) {
		super(new UiLongKeySerializer());
		parentPanel = rulesListViewPanel;
	}
	
	@Override
	public DetailView<Long, UiNormalizationGroup> getView(UiNormalizationGroup record,	DetailViewCallback<Long, UiNormalizationGroup> callback) {
		// placeholder view that shows no details
		DummyNormalizationDetailView view = new DummyNormalizationDetailView();
		return view;
	}

	@Override
	public boolean hasDetailLink(Column<?, UiNormalizationGroup> column) {
		// The column is matched by its displayed header text, not its internal name "id". The id
		// column is labelled with constants.ruleIdColumn(), so it is the one that matches, and any
		// other column given that same label would link too.
		return column.getDisplayName().equals(constants.ruleIdColumn()) && ClientAuthorizationManager.isAuthorized(new String[]{"EPGManager_View"});
	}

	@Override
	public void getNew(final AsyncCallback<UiNormalizationGroup> callback) {
		// creation is disabled, so only a blank group is handed back
		callback.onSuccess(new UiNormalizationGroup());
	}

	@Override
	public void save(UiNormalizationGroup record, final AsyncCallback<Void> callback) {
		// save is currently disabled from the detail view so this should be empty
	}

	@Override
	public void delete(final List<UiNormalizationGroup> records, final AsyncCallback<Void> callback) {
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
