/*
 * Lays out a program's thirteen user data text boxes with their labels in a grid and edits them
 * inside the shared editable frame. initFields builds the grid and scroll panel during the base
 * constructor, and initLayout then places the scroll panel in the frame's table. loadData,
 * enableEdit, isChanged and save all walk the same text box array by index, matched against the
 * program's user data array. Fields open as a block through the edit toggle, or one by one through
 * enableEditBySetting.
 */
package com.ericsson.cms.epgmgmt.client.programguide.widget;

import com.ericsson.cms.epgmgmt.client.model.UiEntityMapping;
import com.ericsson.cms.epgmgmt.client.model.UiProgram;
import com.ericsson.cms.epgmgmt.client.utils.CollectionUtils;
import com.ericsson.cms.epgmgmt.client.utils.StringUtils;
import com.ericsson.cms.epgmgmt.client.utils.WidgetUtils;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Widget showing and editing the user data fields of a program
 */
public class EPGProgramUserDataWidget extends AbstractEPGEditableWidget<UiProgram> {
    private static final int USER_DATA_COUNT = 13;

    private static final int COUNT_PER_ROW = 3;

    /**
     * ceil(13 / 3.0) = 5 rows; the last row holds only the thirteenth field.
     */
    private static final int ROW_COUNT = (int) Math.ceil(USER_DATA_COUNT / (double) COUNT_PER_ROW);

    /**
     * Each field takes four grid columns: label, 2px gap, text box and 30px gap, so the grid is 12
     * columns wide.
     */
    private static final int COUNT_PER_ELEMENT = 4;

    private static final int USER_DATA_MAX_CHAR = 100;

    private TextBoxWidget[] textBoxUserData;

    /**
     * Must stay without an initialiser: initFields assigns it during the base constructor, and an
     * initialiser here would run afterwards and reset it.
     */
    private ScrollPanel scrollPanel;

    public EPGProgramUserDataWidget(UiProgram dataObj, String tabName) {
        this(dataObj, tabName, null);
    }

    /**
     * only when the parentUpdateListener is not null, it means this tab is
     * editable, and the program has an id
     */
    public EPGProgramUserDataWidget(UiProgram dataObj, String tabName, final ClickHandler parentUpdateListener) {
        super(dataObj, tabName, parentUpdateListener);
        addStyleName("epg-pg-detail-p-userdata-widget");
        // scrollPanel is already set here because the base constructor has run initFields.
        scrollPanel.addStyleName("epg-pg-detail-p-userdata-scroll-panel");
    }

    @Override
    public void initLayout() {
        flexTable.setWidget(0, 0, scrollPanel);
        flexTable.addStyleName("epg-pg-detail-s-usedata-content-panel");
    }

