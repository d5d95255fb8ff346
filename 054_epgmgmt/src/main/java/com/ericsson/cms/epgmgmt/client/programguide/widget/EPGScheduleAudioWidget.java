/*
 * Edits a schedule's audio attributes: a Dolby text field on one row and Stereo and SAP checkboxes
 * on a second row of the inherited flexTable. initFields builds the panels and widgets, and
 * initLayout then places them. loadData copies values from dataObj into the widgets, and isChanged
 * compares the widgets against dataObj. save writes the widget values into a given UiSchedule once
 * the superclass save succeeds. Editability is set either for all fields at once or per field from
 * a settings map.
 */
package com.ericsson.cms.epgmgmt.client.programguide.widget;

import com.ericsson.cms.epgmgmt.client.model.UiSchedule;
import com.ericsson.cms.epgmgmt.client.programguide.WidgetBuilder;
import com.ericsson.cms.epgmgmt.client.widget.basic.CheckBoxWidget;
import com.google.common.base.Strings;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EPGScheduleAudioWidget extends AbstractEPGScheduleEditableWidget {

    private CheckBoxWidget chckbxStereo;
    private TextBoxWidget txtbxDolby;
    private CheckBoxWidget chckbxSap;

    /**
     * Row 0 of the table: the Dolby label followed by its text box.
     */
    private HorizontalPanel dolbyHorizontalPanel;

    /**
     * Row 1 of the table: the Stereo and SAP checkboxes side by side.
     */
    private HorizontalPanel checkBoxHorizontalPanel;

    public EPGScheduleAudioWidget(UiSchedule schedule) {

        super(schedule, constants.audioLabel());
        addStyleName("epg-pg-detail-s-audio-widget");
    }

    @Override
    public void initLayout() {
        // Both panels are null until initFields has run, so this must be called after it.
        flexTable.setWidget(0, 0, dolbyHorizontalPanel);
        flexTable.setWidget(1, 0, checkBoxHorizontalPanel);
    }

    @Override
    public void initFields() {
        // dolby
        dolbyHorizontalPanel = new HorizontalPanel();
        dolbyHorizontalPanel.setWidth("100%");
        dolbyHorizontalPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
        dolbyHorizontalPanel.setSpacing(10);

        LabelWidget lblDolby = new LabelWidget(constants.dolby());
        lblDolby.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);

        txtbxDolby = new TextBoxWidget();
        txtbxDolby.setWidth("100px");

        dolbyHorizontalPanel.add(lblDolby);
        dolbyHorizontalPanel.add(txtbxDolby);

        // stereo and sap
        checkBoxHorizontalPanel = new HorizontalPanel();
        checkBoxHorizontalPanel.addStyleName("epg-pg-detail-s-audio-padding-left");
        checkBoxHorizontalPanel.setWidth("100%");
        checkBoxHorizontalPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);

        chckbxStereo = WidgetBuilder.buildCheckBox(constants.stereo());
        chckbxSap = WidgetBuilder.buildCheckBox(constants.sap());

        checkBoxHorizontalPanel.add(chckbxStereo);
        checkBoxHorizontalPanel.add(chckbxSap);
    }

    @Override
    public void enableEdit(boolean editable) {
        chckbxStereo.setEnabled(editable);
        // The Dolby box is made read-only rather than disabled, and changeWidgetStyle greys its
        // background when it is not editable.
        txtbxDolby.setReadOnly(!editable);
        chckbxSap.setEnabled(editable);

        changeWidgetStyle(editable);
    }

    /**
     * Settings are keyed by the same constants used as the field labels. The Dolby entry is
     * unboxed into a boolean, so it must be present and non-null. Unlike the boolean overload,
     * this leaves the grey background unchanged.
     */
    public void enableEdit(Map<String, Object> fieldsEditableSettings) {
        boolean isEditableDolby = (Boolean) fieldsEditableSettings.get(constants.dolby());
        setTextBoxEditable(txtbxDolby, isEditableDolby);

        chckbxStereo.setEnabled((Boolean) fieldsEditableSettings.get(constants.stereo()));
        chckbxSap.setEnabled((Boolean) fieldsEditableSettings.get(constants.sap()));
    }

    private void changeWidgetStyle(boolean editable) {
        if (editable) {
            txtbxDolby.removeStyleName("epg-text-grey-background");
        } else {
            txtbxDolby.addStyleName("epg-text-grey-background");
        }
    }

    @Override
    public void loadData() {

        // A schedule with no stored data has nothing to load, and the widgets keep their current
        // state.
        if (dataObj == null) {
            return;
        }

        // stereo
        if (dataObj.getStereo() != null) {
            // A null stored flag leaves the checkbox as it was instead of clearing it; the Dolby
            // text is set even when null.
            chckbxStereo.setValue(dataObj.getStereo());
        }

        // dolby
        txtbxDolby.setValue(dataObj.getDolby());

        // sap
        if (dataObj.getSap() != null) {
            chckbxSap.setValue(dataObj.getSap());
        }
    }

    @Override
    public boolean isChanged() {

        // With no stored schedule, every state of the form counts as a change.
        if (dataObj == null) {
            return true;
        }

        // dolby
        if (!Strings.nullToEmpty(dataObj.getDolby()).equals(txtbxDolby.getValue())) {
            // A null stored Dolby value is compared as empty text, so null against an empty box is
            // not a change. Any other difference returns here, before the checkboxes are compared.
            return true;
        }

        // Each flag goes to the inherited isCheckboxChanged with the stored value, which may be
        // null, and the current checkbox value.
        boolean isStereoChanged = isCheckboxChanged(dataObj.getStereo(), chckbxStereo.getValue());
        boolean isSapChanged = isCheckboxChanged(dataObj.getSap(), chckbxSap.getValue());
        return isStereoChanged || isSapChanged;
    }

    @Override
    public List<String> validate() {
        // Audio fields have no validation rules, so the list is always empty.
        List<String> errors = new ArrayList<String>();
        return errors;
    }

    @Override
    public boolean save(UiSchedule uiSchedule) {
        // The superclass save runs first. If it fails, no audio values are written and false is
        // returned.
        if (!super.save(uiSchedule)) {
            return false;
        }
        // stereo
        uiSchedule.setStereo(chckbxStereo.getValue());
        // dolby
        uiSchedule.setDolby(txtbxDolby.getValue());
        // sap
        uiSchedule.setSap(chckbxSap.getValue());

        return true;
    }

}
