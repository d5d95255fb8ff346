/*
 * Shows and edits the video attributes of a UiSchedule on a program guide detail page: five text
 * or list inputs and twelve flag checkboxes. initFields creates the widgets and starts an
 * asynchronous dictionary fetch that fills the play mode list. initLayout places those widgets, so
 * it must run after initFields. loadData copies the inherited dataObj into the widgets. validate
 * checks the two numeric boxes, save writes every widget back into a schedule, and isChanged
 * compares the widgets against dataObj so unsaved edits can be detected.
 */
package com.ericsson.cms.epgmgmt.client.programguide.widget;

import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data.validate.LongValidator;
import com.ericsson.cms.epgmgmt.client.model.UiSchedule;
import com.ericsson.cms.epgmgmt.client.programguide.WidgetBuilder;
import com.ericsson.cms.epgmgmt.client.rpc.UIHandler;
import com.ericsson.cms.epgmgmt.client.utils.StringUtils;
import com.ericsson.cms.epgmgmt.client.utils.WidgetUtils;
import com.ericsson.cms.epgmgmt.client.widget.basic.CheckBoxWidget;
import com.ericsson.cms.epgmgmt.client.widget.basic.TypedListBoxWidget;
import com.ericsson.cms.epgmgmt.client.widget.popups.PopupBuilder;
import com.ericsson.cms.epgmgmt.shared.DictionaryResult;
import com.ericsson.cms.epgmgmt.shared.GetDictionaryAction;
import com.google.common.base.Strings;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Video Section in Pg Detail page
 */
public class EPGScheduleVideoWidget extends AbstractEPGScheduleEditableWidget {
	/**
	 * Width of the blank spacer cells that separate each label and input pair from the next pair
	 * in a row.
	 */
	private static final String SPACING = "50px";
	private TextBoxWidget textBoxScheduleLanguage;
	private TypedListBoxWidget<String> playModeListBox;
	private TextBoxWidget textBoxPremiereFinale;
	/**
	 * Holds the number of parts as text, because a TextBoxWidget is used for a Long value;
	 * conversion goes through getLongToString and getStringToLong.
	 */
	private TextBoxWidget longBoxNoOfParts;
	private TextBoxWidget longBoxPartNo;
	private CheckBoxWidget chckbxThreeD;
	private CheckBoxWidget chckbxBlackout;
	private CheckBoxWidget chckbxCableInClassroom;
	private CheckBoxWidget chckbxCc;
	private CheckBoxWidget chckbxDvs;
	private CheckBoxWidget chckbxEnhanced;
	private CheckBoxWidget chckbxHd;
	private CheckBoxWidget chckbxJoinedInProgress;
	private CheckBoxWidget chckbxLetterbox;
	private CheckBoxWidget chckbxRepeat;
	private CheckBoxWidget chckbxRequestRecord;
	private CheckBoxWidget chckbxSubtitled;
	private Widget lblScheduleLanguage;
	/**
	 * Two-row, six-column grid holding the twelve checkboxes; initLayout places it in one cell
	 * spanning the whole table width.
	 */
	private Grid grid;
	private LabelWidget lblNumberOfParts;
	private LabelWidget lblPremiereFinale;
	private LabelWidget lblPartNumber;
	private LabelWidget lblPlayMode;

	/**
	 * Constructor
	 */
	public EPGScheduleVideoWidget(UiSchedule dataObject) {
		// Passes the model and the section's label text to the parent, which supplies dataObj,
		// flexTable, rpc and constants to the rest of this class.
		super(dataObject, constants.videoLabel());
		addStyleName("epg-pg-detail-s-video-widget");
		addStyleName("epg-pg-detail-left-panel");
	}

