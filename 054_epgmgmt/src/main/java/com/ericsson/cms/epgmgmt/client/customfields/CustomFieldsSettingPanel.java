/*
 * Builds an editor for custom field settings, scoped to one provider. It holds a message area, a
 * provider selector row, and a content area with a table-name tree beside a list editor. Changing
 * the provider or the tree selection reloads the editor with the current provider id and the table
 * name held by the selected tree item. When the editor reports unsaved edits, a confirm popup
 * comes first, and its cancel action puts both selectors back to the last loaded provider and tree
 * item. The content stays hidden while no provider is selected, and users without the create
 * permission get an alert and an empty label.
 */
package com.ericsson.cms.epgmgmt.client.customfields;

import com.ericsson.cms.epgmgmt.client.auth.AuthManager;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentMessagesWrapper;
import com.ericsson.cms.epgmgmt.client.provider.ProviderListBox;
import com.ericsson.cms.epgmgmt.client.utils.WidgetUtils;
import com.ericsson.cms.epgmgmt.client.widget.popups.PopupBuilder;
import com.ericsson.cms.epgmgmt.shared.CallbackAction;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.user.client.ui.Label;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

public class CustomFieldsSettingPanel extends Composite {

    private static final int SPACING = 2;

    private static final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();

    private static final EPGComponentMessagesWrapper messages = new EPGComponentMessagesWrapper();

    /**
     * Created only after the permission check passes, so it stays null on the denied path.
     */
    private MessageArea messageArea;

    private VerticalContainer mainContainer = new VerticalContainer();

    private SimplePanel contentWidget = new SimplePanel();

    private CustomFieldsSettingLeftTreePanel leftTableNameTree;

    /**
     * Tree item whose table was last loaded into the editor. The selection handler uses it to
     * ignore a reselection, and the cancel action uses it to restore the tree.
     */
    private TreeItem selectedLeftTableNameTreeItem;

    private final ProviderListBox providerListBox = new ProviderListBox();

    private CustomFieldsSettingListEditorPanel customFieldsSettingListEditorPanel;

    // Previous partyId selected in partnerListBox
    private long selectedPartnerId;

    /**
     * The permission check runs before anything is built. On failure, initWidget must still be
     * called once, so an empty Label becomes the widget and no other field is set up.
     */
    public CustomFieldsSettingPanel()
    {
        if (!AuthManager.isAuthorized("EPGManager_Create")){
            PopupBuilder.alert(messages.permissionDenied());
            initWidget(new Label());
            return;
        }
        messageArea = new MessageArea();
        messageArea.reset();

        mainContainer.setStyleName("content-EPGPanel");
        mainContainer.setSpacing(SPACING);

        // The order of adds fixes the vertical layout: messages on top, then the provider row,
        // then the holder that createContent fills.
        mainContainer.add(messageArea);
        mainContainer.add(createProviderRow());
        mainContainer.add(contentWidget);

        // Must run after messageArea exists, because the editor panel is constructed with it.
        createContent();

        initWidget(mainContainer);

    }


    private HorizontalContainer createProviderRow()
    {
        Widget label = WidgetUtils.createLabelWithMandatoryTail(constants.provider());
        HorizontalContainer horizontalContainer = new HorizontalContainer();
        horizontalContainer.add(label);
        horizontalContainer.add(providerListBox);
        horizontalContainer.setCellVerticalAlignment(label, HasVerticalAlignment.ALIGN_MIDDLE);
        horizontalContainer.setSpacing(5);
        providerListBox.setWidth("140px");
        // Every provider change goes through updateContent, so the unsaved-edit check applies to
        // it.
        providerListBox.addValueChangeHandler(this.createPartnerChangeHandler());
        return horizontalContainer;
    }
    /**
     * Builds a fresh editor and tree and replaces whatever contentWidget held, so calling it again
     * discards the earlier panels and their edits. The content is shown only when a provider is
     * selected.
     */
    public void createContent()
    {
        customFieldsSettingListEditorPanel = new CustomFieldsSettingListEditorPanel(messageArea);
        leftTableNameTree = new CustomFieldsSettingLeftTreePanel(new TreeSelectionHandler());
        HorizontalContainer contentContainer = new HorizontalContainer();
        contentContainer.add(leftTableNameTree);
        contentContainer.add(customFieldsSettingListEditorPanel);
        contentWidget.setWidget(contentContainer);

        messageArea.reset();
        boolean hasPartner = !providerListBox.isUnselected();
        contentWidget.setVisible(hasPartner);
    }

    private ValueChangeHandler<Long> createPartnerChangeHandler()
    {
        return new ValueChangeHandler<Long>(){

            // The event value is ignored, because updateContent reads the list box directly.
            public void onValueChange(ValueChangeEvent<Long> event)
            {
                updateContent();
            }
        };
    }

    /**
     * If the editor reports modifications, the switch runs only through the confirm popup.
     * Otherwise it runs at once.
     */
    private void updateContent()
    {
        if (customFieldsSettingListEditorPanel.isModified())
        {
            PopupBuilder.confirm(constants.abortEditAlert(), buildSwitchNewTableAction(), buildCancelSwitchAction());
        }
        else
        {
            buildSwitchNewTableAction().doAction();
        }
    }

    /**
     * A new action object is built on each call. Besides reloading, it clears messages and shows
     * or hides the content according to the provider selection.
     */
    private CallbackAction buildSwitchNewTableAction()
    {
        return new CallbackAction()
        {

            public void doAction()
            {
                messageArea.reset();
                boolean hasPartner = !providerListBox.isUnselected();
                contentWidget.setVisible(hasPartner);
                updateTable();
            }
        };

    }

    /**
     * Reverts both selectors to the values recorded by the last updateTable, so the provider and
     * table whose edits are still pending stay in view.
     */
    private CallbackAction buildCancelSwitchAction()
    {
        return new CallbackAction()
        {

            public void doAction()
            {
                leftTableNameTree.setSelectedItem(selectedLeftTableNameTreeItem, false);
                providerListBox.setSelectedItem(selectedPartnerId);
            }
        };
    }

    /**
     * Records the current tree item and provider id as the loaded state, then reloads the editor
     * with them. The item's user object must be a String table name, or the cast fails. For
     * example, provider 42 with an item holding "T" gives reload(42, "T").
     */
    private void updateTable()
    {
        selectedLeftTableNameTreeItem = leftTableNameTree.getSelectedItem();
        selectedPartnerId = providerListBox.getProviderId();
        String tableName = (String) selectedLeftTableNameTreeItem.getUserObject();
        customFieldsSettingListEditorPanel.reload(selectedPartnerId, tableName);
    }


    /**
     * Reselecting the loaded item does nothing. Any other selection goes through the same
     * unsaved-edit confirm, but its OK action only reloads the table and leaves visibility and
     * messages unchanged.
     */
    private final class TreeSelectionHandler implements SelectionHandler<TreeItem>
    {
        public void onSelection(SelectionEvent<TreeItem> event)
        {
            // equals is called on the new item, so a null loaded item simply gives false on the
            // first selection.
            boolean isSelectSame = event.getSelectedItem().equals(selectedLeftTableNameTreeItem);
            if (isSelectSame)
            {
                return;
            }

            if (customFieldsSettingListEditorPanel.isModified())
            {
                PopupBuilder.confirm(constants.abortEditAlert(), buildOkAction(), buildCancelSwitchAction());
            }
            else
            {
                buildOkAction().doAction();
            }
        }

        private CallbackAction buildOkAction()
        {
            return new CallbackAction()
            {

                @Override
                public void doAction()
                {
                    updateTable();
                }
            };
        }
    }
}
