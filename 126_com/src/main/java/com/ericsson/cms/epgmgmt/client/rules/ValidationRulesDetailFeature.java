/*
 * Detail feature for the validation rules table: it decides which column gets a link to the detail
 * view and turns off the table's create and delete buttons. Record keys are Long values handled by
 * UiLongKeySerializer, which is passed to AbstractDetailFeature. The tab panel that creates this
 * feature is passed in and kept, and permission checks go through ClientAuthorizationManager.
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
    private EPGComponentConstants constants = GWT.create(EPGComponentConstants.class);

    public ValidationRulesDetailFeature(ValidationRulesTabPanel rulesListViewPanel) {
        // The base class receives the serializer for the table's Long record keys before the
        // parent panel is stored.
        super(new UiLongKeySerializer());
        parentPanel = rulesListViewPanel;

    }

    @Override
    public DetailView<Long, UiValidationGroup> getView(UiValidationGroup record,
            DetailViewCallback<Long, UiValidationGroup> callback) {
        return null;
    }

    @Override
    public void getNew(AsyncCallback<UiValidationGroup> callback) {

    }

    @Override
    public void save(UiValidationGroup record, AsyncCallback<Void> callback) {

    }

    @Override
    public void delete(List<UiValidationGroup> records, AsyncCallback<Void> callback) {

    }

    @Override
    public boolean hasDetailLink(Column<?, UiValidationGroup> column) {
        // A link appears only in the column whose display name equals the localized rule name
        // heading, and only for users with the view permission. The match is by display text, so
        // changing that constant or the column's name changes which column links. A user without
        // EPGManager_View sees no link in any column.
        return column.getDisplayName().equals(constants.ruleNameColumn())
                && ClientAuthorizationManager.isAuthorized("EPGManager_View");
    }

    @Override
    public boolean showCreateButton() {
        // With this false the table offers no create button for this feature.
        return false;
    }

    @Override
    public boolean showDeleteButton() {
        // With this false the table offers no delete button for this feature.
        return false;
    }
}