	@Override
	public void initLayout() {
		// Places the widgets created in initFields, so it needs that method to have run first, or
		// every cell would be set to null. Rows 0 and 1 use columns 0 to 7, with spacer cells
		// between the pairs.
		flexTable.setWidget(0, 0, lblScheduleLanguage);//Schedule Language
		flexTable.setWidget(0, 1, textBoxScheduleLanguage);
		flexTable.setWidget(0, 2, WidgetUtils.createSpace(SPACING));
		flexTable.setWidget(0, 3, lblPremiereFinale);
		flexTable.setWidget(0, 4, textBoxPremiereFinale);
		flexTable.setWidget(0, 5, WidgetUtils.createSpace(SPACING));
		flexTable.setWidget(0, 6, lblPlayMode);
		flexTable.setWidget(0, 7, playModeListBox);
		flexTable.setWidget(1, 0, lblNumberOfParts);
		flexTable.setWidget(1, 1, longBoxNoOfParts);
		flexTable.setWidget(1, 2, WidgetUtils.createSpace(SPACING));
		flexTable.setWidget(1, 3, lblPartNumber);
		flexTable.setWidget(1, 4, longBoxPartNo);
		// Row 2 spans all eight columns so the checkbox grid lines up under both rows of inputs.
		flexTable.getFlexCellFormatter().setColSpan(2, 0, 8);
		flexTable.setWidget(2, 0, grid);
		flexTable.addStyleName("epg-pg-detail-s-middle-content-panel");

	}

	@Override
	public void initFields() {
		lblScheduleLanguage = WidgetBuilder.createFormLabel(constants.scheduleLanguage());
		textBoxScheduleLanguage = new TextBoxWidget();
		textBoxScheduleLanguage.addStyleName("epg-short-text");
		
		lblPlayMode = WidgetBuilder.createFormLabel(constants.playMode());
		playModeListBox = new TypedListBoxWidget<String>();
		playModeListBox.addStyleName("epg-short-text");
		// The current play mode is captured here, when the fields are built, and the list is
		// filled later by the asynchronous callback in loadDictionary.
		loadDictionary(playModeListBox, dataObj.getLiveTapeDelay(), "schedulePlayMode","Play Mode");
		
		lblPremiereFinale = WidgetBuilder.createFormLabel(constants.premiereFinale());
		textBoxPremiereFinale = new TextBoxWidget();
		textBoxPremiereFinale.addStyleName("epg-short-text");
		
		lblNumberOfParts = WidgetBuilder.createFormLabel(constants.numberOfParts());
		longBoxNoOfParts = new TextBoxWidget();
		longBoxNoOfParts.addStyleName("epg-short-text");
		
		lblPartNumber = WidgetBuilder.createFormLabel(constants.partNumber());
		longBoxPartNo = new TextBoxWidget();
		longBoxPartNo.addStyleName("epg-short-text");
		
		// The checkboxes fill the grid row by row, six per row, in a fixed order; the getters,
		// enableEdit, save and isChanged all address them by field rather than by cell.
		grid = new Grid(2, 6);
		grid.setWidth("100%");
		
		chckbxThreeD = WidgetBuilder.buildCheckBox(constants.threeD());
		grid.setWidget(0, 0, chckbxThreeD);
		chckbxBlackout = WidgetBuilder.buildCheckBox(constants.blackout());
		grid.setWidget(0, 1, chckbxBlackout);
		chckbxCableInClassroom = WidgetBuilder.buildCheckBox(constants.cableInClassroom());
		grid.setWidget(0, 2, chckbxCableInClassroom);
		chckbxCc = WidgetBuilder.buildCheckBox(constants.cc());
		grid.setWidget(0, 3, chckbxCc);
		chckbxDvs = WidgetBuilder.buildCheckBox(constants.dvs());
		grid.setWidget(0, 4, chckbxDvs);
		chckbxEnhanced = WidgetBuilder.buildCheckBox(constants.enhanced());
		grid.setWidget(0, 5, chckbxEnhanced);
		chckbxHd = WidgetBuilder.buildCheckBox(constants.hd());
		grid.setWidget(1, 0, chckbxHd);
		chckbxJoinedInProgress = WidgetBuilder.buildCheckBox(constants.joinedInProgress());
		grid.setWidget(1, 1, chckbxJoinedInProgress);
		chckbxLetterbox = WidgetBuilder.buildCheckBox(constants.letterBox());
		grid.setWidget(1, 2, chckbxLetterbox);
		chckbxRepeat = WidgetBuilder.buildCheckBox(constants.repeat());
		grid.setWidget(1, 3, chckbxRepeat);
		chckbxRequestRecord = WidgetBuilder.buildCheckBox(constants.requestRecord());
		grid.setWidget(1, 4, chckbxRequestRecord);
		chckbxSubtitled = WidgetBuilder.buildCheckBox(constants.subtitled());
		grid.setWidget(1, 5, chckbxSubtitled);

	}
	/**
	 * Fetches dictionary entries for key over rpc and fills the list when the response arrives.
	 * Because this runs asynchronously, loadData may select a value before any items exist. The
	 * callback therefore selects again once the items are added. keyName is only used in the
	 * request and in the alert text.
	 */
	private void loadDictionary(final TypedListBoxWidget<String> widget, final String dataValue, String key, final String keyName) {
		rpc.execute(new GetDictionaryAction(key, keyName),
				new UIHandler<DictionaryResult>() {
					@Override
					public void onSuccess(DictionaryResult dictData) {
						// A null result leaves the list empty and shows an alert that names the
						// dictionary, such as "No Play Mode found!".
						if (dictData == null) {
							PopupBuilder.alert("No " + keyName + " found!");
							return;
						}
						for (int i = 0; i < dictData.getMatrix().length; i++) {
							String[] langGroup =   dictData.getMatrix()[i];
							// Only rows with exactly two entries become items. Index 1 and index 0
							// are passed to addItem in that order, and any other row length is
							// skipped without notice.
							if(langGroup.length == 2){
								widget.addItem(
										langGroup[1],
										langGroup[0]);
							}
						}
						// A non-blank stored value wins. Otherwise the dictionary default is used,
						// so a schedule with no play mode shows the server's default. save then
						// writes that default back.
						String selectedValue = StringUtils.isNotBlank(dataValue)? dataValue:dictData.getDefaultValue();
						widget.setSelectedItem(selectedValue);
					}
				});
	}

