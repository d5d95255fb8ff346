/*
 * Shows the eleven user data values of a schedule as a scrollable grid of labelled text boxes,
 * three per row, and copies them between the boxes and the schedule's user data array. initFields
 * builds the grid, the boxes and the scroll panel, and initLayout then places that panel in the
 * inherited table. loadData fills the boxes from dataObj, and save writes their values into a
 * given schedule. Editing can be switched for all boxes at once, or per field from a settings map
 * keyed by display name.
 */
package com.ericsson.cms.epgmgmt.client.programguide.widget;

import com.ericsson.cms.epgmgmt.client.model.UiEntityMapping;
import com.ericsson.cms.epgmgmt.client.model.UiSchedule;
import com.ericsson.cms.epgmgmt.client.utils.WidgetUtils;
import com.google.common.base.Strings;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EPGScheduleUserDataWidget extends AbstractEPGScheduleEditableWidget {

	/**
	 * The user data array and the mapping list from getUserDataNames must each hold at least this
	 * many entries, since both are indexed up to USER_DATA_COUNT - 1.
	 */
	private static final int USER_DATA_COUNT = 11;

	private static final int COUNT_PER_ROW = 3;

	/**
	 * Rounds up so a partial last row still gets a grid row: ceil(11 / 3) gives 4 rows, and the
	 * last one holds only fields 9 and 10.
	 */
	private static final int ROW_COUNT = (int) Math.ceil((double) USER_DATA_COUNT / COUNT_PER_ROW);

	/**
	 * Each field takes four grid cells: a label, a 2px spacer, the text box and a 30px spacer.
	 */
	private static final int COUNT_PER_ELEMENT = 4;

	private static final int USER_DATA_MAX_CHAR = 100;

	private TextBoxWidget[] textBoxUserData;

	private ScrollPanel scrollPanel;

	public EPGScheduleUserDataWidget(UiSchedule schedule) {
		this(schedule, null);
	}

	public EPGScheduleUserDataWidget(UiSchedule schedule, ClickHandler parentUpdateListener) {
		super(schedule, constants.userDataLabel(), parentUpdateListener);

		addStyleName("epg-pg-detail-s-userdata-widget");
		// scrollPanel is assigned only in initFields, so that method must already have run by this
		// point.
		scrollPanel.addStyleName("epg-pg-detail-s-userdata-panel");
	}

	@Override
	public void initLayout() {
		// Relies on initFields having created scrollPanel first.
		flexTable.setWidget(0, 0, scrollPanel);
		flexTable.addStyleName("epg-pg-detail-s-usedata-content-panel");
	}

	@Override
	public void initFields() {
		Grid grid = new Grid(ROW_COUNT, COUNT_PER_ROW * COUNT_PER_ELEMENT);
		grid.addStyleName("epg-pg-detail-p-userdata-grid");

		List<UiEntityMapping> constUserDataMapping = dataObj.getUserDataNames();
		textBoxUserData = new TextBoxWidget[USER_DATA_COUNT];

		for (int i = 0; i < ROW_COUNT; i++) {
			for (int j = 0; j < COUNT_PER_ROW; j++) {
				// Row-major field index: row 3, column 1 gives 10, while row 3, column 2 gives 11,
				// which ends the inner loop.
				int num = i * COUNT_PER_ROW + j;
				if (num >= USER_DATA_COUNT) {
					break;
				}
				textBoxUserData[num] = new TextBoxWidget();
				textBoxUserData[num].addStyleName("epg-pg-detail-s-p-userdata-textbox-width");
				textBoxUserData[num].setMaxLength(USER_DATA_MAX_CHAR);
				Label label = WidgetUtils.createLabel(constUserDataMapping.get(num).getDisplayName(), "128px");
				label.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_LEFT);
				label.setTitle(constUserDataMapping.get(num).getDisplayName());
				// First of this field's four cells, so column 2 starts at cell 8.
				int columnIndex = j * COUNT_PER_ELEMENT;
				grid.setWidget(i, columnIndex, label);
				grid.setWidget(i, columnIndex + 1, WidgetUtils.createSpace("2px"));
				grid.setWidget(i, columnIndex + 2, textBoxUserData[num]);
				grid.setWidget(i, columnIndex + 3, WidgetUtils.createSpace("30px"));
			}
		}
		scrollPanel = new ScrollPanel(grid);
	}

	@Override
	public boolean save(UiSchedule uiSchedule) {
		String[] userDatas = uiSchedule.getUserDatas();
		for (int i = 0; i < USER_DATA_COUNT; i++) {
			// Writes into the array held by the passed schedule instead of replacing it, and
			// always reports success.
			userDatas[i] = textBoxUserData[i].getValue();
		}
		return true;
	}

	@Override
	public void loadData() {
		// With no schedule bound, the boxes are left as they are.
		if (dataObj == null) {
			return;
		}
		String[] userDatas = dataObj.getUserDatas();
		for (int i = 0; i < USER_DATA_COUNT; i++) {
			textBoxUserData[i].setValue(userDatas[i]);
		}
	}

	@Override
	public void enableEdit(boolean editable) {
		for (int i = 0; i < USER_DATA_COUNT; i++) {
			textBoxUserData[i].setReadOnly(!editable);
		}
		changeWidgetStyle(editable);
	}

	/**
	 * Sets whether each user data field is editable from the given settings.
	 *
	 * @param fieldsEditableSettings
	 *            settings for enabling if the field is editable, it's key is the name of field
	 */
	public void enableEdit(Map<String, Object> fieldsEditableSettings) {
		String userDataKey;
		String userDataName;
		for (int i = 0; i < USER_DATA_COUNT; i++) {
			// Builds the keys userData1Label to userData11Label, and constants turn each key into
			// the display name used to look up the settings map.
			userDataKey = "userData" + (i + 1) + "Label";
			userDataName = constants.getString(userDataKey);
			setTextBoxEditable(textBoxUserData[i], (Boolean) fieldsEditableSettings.get(userDataName));
		}
	}

	private void changeWidgetStyle(boolean editable) {
		if (editable) {
			for (int i = 0; i < USER_DATA_COUNT; i++) {
				textBoxUserData[i].removeStyleName("epg-text-grey-background");
			}
		} else {
			for (int i = 0; i < USER_DATA_COUNT; i++) {
				// Read-only boxes get a grey background, and the editable branch removes it.
				textBoxUserData[i].addStyleName("epg-text-grey-background");
			}
		}
	}

	@Override
	public boolean isChanged() {
		String[] userDatas = dataObj.getUserDatas();
		for (int i = 0; i < USER_DATA_COUNT; i++) {
			// A difference counts only when at least one side is non-empty, so an empty box
			// matches a stored null.
			if (!textBoxUserData[i].getValue().equals(userDatas[i])
					&& (!Strings.isNullOrEmpty(userDatas[i]) || !Strings.isNullOrEmpty(textBoxUserData[i].getValue()))) {
				return true;
			}
		}
		return false;
	}

	@Override
	public List<String> validate() {
		// Free text has no checks here, so the error list is always empty.
		return new ArrayList<String>();
	}
}
