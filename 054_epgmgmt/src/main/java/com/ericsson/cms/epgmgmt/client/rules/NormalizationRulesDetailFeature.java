/*
 * Configures the detail behaviour of the normalization group table, with keys serialized by
 * UiLongKeySerializer. Detail links appear only on the id and name columns, and only for users
 * with the EPGManager_View right. getView returns a DummyNormalizationDetailView for any record.
 * The table's own create and delete buttons are hidden, and getNew supplies an empty
 * UiNormalizationGroup.
 */
package com.ericsson.cms.epgmgmt.client.rules;

import com.ericsson.cms.epgmgmt.client.auth.AuthManager;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.model.UiLongKeySerializer;
import com.ericsson.cms.epgmgmt.client.model.UiNormalizationGroup;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailView;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailViewCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.AbstractDetailFeature;

import java.util.List;

public class NormalizationRulesDetailFeature extends
		AbstractDetailFeature<Long, UiNormalizationGroup> {

	private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();

	public NormalizationRulesDetailFeature() {
	   super(new UiLongKeySerializer());
	}
	   
	public DetailView<Long, UiNormalizationGroup> getView(
			final UiNormalizationGroup data,
			final DetailViewCallback<Long, UiNormalizationGroup> callback) {

		return new DummyNormalizationDetailView();
	}

	public boolean hasDetailLink(Column<?, UiNormalizationGroup> column) {
		final String displayName = column.getDisplayName();
		// Columns are matched by their localized header text, which comes from the same constants
		// the data provider uses for its headers, so changing those constants changes which
		// columns carry links.
		return ((displayName.equals(constants.ruleIdColumn()) || displayName
				.equals(constants.ruleNameColumn())) && AuthManager
				.isAuthorized("EPGManager_View"));
	}

	public void getNew(final AsyncCallback<UiNormalizationGroup> callback) {
		callback.onSuccess(new UiNormalizationGroup());
	}

	public void save(UiNormalizationGroup data, AsyncCallback<Void> callback) {
	}

	public void delete(List<UiNormalizationGroup> data,
			AsyncCallback<Void> callback) {
	}

	public boolean showCreateButton() {
		return false;
	}

	public boolean showDeleteButton() {
		return false;
	}

}
