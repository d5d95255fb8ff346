/*
 * Table detail feature for the normalization rule list, with records keyed by Long through
 * UiLongKeySerializer. It hides the table's own create and delete buttons. It also decides which
 * column cells become detail links: only the name column, and only for users with view permission.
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

/**
 * Detail feature for managing EPG normalisation rules.
 *
 */
public class NormalizationRulesDetailFeature extends AbstractDetailFeature<Long, UiNormalizationGroup> {
    private NormalizationRulesTabPanel parentPanel;
    private EPGComponentConstants constants = (EPGComponentConstants) GWT.create(EPGComponentConstants.class);

    /**
     * @param rulesListViewPanel the panel showing the rules list
     */
    public NormalizationRulesDetailFeature(NormalizationRulesTabPanel rulesListViewPanel) {
		super(new UiLongKeySerializer());
		this.parentPanel = rulesListViewPanel;
    }
    
    @Override
    public boolean showCreateButton() {
        // The table framework shows no create button of its own for this list.
        return false;
    }

	@Override
	public boolean showDeleteButton() {
		return false;
	}

    @Override
    public DetailView<Long, UiNormalizationGroup> getView(UiNormalizationGroup record, DetailViewCallback<Long, UiNormalizationGroup> callback) {
        return null;
    }

    @Override
    public boolean hasDetailLink(Column<?, UiNormalizationGroup> column) {
        // Matches on display text, so the name column's header must come from the same
        // constants.ruleNameColumn() value. Example: the name column for a user with view
        // permission yields true, while the id, enabled and update date columns yield false.
        return column.getDisplayName().equals(constants.ruleNameColumn()) && ClientAuthorizationManager.isAuthorized(new String[] {"EPGManager_View"});
    }

    @Override
    public void getNew(AsyncCallback<UiNormalizationGroup> callback) {
    	
    }

    @Override
    public void save(UiNormalizationGroup record, AsyncCallback<Void> callback) {
    	
    }

    @Override
    public void delete(List<UiNormalizationGroup> records, AsyncCallback<Void> callback) {
    	
    }
}