	@Override
	public void loadData() {
		// With no model, the widgets keep whatever they already hold.
		if (dataObj == null) {
			return;
		}
		// Display Long values as String
		longBoxNoOfParts.setText(getLongToString(dataObj.getNoOfParts()));
		textBoxScheduleLanguage.setValue(dataObj.getScheduleLanguage());
		if (dataObj.getLiveTapeDelay() != null) {
			// A null play mode leaves the list's selection alone, so the default chosen by the
			// dictionary callback is not cleared.
			playModeListBox.setSelectedItem(dataObj.getLiveTapeDelay());
			}
		textBoxPremiereFinale.setValue(dataObj.getPremiereFinale());
		longBoxPartNo.setText(getLongToString(dataObj.getPartNumber()));
		// Each flag is only set when the model value is non-null. A null flag leaves the checkbox
		// in its current state rather than unchecking it.
		if (dataObj.getThreeD() != null) {
			chckbxThreeD.setValue(dataObj.getThreeD());
		}
		if (dataObj.getBlackout() != null) {
			chckbxBlackout.setValue(dataObj.getBlackout());
		}
		if (dataObj.getCableInClassroom() != null) {
			chckbxCableInClassroom.setValue(dataObj.getCableInClassroom());
		}
		if (dataObj.getCc() != null) {
			chckbxCc.setValue(dataObj.getCc());
		}
		if (dataObj.getDvs() != null) {
			chckbxDvs.setValue(dataObj.getDvs());
		}
		if (dataObj.getEnhanced() != null) {
			chckbxEnhanced.setValue(dataObj.getEnhanced());
		}
		if (dataObj.getHdTv() != null) {
			chckbxHd.setValue(dataObj.getHdTv());
		}
		if (dataObj.getJoinedInProgress() != null) {
			chckbxJoinedInProgress.setValue(dataObj.getJoinedInProgress());
		}
		if (dataObj.getLetterbox() != null) {
			chckbxLetterbox.setValue(dataObj.getLetterbox());
		}
		if (dataObj.getRepeat() != null) {
			chckbxRepeat.setValue(dataObj.getRepeat());
		}
		if (dataObj.getRequestRecord() != null) {
			chckbxRequestRecord.setValue(dataObj.getRequestRecord());
		}
		if (dataObj.getSubtitled() != null) {
			chckbxSubtitled.setValue(dataObj.getSubtitled());
		}

	}
	
	/**
	 * Converts a nullable Long to its display text: null gives an empty string, and 12L gives
	 * "12".
	 */
	private String getLongToString(Long longValue) {
		return longValue == null ? "":(""+longValue);
	}
	
