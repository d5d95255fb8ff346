/*
 * Shows tasks grouped under partners, with one single-root Tree per partner. The root item carries
 * the partner id, and each child carries a task id and a check box. Every query walks the partners
 * list and treats item 0 of each tree as the partner and its children as tasks. Checking a task
 * runs syncPartnerTaskStaus, which asks the registered handler whether going from the recorded
 * count of partners with checked tasks to the current count is allowed, and unchecks the box if
 * not.
 */
package com.ericsson.cms.epgmgmt.client.widget;

import com.ericsson.cms.epgmgmt.client.resource.TreeImageResource;
import com.ericsson.cms.epgmgmt.client.widget.basic.CheckBoxWidget;
import com.ericsson.cms.epgmgmt.client.widget.basic.DataTreeItem;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.Tree;
import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.container.CaptionContainer;

import java.util.ArrayList;
import java.util.List;

public class PartnerTaskTreeList extends CaptionContainer implements ErrorState {
    private VerticalPanel verticalPanel = new VerticalPanel();
    /**
     * One Tree per partner, in the order partners were first added; the list and the panel hold
     * the same trees.
     */
    private List<Tree> partners = new ArrayList<Tree>();
    private PartherCountChangedHandler statusChangeHandler;
    /**
     * Number of partners with at least one checked task, as of the last sync, enable call or
     * clear; it is passed to the handler as the previous count.
     */
    private int lastSelectedPartnerCnt;

    public PartnerTaskTreeList() {
        add(verticalPanel);
        this.setStylePrimaryName("epg-caption-panel");
    }

    @Override
    public void clear() {
        // Only the inner panel is emptied, so it stays attached to the caption container for later
        // items.
        verticalPanel.clear();
        partners.clear();
        lastSelectedPartnerCnt = 0;
    }

    public void addItem(long partnerId, String partnerName, Long taskId,
            String taskName) {
        // Partners are matched by display name, not id: a new id with an existing name joins that
        // tree, and the new id is not stored. taskId is unboxed later, so it must not be null.
        TreeItem partnerTreeItem = findPartnerTree(partnerName);
        if (partnerTreeItem == null) {
            partnerTreeItem = createPartnerTreeItem(partnerId, partnerName);
        }
        addItem(partnerTreeItem, taskName, taskId);

    }

    private TreeItem createPartnerTreeItem(long partnerId, String partnerName) {
        DataTreeItem partnerItem = new DataTreeItem();
        partnerItem.setData(partnerId);
        partnerItem.setText(partnerName);
        partnerItem.getElement().getFirstChildElement()
                .addClassName("epg-treeItem-text");

        // Each partner gets its own Tree so the partner is always item 0, which every lookup here
        // relies on.
        Tree t = new Tree(new TreeImageResource());
        t.addItem(partnerItem);
        this.partners.add(t);
        verticalPanel.add(t);

        return partnerItem;
    }

    private TreeItem createChildItem(long data, String name) {
        CheckBoxWidget checkBoxWidget = new CheckBoxWidget(name);
        checkBoxWidget.getElement().addClassName("epg-treeItem-child-checkbox");
        // The check box is the item's widget and the task id is its data; the lookups cast both
        // back.
        DataTreeItem treeItem = new DataTreeItem(checkBoxWidget);
        treeItem.setData(data);
        treeItem.addStyleName("epg-tree-no-border");
        return treeItem;
    }

    private void addItem(TreeItem partnerTreeItem, String taskName, long taskId) {
        final TreeItem item = createChildItem(taskId, taskName);
        addCheckboxHandlerChild(item);

        partnerTreeItem.addItem(item);
    }

    private TreeItem findPartnerTree(String partnerName) {

        for (Tree partner : partners) {
            TreeItem partnerTreeItem = partner.getItem(0);
            // Returns the first tree whose root text equals the name.
            if (partnerTreeItem.getText().equals(partnerName)) {
                return partnerTreeItem;
            }
        }
        return null;
    }

    public void enableTaskTreeItem(long taskId, boolean enabled) {
        for (Tree partner : partners) {
            TreeItem partnerTreeItem = partner.getItem(0);
            for (int i = 0; i < partnerTreeItem.getChildCount(); i++) {
                DataTreeItem childTreeItem = (DataTreeItem) partnerTreeItem
                        .getChild(i);
                CheckBoxWidget checkBoxWidget = (CheckBoxWidget) childTreeItem
                        .getWidget();
                // Unboxes the stored id and compares it as a number. Only the first matching task
                // changes, and the recorded partner count is then refreshed so the next sync
                // compares against it.
                if ((Long) childTreeItem.getData() == taskId) {
                    checkBoxWidget.setValue(enabled);
                    lastSelectedPartnerCnt = getSelectedPartnerCnt();
                    return;
                }
            }
        }
    }

