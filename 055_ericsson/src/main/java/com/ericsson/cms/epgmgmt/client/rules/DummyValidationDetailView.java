package com.ericsson.cms.epgmgmt.client.rules;

import com.ericsson.cms.epgmgmt.client.model.UiValidationGroup;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailView;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

/**
 * Placeholder that acts as the validation detail view; it shows nothing
 * and always hands back a blank group.
 */
public class DummyValidationDetailView extends SimpleContainer implements DetailView<Long, UiValidationGroup> {

	@Override
	public void release() {
		// nothing to do
	}

	@Override
	public void revert() {
		// nothing to do
	}

	@Override
	public void commit() {
		// nothing to do
	}

	@Override
	public UiValidationGroup getRecord() {
		// A new, empty instance is returned on each call.
		return new UiValidationGroup();
	}

	@Override
	public void saveFailed(Throwable caught) {
		// nothing to do
	}

}
