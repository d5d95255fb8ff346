/*
 * Connects validation groups to the table's detail feature with Long keys, giving the base class a
 * long-key serializer. Detail links appear only on the rule id and rule name columns, and only
 * when the user holds the view permission. Every detail view it returns is a placeholder built
 * without the record or callback. Create and delete buttons are hidden, getNew answers at once
 * with an empty group, and save and delete return without doing anything.
 */
package com.ericsson.cms.epgmgmt.client.rules;

import com.ericsson.cms.epgmgmt.client.auth.AuthManager;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.model.UiLongKeySerializer;
import com.ericsson.cms.epgmgmt.client.model.UiValidationGroup;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailView;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailViewCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.AbstractDetailFeature;

import java.util.List;

/**
 * This class is a thin wrapper for the table management of the validation rules table. It does not do any saving or deleting.
 */
public class ValidationRulesDetailFeature extends AbstractDetailFeature<Long, UiValidationGroup> {

	/**
	 * Localized header texts; hasDetailLink matches a column by comparing its displayed name with
	 * these strings, not by column identity.
	 */
	private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();

	/**
	 * Constructor which will provide the serializer to the super class.
	 */
	public ValidationRulesDetailFeature() {
		super(new UiLongKeySerializer());
	}

	@Override
	public DetailView<Long, UiValidationGroup> getView(final UiValidationGroup record,
			final DetailViewCallback<Long, UiValidationGroup> callback) {
		return new DummyValidationDetailView();
	}

	public boolean hasDetailLink(final Column<?, UiValidationGroup> column) {
		final String displayName = column.getDisplayName();
		// Both parts must hold: a column headed with the rule name text yields true only if the
		// permission check passes, while any other header yields false without the permission
		// being checked at all.
		return (displayName.equals(constants.ruleIdColumn()) || displayName.equals(constants.ruleNameColumn()))
				&& AuthManager.isAuthorized("EPGManager_View");
	}

	public void getNew(final AsyncCallback<UiValidationGroup> callback) {
		// Success is reported synchronously with a fresh, unpopulated group, with no server round
		// trip.
		callback.onSuccess(new UiValidationGroup());
	}

	public boolean showCreateButton() {
		return false;
	}

	public boolean showDeleteButton() {
		return false;
	}

	@Override
	public void save(final UiValidationGroup record, final AsyncCallback<Void> callback) {
		return;

	}

	public void delete(final List<UiValidationGroup> records, final AsyncCallback<Void> callback) {
		return;
	}

}