    public void expandPartnerWithCheckedTasks() {
        for (Tree partner : partners) {
            TreeItem partnerTreeItem = partner.getItem(0);
            for (int i = 0; i < partnerTreeItem.getChildCount(); i++) {
                CheckBoxWidget checkBoxWidget = (CheckBoxWidget) partnerTreeItem
                        .getChild(i).getWidget();
                // Opens the partner at its first checked task; partners with no checked tasks are
                // left as they are, not collapsed.
                if (checkBoxWidget.getValue()) {
                    partnerTreeItem.setState(true);
                    break;
                }
            }
        }
    }

    public List<Long> getSelectedValue() {
        List<Long> taskIds = new ArrayList<Long>();
        for (Tree partner : partners) {
            TreeItem partnerTreeItem = partner.getItem(0);
            int taskCnt = partnerTreeItem.getChildCount();
            for (int j = 0; j < taskCnt; j++) {
                // Ids come out in tree order: partners by insertion order, then tasks by child
                // order.
                DataTreeItem childTreeItem = (DataTreeItem) partnerTreeItem
                        .getChild(j);
                CheckBoxWidget task = (CheckBoxWidget) childTreeItem
                        .getWidget();
                if (task.getValue()) {
                    taskIds.add((Long) childTreeItem.getData());
                }
            }
        }

        return taskIds;
    }

    public List<Long> getPartnerIdsForSelectedTasks() {
        List<Long> parnterIds = new ArrayList<Long>();
        for (Tree partner : partners) {
            DataTreeItem partnerTreeItem = (DataTreeItem) partner.getItem(0);
            int taskCnt = partnerTreeItem.getChildCount();
            for (int j = 0; j < taskCnt; j++) {
                CheckBoxWidget task = (CheckBoxWidget) partnerTreeItem
                        .getChild(j).getWidget();
                if (task.getValue()) {
                    // The partner id is added once per checked task, so a partner with three
                    // checked tasks appears three times.
                    parnterIds.add((Long) partnerTreeItem.getData());
                }
            }
        }
        return parnterIds;
    }

    private int getSelectedPartnerCnt() {
        int cnt = 0;
        for (Tree partner : partners) {
            // A partner counts once, however many of its tasks are checked.
            if (isPartnerSelected(partner)) {
                cnt++;
            }

        }
        return cnt;
    }

    private boolean isPartnerSelected(Tree partner) {

        TreeItem partnerTreeItem = partner.getItem(0);
        int taskCnt = partnerTreeItem.getChildCount();
        for (int i = 0; i < taskCnt; i++) {
            CheckBoxWidget taskCheckBox = (CheckBoxWidget) partnerTreeItem
                    .getChild(i).getWidget();
            if (taskCheckBox.getValue()) {
                return true;
            }
        }
        return false;

    }

    private void addCheckboxHandlerChild(final TreeItem child) {
        CheckBoxWidget checkboxChild = (CheckBoxWidget) child.getWidget();
        checkboxChild.addValueChangeHandler(new ValueChangeHandler<Boolean>() {

            @Override
            public void onValueChange(ValueChangeEvent<Boolean> event) {
                syncPartnerTaskStaus(child);
            }
        });
    }

    public void syncPartnerTaskStaus(TreeItem child) {
        CheckBoxWidget checkboxChild = (CheckBoxWidget) child.getWidget();
        TreeItem parent = child.getParentItem();
        if (parent == null) {
            return;
        }

        // a newly checked task may be rejected by the handler, which then
        // reverts the checkbox
        boolean nonChecked2Checked = checkboxChild.getValue();
        // Only a change to checked consults the handler; unchecking never does. Example: with 1
        // partner recorded and a first task checked under another partner, the handler gets 1 and
        // 2, and returning false unchecks the box.
        if (nonChecked2Checked && this.statusChangeHandler != null) {
            boolean canChanged = this.statusChangeHandler.statusChange(
                    lastSelectedPartnerCnt, getSelectedPartnerCnt());
            if (!canChanged) {
                checkboxChild.setValue(false);
            }
        }
        // Recomputed after any revert, so the stored count reflects the boxes as they end up.
        lastSelectedPartnerCnt = getSelectedPartnerCnt();
    }

    public void setChangeHandler(PartherCountChangedHandler statusChangeHandler) {
        this.statusChangeHandler = statusChangeHandler;
    }

    @Override
    public void setErrorState() {
        this.getElement().addClassName("epg-input-errorStatus");
    }

    @Override
    public void setErrorState(String tip) {
        // The tooltip holds the message while the error class is on; clearErrorState empties it
        // again.
        this.setTitle(tip);
        this.setErrorState();
    }

    @Override
    public void clearErrorState() {
        this.getElement().removeClassName("epg-input-errorStatus");
        this.setTitle("");
    }

    /**
     * Return true to accept the new count of partners with checked tasks, or false to have the
     * just-checked task unchecked.
     */
    public static interface PartherCountChangedHandler {
        boolean statusChange(int lastCount, int currentCount);
    }
}
