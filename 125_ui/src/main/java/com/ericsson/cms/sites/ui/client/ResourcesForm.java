/*
 * Builds an editable table of resource-group and resource pairs, with one row per association plus
 * an incomplete row at the bottom for adding the next one. initData clears the table and rebuilds
 * it from a list of resources and a map of all groups, and addRow wires each row's list boxes and
 * delete icon to handlers. Those handlers share selectedGroups, so a group can be chosen in only
 * one row, and handlersMap, so a deleted row's handlers are removed. After each edit,
 * makeSureOfOneBlankRow keeps one incomplete row at the end. getAssociateResources reads the
 * completed rows back out.
 */
package com.ericsson.cms.sites.ui.client;

import com.ericsson.cms.sites.ui.client.entities.UIAssociatedResourceType;
import com.ericsson.cms.sites.ui.client.entities.UIResource;
import com.ericsson.cms.sites.ui.client.entities.UIResourceGroup;
import com.ericsson.cms.sites.ui.client.entities.UIResourceStatusEnum;
import com.ericsson.cms.sites.ui.client.i18n.I18nSitePartnerConstants;
import com.ericsson.cms.sites.ui.client.i18n.I18nSitesMessages;
import com.ericsson.cms.sites.ui.client.images.ISiteClientBundle;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ListBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.FlexTableContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ResourcesForm extends Composite {
    private static final String STYLE_HEAD = "sites-partnerTab-properties-head";
    private static final String STYLE_LISTBOX = "sites-resources-listbox";
    private VerticalContainer vContainer = new VerticalContainer();
    private FlexTableContainer table = new FlexTableContainer();
    /**
     * Keyed by each row's delete icon, because that widget stays the same while row indices shift
     * after deletions; holds every handler registered for that row so the row can be unwired.
     */
    private Map<ImageWidget, Set<HandlerRegistration>> handlersMap = new HashMap<ImageWidget, Set<HandlerRegistration>>();
    private I18nSitePartnerConstants constants = new I18nSitePartnerConstants();
    private I18nSitesMessages messages = new I18nSitesMessages();
    private ISiteClientBundle imagesBundle = (ISiteClientBundle) GWT.create(ISiteClientBundle.class);
    private UIAssociatedResourceType type;
    /**
     * Group names already chosen in some row; the group change handler checks this set to refuse a
     * duplicate, and delete and initData remove names from it.
     */
    private Set<String> selectedGroups = new HashSet<String>();
    private final boolean showStatus;
    /**
     * Set by initData; showStatus and the copy button read it, so it is null until initData has
     * run.
     */
    private Map<String, UIResourceGroup> allResourceGroups;
    /**
     * When true, the resource list box gets no blank entry and a row counts as complete only with
     * a positive resource id. It is read while rows are built, so call setRequireResourceId before
     * initData.
     */
    private boolean requireResourceId = true;
    /**
     * Action run by the sync button; null until addSyncButtonClickHandler is called, and a click
     * does nothing then.
     */
    private Runnable runnable;

    public ResourcesForm(UIAssociatedResourceType type, boolean showStatus) {
        this.type = type;
        this.showStatus = showStatus;
        vContainer.add(table);
        if (showStatus) {
            initSyncButton();
        }
        // Row 0 is the header; every loop over data rows starts at index 1.
        initWidget(vContainer);
        table.removeAllRows();
        table.getRowFormatter().addStyleName(0, STYLE_HEAD);
        table.setWidget(0, 0, new LabelWidget(constants.labelResourceGroup()));
        table.setWidget(0, 1, new LabelWidget(constants.labelResource()));
    }

    private void initSyncButton() {
        ButtonWidget syncStatusButton = new ButtonWidget(constants.rsyncResourceStatus(), new ClickHandler() {
            public void onClick(ClickEvent event) {
                if (runnable != null) {
                    runnable.run();
                }
            }
        });

        syncStatusButton.removeStyleName("gwt-Button");
        syncStatusButton.addStyleName("ebBtn");
        syncStatusButton.addStyleName("ebBtn_color_green");
        syncStatusButton.addStyleName("refresh_button_icon");

        vContainer.add(syncStatusButton);
    }

    /**
     * Returns the same map last passed to initData, not a copy, or null before the first call.
     */
    public Map<String, UIResourceGroup> getAllResourceGroups() {
        return allResourceGroups;
    }

    /**
     * Sorts the caller's list in place, then records every group name before any row is built, so
     * the duplicate check covers all loaded rows. Loaded rows show a delete icon; the trailing
     * blank row does not. With an empty or null list, only the blank row is added.
     */
    public void initData(List<UIResource> associatedResources, Map<String, UIResourceGroup> allResourceGroups) {
        cleanTableData();
        selectedGroups.clear();
        this.allResourceGroups = allResourceGroups;
        if (associatedResources != null) {
            Collections.sort(associatedResources);
            for (UIResource associatedResource : associatedResources) {
                selectedGroups.add(associatedResource.getGroupName());
            }
            for (UIResource associatedResource : associatedResources) {
                addRow(allResourceGroups, associatedResource, true);
            }
        }
        addNonSelectedRow(allResourceGroups);
    }

    /**
     * Unregisters every row's handlers before dropping the rows, then removes rows from the bottom
     * up to index 1, leaving the header.
     */
    private void cleanTableData() {
        for (Set<HandlerRegistration> hrSet : handlersMap.values()) {
            for (HandlerRegistration hr : hrSet) {
                hr.removeHandler();
            }
        }
        handlersMap.clear();
        for (int i = table.getRowCount() - 1; i > 0; i--) {
            table.removeRow(i);
        }
    }

    /**
     * Places a copy button in the header's third cell. On confirmation it reloads this form from
     * the other form's current rows, but it keeps this form's own group map.
     */
    public void supportsCopyFrom(final ResourcesForm form) {
        ButtonWidget copyButton = new ButtonWidget(constants.copyAssociatedResources(), new ClickHandler() {
            public void onClick(ClickEvent event) {
                if (Window.confirm(messages.confirmCopyAssociatedResources())) {
                    initData(form.getAssociateResources(), allResourceGroups);
                }
            }
        });

        copyButton.removeStyleName("gwt-Button");
        copyButton.addStyleName("ebBtn");
        copyButton.addStyleName("ebBtn_color_green");
        copyButton.addStyleName("save_button_icon");

        table.setWidget(0, 2, copyButton);

        // Reads the parent element only after setWidget has put the button into the table cell;
        // styling that cell sets the background color of the header cell.
        copyButton.getElement().getParentElement().getStyle().setBackgroundColor("#ededed");
    }

    private int addNonSelectedRow(Map<String, UIResourceGroup> groups) {
        return addRow(groups, null, false);
    }

    /**
     * Appends a row at the current row count and returns its index. With selectedResource null it
     * builds an empty row; otherwise it preselects the group and resource. selectedResource's
     * group is looked up in groups, so it is expected to be a key there.
     */
    private int addRow(final Map<String, UIResourceGroup> groups, final UIResource selectedResource, boolean canDelete) {
        final int rowIndex = table.getRowCount();

        final Set<HandlerRegistration> hrSet = new HashSet<HandlerRegistration>();

        // group combobox
        final ListBoxWidget<String> groupWidget = new ListBoxWidget<String>();
        groupWidget.addStyleName(STYLE_LISTBOX);
        // The blank first entry maps to null, which is how an unselected group is read back.
        groupWidget.addItem("", null);
        for (UIResourceGroup group : groups.values()) {
            groupWidget.addItem(group.getGroupName(), group.getGroupName());
        }

        if (selectedResource != null) {
            groupWidget.setSelectedItem(selectedResource.getGroupName());
            // preValue on the element remembers the last accepted group, so a rejected change can
            // be undone and the old group released from selectedGroups.
            groupWidget.getElement().setAttribute("preValue", selectedResource.getGroupName());
        }
        table.setWidget(rowIndex, 0, groupWidget);

        // resource combobox
        final ListBoxWidget<Long> resourceWidget = new ListBoxWidget<Long>();
        resourceWidget.addStyleName(STYLE_LISTBOX);
        if (!requireResourceId) {
            resourceWidget.addItem("", null);
        }

        boolean showInvalidStatus = false;
        if (selectedResource != null) {
            boolean validResource = false;
            for (UIResource resource : groups.get(selectedResource.getGroupName()).getResources()) {
                resourceWidget.addItem(resource.getName(), resource.getId());
                // A selected resource with a null id counts as valid. Otherwise its id must match
                // one listed in the group.
                if (selectedResource.getId() == null || resource.getId().equals(selectedResource.getId())) {
                    validResource = true;
                }
            }
            // An id no longer in the group is still shown, as an extra entry labelled with the id,
            // and gets the invalid icon instead of a looked-up status.
            if (!validResource) {
                resourceWidget.addItem(selectedResource.getId().toString(), selectedResource.getId());
                showInvalidStatus = true;
            }
            resourceWidget.setSelectedItem(selectedResource.getId());
        }
        FlexTableContainer buttonContainer = new FlexTableContainer();
        final ImageWidget statusIcon = new ImageWidget();
        if (showStatus) {
            if (showInvalidStatus) {
                statusIcon.setResource(imagesBundle.resourceInvalid());
            } else if (selectedResource != null) {
                showStatus(statusIcon, selectedResource.getGroupName(), selectedResource.getId());
            } else {
                statusIcon.setVisible(false);
            }

            buttonContainer.setWidget(0, 2, statusIcon);
        }
        // for status
        HandlerRegistration hr = resourceWidget.addChangeHandler(new ChangeHandler() {
            public void onChange(ChangeEvent event) {
                showStatus(statusIcon, groupWidget.getSelectedItem(), resourceWidget.getSelectedItem());
                makeSureOfOneBlankRow(groups);
            }
        });

        hrSet.add(hr);

        // for create / delete row operation
        HandlerRegistration hrGroup = groupWidget.addChangeHandler(new ChangeHandler() {
            public void onChange(ChangeEvent event) {
                String selectedItem = groupWidget.getSelectedItem();
                String preValue = groupWidget.getElement().getAttribute("preValue");

                // group name cannot be selected multiple times
                if (selectedGroups.contains(selectedItem)) {
                    Window.alert(messages.cannotSelectAGroupMultipleTimes(selectedItem));
                    groupWidget.setSelectedItem(preValue.length() > 0 ? preValue : null);
                    return;
                }

                if (preValue.length() > 0) {
                    selectedGroups.remove(preValue);
                }
                groupWidget.getElement().setAttribute("preValue", selectedItem);
                if (selectedItem != null && selectedItem.length() > 0) {
                    selectedGroups.add(selectedItem);
                }

                // Switching groups rebuilds the resource list and shows the group-level status,
                // since no resource is chosen yet.
                initResourceWidget(resourceWidget, groups.get(selectedItem));
                showStatus(statusIcon, selectedItem, null);
                makeSureOfOneBlankRow(groups);
            }
        });

        hrSet.add(hrGroup);

        table.setWidget(rowIndex, 1, resourceWidget);
        table.setWidget(rowIndex, 2, buttonContainer);

        // delete icon
        final ImageWidget deleteIcon = new ImageWidget();
        deleteIcon.setResource(imagesBundle.deleteIcon());
        hr = deleteIcon.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                // Finds the row again at click time, because earlier deletions may have moved this
                // row to another index.
                int rowIndex = findDeleteIconIndex(deleteIcon);
                table.removeRow(rowIndex);

                // Removing the entry both unwires this row's handlers and stops cleanTableData
                // from touching them again.
                Set<HandlerRegistration> hrSet = handlersMap.remove(deleteIcon);
                for (HandlerRegistration hr : hrSet) {
                    hr.removeHandler();
                }

                selectedGroups.remove(groupWidget.getSelectedItem());
                makeSureOfOneBlankRow(groups);
            }
        });

        // Only rows loaded by initData start deletable; rows added afterwards get their icon
        // visibility from makeSureOfOneBlankRow.
        deleteIcon.setVisible(canDelete);
        hrSet.add(hr);
        buttonContainer.setWidget(0, 1, deleteIcon);

        handlersMap.put(deleteIcon, hrSet);
        return rowIndex;
    }

    /**
     * Does nothing when status display is off. A null group hides the icon. An unknown group
     * leaves the icon as it is. With a resource id it shows that resource's status and no title;
     * without one it shows the group status with the group's status text as a title. A status that
     * stays null shows the invalid icon.
     */
    private void showStatus(ImageWidget statusIcon, String groupName, Long resourceId) {
        if (!showStatus) {
            return;
        }
        if (groupName == null) {
            statusIcon.setVisible(false);
            return;
        }

        UIResourceGroup group = allResourceGroups.get(groupName);
        if (group != null) {
            UIResourceStatusEnum status = null;
            String title = null;
            if (resourceId != null) {
                for (UIResource resource : group.getResources()) {
                    if (resource.getId().equals(resourceId)) {
                        status = resource.getStatus();
                        break;
                    }
                }
            } else {
                status = group.getStatus();
                title = group.getAllResourceStatusString();
            }

            statusIcon.setResource(getImageBundle(status));
            statusIcon.setTitle(title);
            statusIcon.setVisible(true);
        }
    }

    /**
     * Maps each status to its icon. A null status gives the invalid icon, and any constant not
     * listed gives the error icon.
     */
    private ImageResource getImageBundle(UIResourceStatusEnum status) {
        if (status == null) {
            return imagesBundle.resourceInvalid();
        }

        ImageResource imageResource;
        switch (status) {
        case ONLINE:
            imageResource = imagesBundle.resourceOnline();
            break;
        case OFFLINE:
            imageResource = imagesBundle.resourceOffline();
            break;
        case HEARTBEAT_ERROR:
            imageResource = imagesBundle.resourceHeartBeatError();
            break;
        case INITIALIZING:
            imageResource = imagesBundle.resourceInitializing();
            break;
        case INACTIVE:
            imageResource = imagesBundle.resourceInactive();
            break;
        case INVALID:
            imageResource = imagesBundle.resourceInvalid();
            break;
        default:
            imageResource = imagesBundle.resourceError();
            break;
        }
        return imageResource;
    }

    /**
     * Empties the list and refills it with the group's resources, adding a leading blank entry
     * when a resource is optional. A null group leaves only that entry, or nothing.
     */
    private void initResourceWidget(ListBoxWidget<Long> resourceWidget, UIResourceGroup group) {
        resourceWidget.clear();
        if (!requireResourceId) {
            resourceWidget.addItem("", null);
        }

        if (group != null) {
            for (UIResource resource : group.getResources()) {
                resourceWidget.addItem(resource.getName(), resource.getId());
            }
        }
    }

    /**
     * Keeps rows with a group and, when required, a resource id. Example: rows (A, 5), (B, none),
     * and a blank row give [A/5] when ids are required, and [A/5, B/null] when they are not. Each
     * result uses this form's type.
     */
    public List<UIResource> getAssociateResources() {
        List<UIResource> resources = new ArrayList<UIResource>();
        for (int i = 1; i < table.getRowCount(); i++) {
            String groupName = getGroupName(i);
            Long resourceId = getResourceId(i);

            if (!groupName.isEmpty() && (!requireResourceId || resourceId != null)) {
                resources.add(new UIResource(groupName, resourceId, UIAssociatedResourceType.valueOf(type.name())));
            }
        }

        return resources;
    }

    /**
     * Compares by equals against each row's delete icon; returns -1 if no row holds it.
     */
    private int findDeleteIconIndex(Widget w) {
        for (int i = 1; i < table.getRowCount(); i++) {
            if (getDeleteIcon(i).equals(w)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Incomplete rows are those isAllSelected rejects. With none left, a blank row is appended and
     * the previous last row becomes deletable. With a single data row (row count 2), its delete is
     * hidden. Otherwise every row but the last can be deleted.
     */
    private void makeSureOfOneBlankRow(Map<String, UIResourceGroup> groups) {
        int numBlankRows = getNumBlankRows();
        if (numBlankRows == 0) {
            int row = addNonSelectedRow(groups);
            ImageWidget deleteIcon = getDeleteIcon(row - 1);
            deleteIcon.setVisible(true); // now it has more than one row
        } else if (table.getRowCount() == 2) {
            ImageWidget deleteIcon = getDeleteIcon(1);
            deleteIcon.setVisible(false);
        } else {
            for (int i = 1; i < table.getRowCount(); i++) {
                ImageWidget deleteIcon = getDeleteIcon(i);
                deleteIcon.setVisible(i < table.getRowCount() - 1);
            }
        }
    }

    private ImageWidget getDeleteIcon(int row) {
        // Relies on addRow's layout: column 2 holds a nested table whose cell (0, 1) is the delete
        // icon.
        return (ImageWidget) ((FlexTableContainer) table.getWidget(row, 2)).getWidget(0, 1);
    }

    private int getNumBlankRows() {
        int count = 0;
        for (int i = 1; i < table.getRowCount(); i++) {
            if (!isAllSelected(i)) {
                count++;
            }
        }
        return count;
    }

    private boolean isAllSelected(int rowIndex) {
        // Unlike getAssociateResources, a required resource id must also be greater than zero to
        // count as complete.
        if (!(getGroupName(rowIndex).isEmpty()) && (!requireResourceId || (getResourceId(rowIndex) != null && getResourceId(rowIndex) > 0))) {
            return true;
        }
        return false;
    }

    private String getGroupName(int rowIndex) {
        ListBoxWidget<String> groupWidget = (ListBoxWidget<String>) table.getWidget(rowIndex, 0);
        String groupName = groupWidget.getSelectedItem();
        // Maps null, empty or whitespace-only names to "" and trims the rest, so callers can test
        // with isEmpty.
        return (groupName == null || groupName.trim().length() == 0) ? "" : groupName.trim();
    }

    private Long getResourceId(int rowIndex) {
        ListBoxWidget<Long> resourceWidget = (ListBoxWidget<Long>) table.getWidget(rowIndex, 1);
        return resourceWidget.getSelectedItem();
    }

    public void setRequireResourceId(boolean requireResourceId) {
        this.requireResourceId = requireResourceId;
    }

    /**
     * Stores a single action; a later call replaces it. It is run only if the sync button exists,
     * which needs showStatus to be true.
     */
    public void addSyncButtonClickHandler(Runnable runnable) {
        this.runnable = runnable;

    }
}