	private Long getStringToLong(String longValue) {

		// Inverse of getLongToString: an empty string gives null, and "12" gives 12L. Long.valueOf
		// throws NumberFormatException on text that is not a decimal long, such as "abc" or " 3".
		return "".equals(longValue) ? null:Long.valueOf(longValue);
	}

	@Override
	public void enableEdit(boolean enable) {
		// Text inputs are made read-only rather than disabled, so their text can still be
		// selected. The checkboxes, by contrast, are disabled.
		textBoxScheduleLanguage.setReadOnly(!enable);
		playModeListBox.setReadOnly(!enable);
		longBoxNoOfParts.setReadOnly(!enable);
		textBoxPremiereFinale.setReadOnly(!enable);
		longBoxPartNo.setReadOnly(!enable);
		// Adds or removes the grey background on the four text boxes to match the read-only state;
		// the play mode list is not restyled.
		changeTextBoxStyle(enable); 
		
		chckbxThreeD.setEnabled(enable);
		chckbxBlackout.setEnabled(enable);
		chckbxCableInClassroom.setEnabled(enable);
		chckbxCc.setEnabled(enable);
		chckbxDvs.setEnabled(enable);
		chckbxEnhanced.setEnabled(enable);
		chckbxHd.setEnabled(enable);
		chckbxJoinedInProgress.setEnabled(enable);
		chckbxLetterbox.setEnabled(enable);
		chckbxRepeat.setEnabled(enable);
		chckbxRequestRecord.setEnabled(enable);
		chckbxSubtitled.setEnabled(enable);
	}
	
	
	/**
	 * Enables each field according to its entry in the given settings.
	 * @param fieldsEditableSettings
	 */
	public void enableEdit(Map<String,Object> fieldsEditableSettings){
		// Each entry is looked up by its localized label from constants, and the value is unboxed
		// to boolean. A missing key therefore throws NullPointerException, and a non-Boolean value
		// throws ClassCastException. Every one of the seventeen labels must be present.
		boolean isEditableScheduleLanguage=(Boolean) fieldsEditableSettings.get(constants.scheduleLanguage());
		setTextBoxEditable(textBoxScheduleLanguage, isEditableScheduleLanguage);
		// The play mode list is set to read-only directly rather than through setTextBoxEditable.
		playModeListBox.setReadOnly(!(Boolean) fieldsEditableSettings.get(constants.playMode()));
		boolean isEditableNoOfParts=(Boolean) fieldsEditableSettings.get(constants.numberOfParts());
		setTextBoxEditable(longBoxNoOfParts, isEditableNoOfParts);
		boolean isEditablePremiereFinale=(Boolean) fieldsEditableSettings.get(constants.premiereFinale());
		setTextBoxEditable(textBoxPremiereFinale, isEditablePremiereFinale);
		boolean isEditableParNumber=(Boolean) fieldsEditableSettings.get(constants.partNumber());	
		setTextBoxEditable(longBoxPartNo, isEditableParNumber);
		
		chckbxThreeD.setEnabled((Boolean) fieldsEditableSettings.get(constants.threeD()));
		chckbxBlackout.setEnabled((Boolean) fieldsEditableSettings.get(constants.blackout()));
		chckbxCableInClassroom.setEnabled((Boolean) fieldsEditableSettings.get(constants.cableInClassroom()));
		chckbxCc.setEnabled((Boolean) fieldsEditableSettings.get(constants.cc()));
		chckbxDvs.setEnabled((Boolean) fieldsEditableSettings.get(constants.dvs()));
		chckbxEnhanced.setEnabled((Boolean) fieldsEditableSettings.get(constants.enhanced()));
		chckbxHd.setEnabled((Boolean) fieldsEditableSettings.get(constants.hd()));
		chckbxJoinedInProgress.setEnabled((Boolean) fieldsEditableSettings.get(constants.joinedInProgress()));
		chckbxLetterbox.setEnabled((Boolean) fieldsEditableSettings.get(constants.letterBox()));
		chckbxRepeat.setEnabled((Boolean) fieldsEditableSettings.get(constants.repeat()));
		chckbxRequestRecord.setEnabled((Boolean) fieldsEditableSettings.get(constants.requestRecord()));
		chckbxSubtitled.setEnabled((Boolean) fieldsEditableSettings.get(constants.subtitled()));
	}
	/**
	 * Only styles the four text boxes: true removes the grey background, and false adds it. Adding
	 * the style twice has no further effect on a GWT widget.
	 */
	private void changeTextBoxStyle(boolean mode){
		if(mode){
			textBoxScheduleLanguage.removeStyleName("epg-text-grey-background");
			textBoxPremiereFinale.removeStyleName("epg-text-grey-background");
			longBoxPartNo.removeStyleName("epg-text-grey-background");
			longBoxNoOfParts.removeStyleName("epg-text-grey-background");
		}else{
			textBoxScheduleLanguage.addStyleName("epg-text-grey-background");
			textBoxPremiereFinale.addStyleName("epg-text-grey-background");
			longBoxPartNo.addStyleName("epg-text-grey-background");
			longBoxNoOfParts.addStyleName("epg-text-grey-background");
		}
	}

