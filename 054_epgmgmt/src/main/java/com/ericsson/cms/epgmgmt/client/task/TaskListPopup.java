/*
 * Popup listing tasks as checkboxes so the user can choose the following tasks of a
 * FollowingTaskSettingForm. show rebuilds the list with the selected tasks first and ticked, sizes
 * the scroll area and opens beside a given widget. OK rebuilds the owner form's task table from
 * the ticked boxes and moves the unticked tasks into its available list, while Cancel only hides
 * the popup. It reads and changes the owner's fields directly (constants, taskConfigureTable,
 * availabelTasks).
 */
package com.ericsson.cms.epgmgmt.client.task;

import com.ericsson.cms.epgmgmt.client.model.UITask;
import com.ericsson.cms.epgmgmt.client.task.FollowingTaskSettingForm.AttachableCheckBox;
import com.ericsson.cms.epgmgmt.client.utils.CollectionUtils;
import com.ericsson.cms.epgmgmt.client.widget.OkCancelButtonPanel;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;

import java.util.LinkedList;
import java.util.List;

final class TaskListPopup extends PopupPanel {
	private FollowingTaskSettingForm followingTaskList;
	private VerticalPanel vp;
	private ScrollPanel panel;
	/**
	 * Mirrors the checkboxes currently in vp, in display order; the OK handler walks it to split
	 * ticked from unticked tasks.
	 */
	private final List<AttachableCheckBox<UITask>> boxes;

	public TaskListPopup(FollowingTaskSettingForm followingTaskSettingForm) {
		// An auto-hide popup, so a click outside closes it just as Cancel does.
		super(true);
		this.followingTaskList = followingTaskSettingForm;
		// Must come after the owner is stored, because the title text is read from
		// followingTaskList.constants.
		VerticalPanel mainPanel = createMainPanel();
		add(mainPanel);
		boxes = new LinkedList<AttachableCheckBox<UITask>>();
	}

	public void show(Widget relativeTo, List<UITask> availabelTask, List<UITask> selectedTasks) {
		addTasks(availabelTask, selectedTasks);

		// 21px per task plus 20, capped at 100: three tasks give 83px, five would give 125 and are
		// clipped to 100 with scrolling.
		panel.setSize("200px", Math.min(100, 21 * (availabelTask.size() + selectedTasks.size()) + 20) + "px");

		showRelativeTo(relativeTo);
	}

	private VerticalPanel createMainPanel() {
		VerticalPanel mainPanel = new VerticalPanel();
		mainPanel.addStyleName("epg_PopupContent");
		mainPanel.addStyleName("epg_pickup_content");
		vp = new VerticalPanel();
		vp.setSpacing(3);
		panel = new ScrollPanel();
		panel.add(vp);

		LabelWidget title = new LabelWidget();
		title.setText(followingTaskList.constants.followingTaskList());
		title.addStyleName("epg-title");
		VerticalPanel contentPanel = new VerticalPanel();
		contentPanel.addStyleName("epg_content_with_padding_border");
		contentPanel.addStyleName("epg_pickup_content");
		contentPanel.add(title);
		contentPanel.add(panel);
		mainPanel.add(contentPanel);
		HorizontalPanel buttonPanel = createButtonPanel();
		mainPanel.add(buttonPanel);
		return mainPanel;
	}

	private HorizontalPanel createButtonPanel() {
		ClickHandler okClickHandler = new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// The owner's table is rebuilt from scratch: all rows removed, the first row
				// rebuilt, then one row added per ticked box in list order. The available list is
				// refilled only with the unticked tasks.
				followingTaskList.taskConfigureTable.removeAllRows();
				followingTaskList.buildFirstRow();
				followingTaskList.availabelTasks.clear();
				for (AttachableCheckBox<UITask> box : boxes) {
					if (box.getValue()) {
						followingTaskList.addSelectedTaskRow(box.getAttachement());
					} else {
						followingTaskList.availabelTasks.add(box.getAttachement());
					}
				}
				hide();
			}
		};
		ClickHandler cancleClickHandler = new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				hide();
			}
		};

		return new OkCancelButtonPanel(okClickHandler, cancleClickHandler);
	}

	private void addTasks(List<UITask> availabelTask, List<UITask> selectedTasks) {
		// Swapping in a fresh panel drops the old checkboxes; boxes is cleared right after so it
		// stays in step.
		panel.remove(vp);
		vp = new VerticalPanel();
		vp.setSpacing(3);
		panel.add(vp);

		boxes.clear();

		// With nothing to offer, only a label is shown and boxes stays empty, so OK then leaves
		// the owner with just its first row and an empty available list.
		if (CollectionUtils.isEmpty(availabelTask) && CollectionUtils.isEmpty(selectedTasks)) {
			vp.add(new LabelWidget(followingTaskList.constants.noAvailableTaskLabel()));
			return;
		}

		for (UITask t : selectedTasks) {
			AttachableCheckBox<UITask> checkBox = createTaskCheckBox(t);
			checkBox.setValue(true);
		}

		for (UITask t : availabelTask) {
			AttachableCheckBox<UITask> checkBox = createTaskCheckBox(t);
			checkBox.setValue(false);
		}
	}

	private AttachableCheckBox<UITask> createTaskCheckBox(UITask t) {
		// AttachableCheckBox is an inner class of the form, hence it is created through the owner
		// instance.
		AttachableCheckBox<UITask> checkBox = followingTaskList.new AttachableCheckBox<UITask>();
		checkBox.setAttachement(t);
		checkBox.setText(t.getName());
		checkBox.setValue(false);
		checkBox.addStyleName("following-task-list");
		// Adding the box to both vp and boxes is what lets the OK handler see the box the user
		// ticked.
		vp.add(checkBox);
		boxes.add(checkBox);
		return checkBox;
	}
}
