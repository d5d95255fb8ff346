/*
 * Edits a schedule's content ratings: a TV rating text field and five flag checkboxes, arranged in
 * a two-row, three-column grid of the inherited flexTable. initFields builds the widgets, and
 * initLayout then places them. loadData copies the stored rating values into the widgets, and
 * isChanged compares the widgets with dataObj. save writes the values back into a UiSchedule once
 * the superclass save succeeds. Getters expose each inner widget to callers.
 */
package com.ericsson.cms.epgmgmt.client.programguide.widget;

import com.ericsson.cms.epgmgmt.client.model.UiSchedule;
import com.ericsson.cms.epgmgmt.client.programguide.WidgetBuilder;
import com.ericsson.cms.epgmgmt.client.widget.basic.CheckBoxWidget;
import com.google.common.base.Strings;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EPGScheduleRatingWidget extends AbstractEPGScheduleEditableWidget {

    /**
     * A plain TextBoxWidget holding the TV rating text, limited to 20 characters in initFields.
     */
    private TextBoxWidget tvRatingSuggestBox;
    private CheckBoxWidget chckbxDialogRating;
    private CheckBoxWidget chckbxFvRating;
    private CheckBoxWidget chckbxLanguageRating;
    private CheckBoxWidget chckbxSexRating;
    private CheckBoxWidget chckbxViolenceRating;

    private HorizontalPanel tvRatingPanel;
    private LabelWidget lblTvRating;

    public EPGScheduleRatingWidget(UiSchedule schedule) {
        this(schedule, null);
    }

    public EPGScheduleRatingWidget(UiSchedule schedule, ClickHandler parentUpdateListener) {
        super(schedule, constants.ratingLabel(), parentUpdateListener);
        this.setStyleName("epg-pg-detail-s-rating-widget");
    }

    @Override
    public void initLayout() {
        // Row 0 holds the TV rating panel and the fv and sex checkboxes; row 1 holds the language,
        // violence and dialog checkboxes.
        flexTable.setWidget(0, 0, tvRatingPanel);
        flexTable.setWidget(0, 1, chckbxFvRating);
        flexTable.setWidget(0, 2, chckbxSexRating);

        flexTable.setWidget(1, 0, chckbxLanguageRating);
        flexTable.setWidget(1, 1, chckbxViolenceRating);
        flexTable.setWidget(1, 2, chckbxDialogRating);

        // Widths are set only on the row 0 cells: 240px for the rating panel and 110px for each
        // checkbox column.
        flexTable.getCellFormatter().setWidth(0, 0, "240px");
        flexTable.getCellFormatter().setWidth(0, 1, "110px");
        flexTable.getCellFormatter().setWidth(0, 2, "110px");
    }

    @Override
    public void initFields() {
        // tv rating
        tvRatingPanel = new HorizontalPanel();
        // The 210px panel holds the label and the 125px box inside the 240px first cell.
        tvRatingPanel.setWidth("210px");
        tvRatingPanel.setSpacing(10);
        tvRatingPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
        tvRatingPanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_LEFT);

        lblTvRating = WidgetBuilder.createFormLabel(constants.tvRating());
        tvRatingPanel.add(lblTvRating);

        tvRatingSuggestBox = new TextBoxWidget();
        tvRatingPanel.add(tvRatingSuggestBox);
        tvRatingSuggestBox.setWidth("125px");
        // Caps the TV rating entry at 20 characters.
        tvRatingSuggestBox.setMaxLength(20);

        chckbxDialogRating = WidgetBuilder.buildCheckBox(constants.dialogRating());
        chckbxFvRating = WidgetBuilder.buildCheckBox(constants.fvRating());
        chckbxLanguageRating = WidgetBuilder.buildCheckBox(constants.languageRating());
        // Only the language checkbox, which starts row 1, gets this extra style.
        chckbxLanguageRating.addStyleName("epg-pg-detail-s-usedata-content-panel");

        chckbxSexRating = WidgetBuilder.buildCheckBox(constants.sexRating());
        chckbxViolenceRating = WidgetBuilder.buildCheckBox(constants.violenceRating());
    }

    @Override
    public void loadData() {

        // When there is no stored schedule, the widgets are left untouched.
        if (dataObj == null) {
            return;
        }

        // tv rating
        tvRatingSuggestBox.setValue(dataObj.getTvRating());
        // dialog
        if (dataObj.getDialogRating() != null) {
            // Each rating flag is copied only when it is non-null, so a null flag leaves the
            // checkbox as it was. The TV rating text is set even when null.
            chckbxDialogRating.setValue(dataObj.getDialogRating());
        }
        // fv
        if (dataObj.getFvRating() != null) {
            chckbxFvRating.setValue(dataObj.getFvRating());
        }
        // language
        if (dataObj.getLanguageRating() != null) {
            chckbxLanguageRating.setValue(dataObj.getLanguageRating());
        }
        // sex
        if (dataObj.getSexRating() != null) {
            chckbxSexRating.setValue(dataObj.getSexRating());
        }
        // violence
        if (dataObj.getViolenceRating() != null) {
            chckbxViolenceRating.setValue(dataObj.getViolenceRating());
        }

    }

    @Override
    public void enableEdit(boolean enabled) {
        // tv rating
        tvRatingSuggestBox.setReadOnly(!enabled);
        // The text box is made read-only, not disabled, and is greyed by changeTextBoxStyle; the
        // checkboxes are disabled.
        changeTextBoxStyle(enabled);
        chckbxDialogRating.setEnabled(enabled);
        chckbxFvRating.setEnabled(enabled);
        chckbxLanguageRating.setEnabled(enabled);
        chckbxSexRating.setEnabled(enabled);
        chckbxViolenceRating.setEnabled(enabled);
    }

    /**
     * Map keys are the label constants. The TV rating entry is unboxed into a boolean, so it must
     * be present and non-null. This overload leaves the grey background unchanged.
     */
    public void enableEdit(Map<String, Object> fieldsEditableSettings) {
        boolean isEditableTvRating = (Boolean) fieldsEditableSettings.get(constants.tvRating());
        setTextBoxEditable(tvRatingSuggestBox, isEditableTvRating);

        chckbxDialogRating.setEnabled((Boolean) fieldsEditableSettings.get(constants.dialogRating()));
        chckbxFvRating.setEnabled((Boolean) fieldsEditableSettings.get(constants.fvRating()));
        chckbxLanguageRating.setEnabled((Boolean) fieldsEditableSettings.get(constants.languageRating()));
        chckbxSexRating.setEnabled((Boolean) fieldsEditableSettings.get(constants.sexRating()));
        chckbxViolenceRating.setEnabled((Boolean) fieldsEditableSettings.get(constants.violenceRating()));
    }

    private void changeTextBoxStyle(boolean editable) {
        if (editable) {
            tvRatingSuggestBox.removeStyleName("epg-text-grey-background");
        } else {
            tvRatingSuggestBox.addStyleName("epg-text-grey-background");
        }
    }

    @Override
    public boolean save(UiSchedule uiSchedule) {
        // The superclass save runs first. If it fails, no rating values are written and false is
        // returned.
        if (!super.save(uiSchedule)) {
            return false;
        }

        // tv rating
        uiSchedule.setTvRating(tvRatingSuggestBox.getValue());
        // dialog
        uiSchedule.setDialogRating(chckbxDialogRating.getValue());
        // fv
        uiSchedule.setFvRating(chckbxFvRating.getValue());
        // language
        uiSchedule.setLanguageRating(chckbxLanguageRating.getValue());
        // sex
        uiSchedule.setSexRating(chckbxSexRating.getValue());
        // violence
        uiSchedule.setViolenceRating(chckbxViolenceRating.getValue());
        return true;
    }

    @Override
    public boolean isChanged() {

        if (dataObj == null) {
            // A missing stored schedule always counts as changed.
            return true;
        }

        // tv rating
        if (!Strings.nullToEmpty(dataObj.getTvRating()).equals(tvRatingSuggestBox.getValue())) {
            // A null stored rating is compared as empty text. A differing text returns here,
            // before any checkbox is compared.
            return true;
        }

        // Each checkbox goes to the inherited isCheckboxChanged with the stored flag, which may be
        // null, and its current value. All five comparisons run, and any one of them reporting a
        // change makes the result true.
        boolean isDialogRatingChanged = isCheckboxChanged(dataObj.getDialogRating(), chckbxDialogRating.getValue());

        boolean isFvRatingChanged = isCheckboxChanged(dataObj.getFvRating(), chckbxFvRating.getValue());

        boolean isLanguageRatingChanged = isCheckboxChanged(dataObj.getLanguageRating(), chckbxLanguageRating.getValue());

        boolean isSexRatingChanged = isCheckboxChanged(dataObj.getSexRating(), chckbxSexRating.getValue());

        boolean isVioleanceRatingChanged = isCheckboxChanged(dataObj.getViolenceRating(), chckbxViolenceRating.getValue());
        return isDialogRatingChanged || isFvRatingChanged || isLanguageRatingChanged || isSexRatingChanged
                || isVioleanceRatingChanged;
    }

    @Override
    public List<String> validate() {
        // No rating rules are enforced, so the list is always empty.
        List<String> errors = new ArrayList<String>();
        return errors;
    }

    /**
     * The getters hand out the live widgets, so callers can change their state directly.
     */
    public TextBoxWidget getTvRatingSuggestBox() {
        return tvRatingSuggestBox;
    }

    public CheckBoxWidget getChckbxDialogRating() {
        return chckbxDialogRating;
    }

    public CheckBoxWidget getChckbxFvRating() {
        return chckbxFvRating;
    }

    public CheckBoxWidget getChckbxLanguageRating() {
        return chckbxLanguageRating;
    }

    public CheckBoxWidget getChckbxSexRating() {
        return chckbxSexRating;
    }

    public CheckBoxWidget getChckbxViolenceRating() {
        return chckbxViolenceRating;
    }

    public HorizontalPanel getTvRatingPanel() {
        return tvRatingPanel;
    }

    public LabelWidget getLblTvRating() {
        return lblTvRating;
    }
}