	@Override
	public boolean save(UiSchedule uiSchedule) {

		// When the parent's save fails, nothing in uiSchedule is touched and false is returned.
		if (!super.save(uiSchedule)) {
			return false;
		}

		uiSchedule.setScheduleLanguage(textBoxScheduleLanguage.getValue());
		uiSchedule.setPremiereFinale(textBoxPremiereFinale.getValue());
		// Stores the selected item, which after loadDictionary may be the dictionary default
		// rather than the original value.
		uiSchedule.setLiveTapeDelay(playModeListBox.getSelectedItem());
		// Convert displayed String back to Long
		uiSchedule.setNoOfParts(getStringToLong(longBoxNoOfParts.getValue()));
		uiSchedule.setPartNumber(getStringToLong(longBoxPartNo.getValue()));
		uiSchedule.setThreeD(chckbxThreeD.getValue());
		uiSchedule.setBlackout(chckbxBlackout.getValue());
		uiSchedule.setCableInClassroom(chckbxCableInClassroom.getValue());
		uiSchedule.setCc(chckbxCc.getValue());
		uiSchedule.setDvs(chckbxDvs.getValue());
		uiSchedule.setEnhanced(chckbxEnhanced.getValue());
		uiSchedule.setHdTv(chckbxHd.getValue());
		uiSchedule.setJoinedInProgress(chckbxJoinedInProgress.getValue());
		uiSchedule.setLetterbox(chckbxLetterbox.getValue());
		uiSchedule.setRepeat(chckbxRepeat.getValue());
		uiSchedule.setRequestRecord(chckbxRequestRecord.getValue());
		uiSchedule.setSubtitled(chckbxSubtitled.getValue());
		return true;
	}