    @Override
    public void initFields() {

        Grid grid = new Grid(ROW_COUNT, COUNT_PER_ELEMENT * COUNT_PER_ROW);

        grid.addStyleName("epg-pg-detail-p-userdata-grid");

        // Needs at least 13 entries, one display name per text box, or get throws.
        List<UiEntityMapping> constUserDataMapping = dataObj.getUserDataNames();
        textBoxUserData = new TextBoxWidget[USER_DATA_COUNT];

        Label label;

        int num;

        for (int i = 0; i < ROW_COUNT; i++) {
            for (int j = 0; j < COUNT_PER_ROW; j++) {
                // Example: i = 2, j = 1 gives field 7, which goes in row 2 at columns 4 to 7.
                num = i * COUNT_PER_ROW + j;
                // Only the last row reaches this: i = 4, j = 1 gives 13, which ends that row after
                // a single field, and the outer loop ends with it.
                if (num >= USER_DATA_COUNT) {
                    break;
                }
                textBoxUserData[num] = new TextBoxWidget();
                textBoxUserData[num].addStyleName("epg-pg-detail-s-p-userdata-textbox-width");
                textBoxUserData[num].setMaxLength(USER_DATA_MAX_CHAR);

                label = WidgetUtils.createLabel(constUserDataMapping.get(num).getDisplayName(), "125px");
                label.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_LEFT);
                label.setTitle(constUserDataMapping.get(num).getDisplayName());

                grid.setWidget(i, j * COUNT_PER_ELEMENT, label);
                grid.setWidget(i, j * COUNT_PER_ELEMENT + 1, WidgetUtils.createSpace("2px"));
                grid.setWidget(i, j * COUNT_PER_ELEMENT + 2, textBoxUserData[num]);
                grid.setWidget(i, j * COUNT_PER_ELEMENT + 3, WidgetUtils.createSpace("30px"));
            }
        }
        scrollPanel = new ScrollPanel(grid);
    }

    @Override
    public void loadData() {
        if (dataObj == null) {
            return;
        }
        String[] userDatas = dataObj.getUserDatas();

        for (int i = 0; i < USER_DATA_COUNT; i++) {
            // Expects the program's user data array to hold at least 13 entries, indexed the same
            // way as the text boxes.
            textBoxUserData[i].setValue(userDatas[i]);
        }
    }

    @Override
    public void enableEdit(boolean editable) {
        for (int i = 0; i < USER_DATA_COUNT; i++) {
            textBoxUserData[i].setReadOnly(!editable);
        }

        // Read-only state and the grey style are set together, so the look always matches
        // editability.
        changeWidgetStyle(editable);
    }

    public void enableEditBySetting(Map<String, Object> fieldsEditableSettings) {
        // With no settings at all, every user data box is read-only.
        if (CollectionUtils.isEmpty(fieldsEditableSettings)) {
            enableEdit(false);
            return;
        }

        for (int i = 0; i < USER_DATA_COUNT; i++) {
            // For i = 0 this is userData1Label; the translated label, not the key, is then looked
            // up in the settings map.
            final String userDataKey = "userData" + (i + 1) + "Label";
            final String userDataName = constants.getString(userDataKey);

            setFieldsEditable(textBoxUserData[i], isFieldsEditable(fieldsEditableSettings, userDataName));
        }
    }

    private static boolean isFieldsEditable(Map<String, Object> settingMap, String fieldValue) {
        Object editableSetting = settingMap.get(fieldValue);
        // A missing entry means read-only; a present value must be a Boolean, or the cast fails.
        if (editableSetting == null) {
            return false;
        }

        return (Boolean) editableSetting;
    }

    private void setFieldsEditable(TextBoxWidget textBoxWidget, boolean isEditable) {
        textBoxWidget.setReadOnly(!isEditable);

        if (isEditable) {
            textBoxWidget.removeStyleName("epg-text-grey-background");
        } else {
            textBoxWidget.addStyleName("epg-text-grey-background");
        }

    }

    private void changeWidgetStyle(boolean editable) {
        if (editable) {
            for (int i = 0; i < USER_DATA_COUNT; i++) {
                textBoxUserData[i].removeStyleName("epg-text-grey-background");
            }
        } else {
            for (int i = 0; i < USER_DATA_COUNT; i++) {
                textBoxUserData[i].addStyleName("epg-text-grey-background");
            }
        }
    }

    @Override
    public boolean isChanged() {
        String[] orginalUserData = dataObj.getUserDatas();
        boolean changed = false;
        String newValue;
        for (int i = 0; i < USER_DATA_COUNT; i++) {
            newValue = textBoxUserData[i].getValue();
            // Stops at the first box whose value StringUtils.isNonNullNotEqual reports as
            // different from the stored one.
            if (StringUtils.isNonNullNotEqual(newValue, orginalUserData[i])) {
                changed = true;
                break;
            }
        }
        return changed;
    }

    @Override
    public List<String> validate() {
        return new ArrayList<String>();
    }

    @Override
    protected boolean isEditable() {
        // can not edit user data if the program has no id yet.
        if (StringUtils.isBlank(dataObj.getProgramId())) {
            return false;
        }
        return true;
    }

    @Override
    public boolean save(UiProgram uiProgram) {
        // The base gate refuses null data, and a toggle out of edit mode; nothing is copied in
        // that case.
        if (!super.save(uiProgram)) {
            return false;
        }
        for (int i = 0; i < USER_DATA_COUNT; i++) {
            // Writes into the array returned by getUserDatas, using the same index as loadData.
            uiProgram.getUserDatas()[i] = textBoxUserData[i].getValue();
        }

        return true;
    }

    @Override
    public String getCaptionPanelStyleName() {
        return "epg-pg-detail-p-caption-panel";
    }

}
