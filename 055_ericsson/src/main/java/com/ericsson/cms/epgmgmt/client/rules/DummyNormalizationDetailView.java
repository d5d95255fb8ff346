package com.ericsson.cms.epgmgmt.client.rules;

import com.ericsson.cms.epgmgmt.client.model.UiNormalizationGroup;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailView;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

/**
 * Placeholder that acts as the normalization detail view; it shows nothing
 * and always hands back a blank group.
 */
public class DummyNormalizationDetailView extends SimpleContainer implements DetailView<Long, UiNormalizationGroup> {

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
	public UiNormalizationGroup getRecord() {
		// A new, empty instance is returned on each call.
		return new UiNormalizationGroup();
	}

	@Override
	public void saveFailed(Throwable caught) {
		// nothing to do
	}

}