	@Override
	public boolean isChanged() {

		// With no model to compare against, the section is always reported as changed.
		if (dataObj == null) {
			return true;
		}
		// The stored value is mapped from null to empty, but the box value is used as is, so an
		// empty box matches a null premiere or finale value.
		if (!Strings.nullToEmpty(dataObj.getPremiereFinale()).equals(
				textBoxPremiereFinale.getValue())) {
			return true;
		}
		// Both sides are null-safe, so no selection and a null stored play mode count as equal.
		if (!Strings.nullToEmpty(dataObj.getLiveTapeDelay()).equals(
				Strings.nullToEmpty(playModeListBox.getSelectedItem()))) {
			return true;
		}
		// Numbers are compared as text: a stored 5 against a box holding "05" or "5 " counts as a
		// change.
		if (!(getLongToString(dataObj.getNoOfParts())).equals(longBoxNoOfParts.getValue())) {
			return true;
		}
		if (!(getLongToString(dataObj.getPartNumber())).equals(longBoxPartNo.getValue())) {
			return true;
		}
		
		boolean isScheduleLanguageChange = false;
		// A null stored language only counts as changed when the box holds text. A non-null stored
		// value must match the box exactly, including case and spaces.
		if(dataObj.getScheduleLanguage()==null){
			isScheduleLanguageChange = !Strings.isNullOrEmpty(textBoxScheduleLanguage.getValue());
		}else{
			isScheduleLanguageChange = !dataObj.getScheduleLanguage().equals(textBoxScheduleLanguage.getValue());
		}
		
		boolean isThreeDChanged = isCheckboxChanged(
				dataObj.getThreeD(), chckbxThreeD.getValue());

		boolean isBlackoutChanged = isCheckboxChanged(
				dataObj.getBlackout(), chckbxBlackout.getValue());

		boolean isCableInClassroomChanged = isCheckboxChanged(
				dataObj.getCableInClassroom(), chckbxCableInClassroom.getValue());

		boolean isCcChanged = isCheckboxChanged(
				dataObj.getCc(), chckbxCc.getValue());

		boolean isDvsChanged = isCheckboxChanged(
				dataObj.getDvs(), chckbxDvs.getValue());

		boolean isEnhancedChanged = isCheckboxChanged(
				dataObj.getEnhanced(), chckbxEnhanced.getValue());

		boolean isHdTvChanged = isCheckboxChanged(
				dataObj.getHdTv(), chckbxHd.getValue());

		boolean isJoinedInProgressChanged = isCheckboxChanged(
				dataObj.getJoinedInProgress(), chckbxJoinedInProgress.getValue());

		boolean isLetterboxChanged = isCheckboxChanged(
				dataObj.getLetterbox(), chckbxLetterbox.getValue());

	
		boolean isRepeatChanged = isCheckboxChanged(
				dataObj.getRepeat(), chckbxRepeat.getValue());

		boolean isRequestRecordChanged = isCheckboxChanged(
				dataObj.getRequestRecord(), chckbxRequestRecord.getValue());

		boolean isSubtitledChanged = isCheckboxChanged(
				dataObj.getSubtitled(), chckbxSubtitled.getValue());

		// The text fields above return early on the first difference. The language and all twelve
		// flags are evaluated before being combined, so the result is true if any one of them
		// differs.
		return (isThreeDChanged || isBlackoutChanged
				|| isCableInClassroomChanged || isCcChanged || isDvsChanged
				|| isEnhancedChanged || isHdTvChanged
				|| isJoinedInProgressChanged || isLetterboxChanged
				|| isRepeatChanged || isRequestRecordChanged || isSubtitledChanged || isScheduleLanguageChange);
	}

	@Override
	public List<String> validate() {
		// Clears earlier error styles first, so a field corrected since the last call loses its
		// highlight.
		this.resetValidationError();

		List<String> errors = new ArrayList<String>();
		LongValidator longValidator = new LongValidator();
		// Both numeric boxes are checked against the same validator, with a minimum of 0.
		longValidator.setMinValue(0L);

		// An empty box is allowed and skipped here; save then stores it as null.
		if (!Strings.isNullOrEmpty(longBoxNoOfParts.getValue())
				&& !longValidator.validate(longBoxNoOfParts.getValue())) {
			// Messages join the field label and "invalid number" with an HTML non-breaking space,
			// so they are meant to be rendered as HTML. The box is marked with the dataTypeError
			// dependent style.
			errors.add(new StringBuilder().append(constants.numberOfParts())
					.append("&nbsp;").append("invalid number").toString());
			longBoxNoOfParts.addStyleDependentName("dataTypeError");
		}
		if (!Strings.isNullOrEmpty(longBoxPartNo.getValue())
				&& !longValidator.validate(longBoxPartNo.getValue())) {
			errors.add(new StringBuilder().append(constants.partNumber())
					.append("&nbsp;").append("invalid number").toString());
			longBoxPartNo.addStyleDependentName("dataTypeError");
		}
		

		// An empty list means both numeric fields passed; one message is added per failing field.
		return errors;
	}

	// Reset validation error on fields
	private void resetValidationError() {
		
		// The language box is cleared as well, although validate never marks it.
		textBoxScheduleLanguage.removeStyleDependentName("dataTypeError");
		longBoxNoOfParts.removeStyleDependentName("dataTypeError");
		longBoxPartNo.removeStyleDependentName("dataTypeError");
	}
	
	/**
	 * Exposes the language input directly, so code outside this class can read or change it
	 * without going through loadData or save.
	 */
	public TextBoxWidget getScheduleLanguageWidget() {
		return textBoxScheduleLanguage;
	}
	
	
	public CheckBoxWidget getChckbxCc() {
		return chckbxCc;
	}
	
	public Widget getLblScheduleLanguage() {
		return lblScheduleLanguage;
	}
}
