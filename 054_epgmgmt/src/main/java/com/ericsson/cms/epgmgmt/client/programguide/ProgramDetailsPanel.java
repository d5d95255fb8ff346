/*
 * Shows one program's fields in a two-pairs-per-row grid, with its image on the right and its user
 * data underneath. The constructor fills the grid through loadFields, which registers every text
 * box in textFields under its label constant. That map is then shared by enableUpdate, validate
 * and text(), so each lookup must use the same constant that was passed to addText. The panel
 * starts read-only, and enableUpdate switches each field on only when the caller is in update mode
 * and the settings map holds true for that field's label. isChanged rebuilds a model from the
 * widgets and compares it with the original program.
 */
package com.ericsson.cms.epgmgmt.client.programguide;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.model.UiProgram;
import com.ericsson.cms.epgmgmt.client.programguide.widget.EPGProgramImageWidget;
import com.ericsson.cms.epgmgmt.client.programguide.widget.EPGProgramUserDataWidget;
import com.ericsson.cms.epgmgmt.client.utils.StandardDateFormatter;
import com.ericsson.cms.epgmgmt.client.utils.StringUtils;
import com.ericsson.cms.epgmgmt.client.utils.WidgetUtils;
import com.ericsson.cms.epgmgmt.client.widget.EpgDateBox;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.container.ScrollContainer;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Program details tab: the program's own fields (labelled by the lbl* constants, which are also
 * the keys of the editable-field settings), its user data and its image. Edits are collected
 * through getUpdatedModel on a copy of the program and checked by validate.
 */
public class ProgramDetailsPanel extends Composite implements IProgramGuideDetailsTab
{
	/**
	 * Shared by all instances. Its label strings double as the keys of textFields and of the
	 * editable-field settings.
	 */
	private static final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();
	private static final String HUNDRED_PER = "100%";
	/**
	 * Two label/field pairs per grid row, so each row uses four columns: label, field, label,
	 * field.
	 */
	private static final int FIELDS_PER_ROW = 2;
	/**
	 * Upper bound on the characters each text box accepts.
	 */
	private static final int MAX_TEXT_LENGTH = 2000;

	private final MessageArea messageArea = new MessageArea();
	private final UiProgram program;
	/**
	 * Editable-field settings keyed by field label. It may be null; isEditable then returns false
	 * for every field, and enableUpdate turns user-data editing off.
	 */
	private final Map<String, Object> programFieldConfigs;

	/** text fields by their label, in the order they are shown */
	private final Map<String, TextBoxWidget> textFields = new LinkedHashMap<String, TextBoxWidget>();
	/**
	 * Date-time boxes that use the display date-time format and are 120px wide.
	 */
	private final EpgDateBox orgAirDate = new EpgDateBox(StandardDateFormatter.getDisplayDateTimeFormat(), "120px");
	private final EpgDateBox gameDate = new EpgDateBox(StandardDateFormatter.getDisplayDateTimeFormat(), "120px");
	private final CheckBox madeForTv = new CheckBox(constants.chckbxMadeForTv());
	private final EPGProgramUserDataWidget userDataWidget;
	private final FlexTable fieldTable = new FlexTable();
	/**
	 * Number of label/field pairs placed so far. addRow derives the next grid cell from it.
	 */
	private int fieldCount;

	public ProgramDetailsPanel(UiProgram uiProgram, Map<String, Object> programFieldConfigs)
	{
		this.program = uiProgram;
		this.programFieldConfigs = programFieldConfigs;

		// Must run before fieldTable is placed in the layout below, and before enableUpdate, which
		// walks the textFields map that this call fills.
		loadFields();
		userDataWidget = new EPGProgramUserDataWidget(program, constants.userDataLabel());

		VerticalPanel dataPanel = new VerticalPanel();
		dataPanel.setSpacing(2);
		messageArea.reset();
		messageArea.addStyleName("epg-pg-detail-message-area");
		dataPanel.add(messageArea);

		FlexTable dataTable = new FlexTable();
		dataTable.addStyleName("epg-pg-detail-s-datatable");
		dataTable.setWidget(0, 0, fieldTable);
		// Fields go in the left cell of row 0 and the program's image in the right cell.
		dataTable.setWidget(0, 1, new EPGProgramImageWidget(program.getProviderId(), program.getProgramId()));
		dataTable.getColumnFormatter().addStyleName(0, "epg-pg-detail-s-left-column");
		dataTable.getColumnFormatter().addStyleName(1, "epg-pg-detail-s-right-column");
		// Row 1's single cell spans both columns, so the user-data widget runs under both the
		// fields and the image.
		dataTable.getFlexCellFormatter().setColSpan(1, 0, 2);
		dataTable.setWidget(1, 0, userDataWidget);
		dataPanel.add(dataTable);
		dataPanel.setWidth(HUNDRED_PER);

		ScrollContainer scrollPanel = new ScrollContainer();
		scrollPanel.addStyleName("epg-pg-detail-tab-scroll-panel");
		scrollPanel.add(dataPanel);
		// The scroll container becomes the composite's root widget.
		initWidget(scrollPanel);
		// Everything starts read-only until the owner calls enableUpdate(true).
		enableUpdate(false);
	}

	/**
	 * The call order fixes the display order, because pairs fill left then right. The program ID
	 * goes to row 0 column 0, the title to row 0 column 2, and the alternative title to row 1
	 * column 0. The 44 text fields plus three more widgets make 47 pairs, so the last one
	 * (made-for-TV, pair index 46) lands at row 23, column 0.
	 */
	private void loadFields()
	{
		addText(constants.programID(), program.getProgramId());
		addText(constants.lblTitle(), program.getTitle());
		addText(constants.lblAltTitle(), program.getAltTitle());
		addText(constants.lblEpisodeTitle(), program.getEpisodeTitle());
		addText(constants.lblReducedTitle1(), program.getReducedTitle1());
		addText(constants.lblReducedTitle2(), program.getReducedTitle2());
		addText(constants.lblReducedTitle3(), program.getReducedTitle3());
		addText(constants.lblReducedTitle4(), program.getReducedTitle4());
		addText(constants.lblDescription1(), program.getDescription1());
		addText(constants.lblDescription2(), program.getDescription2());
		addText(constants.lblReducedDescription1(), program.getReducedDescription1());
		addText(constants.lblReducedDescription2(), program.getReducedDescription2());
		addText(constants.lblReducedDescription3(), program.getReducedDescription3());
		addText(constants.lblReducedDescription4(), program.getReducedDescription4());
		addText(constants.lblRunTime(), program.getRunTime());
		addText(constants.lblLanguage(), program.getLanguage());
		addText(constants.lblProgramLanguage(), program.getProgramLanguage());
		addText(constants.lblColorCode(), program.getColorCode());
		addText(constants.lblYear(), program.getYearProgram());
		addText(constants.lblCountryOfOrigin(), program.getCountryOfOrigin());
		addText(constants.lblSourceType(), program.getSourceType());
		addText(constants.lblShowType(), program.getShowType());
		addText(constants.lblHoliday(), program.getHoliday());
		addText(constants.lblSyndicateEpisodeNo(), program.getSyndicateEpisodeNum());
		addText(constants.lblAltSyndicateEpisode(), program.getAltSyndicateEpiNum());
		addText(constants.lblNetworkSyndicateType(), program.getNetSynType());
		addText(constants.lblNetworkSyndicateSource(), program.getNetSynSource());
		addText(constants.lblOriginalStudio(), program.getOrgStudio());
		addText(constants.lblGameTimezone(), program.getGameTimezone());
		addText(constants.lblUniqueId(), program.getUniqueId());
		addText(constants.lblMpaaRating(), program.getMpaaRating());
		addText(constants.lblStarRating(), program.getStarRating());
		addText(constants.lblAdvisoryDescription1(), program.getAdvisoryDesc1());
		addText(constants.lblAdvisoryDescription2(), program.getAdvisoryDesc2());
		addText(constants.lblAdvisoryDescription3(), program.getAdvisoryDesc3());
		addText(constants.lblAdvisoryDescription4(), program.getAdvisoryDesc4());
		addText(constants.lblAdvisoryDescription5(), program.getAdvisoryDesc5());
		addText(constants.lblAdvisoryDescription6(), program.getAdvisoryDesc6());
		addText(constants.lblGenreDescription1(), program.getGenreDesc1());
		addText(constants.lblGenreDescription2(), program.getGenreDesc2());
		addText(constants.lblGenreDescription3(), program.getGenreDesc3());
		addText(constants.lblGenreDescription4(), program.getGenreDesc4());
		addText(constants.lblGenreDescription5(), program.getGenreDesc5());
		addText(constants.lblGenreDescription6(), program.getGenreDesc6());

		// Each date box is made nullable before its value is set from the program.
		orgAirDate.setNullable(true);
		orgAirDate.setValue(program.getOrgAirDate());
		addRow(constants.lblOriginalAirDate(), orgAirDate);
		gameDate.setNullable(true);
		gameDate.setValue(program.getGameDatetime());
		addRow(constants.lblGameDate(), gameDate);
		// A null flag on the program shows as unchecked.
		madeForTv.setValue(Boolean.TRUE.equals(program.getMadeForTv()));
		// The checkbox carries its own caption, so its label cell is empty. Its editability is
		// looked up under that caption constant, as enableUpdate shows.
		addRow("", madeForTv);
	}

	private void addText(String label, String value)
	{
		TextBoxWidget box = new TextBoxWidget();
		box.setMaxLength(MAX_TEXT_LENGTH);
		box.setValue(value);
		// If two label constants had the same text, the later box would replace the earlier one in
		// this map while both stay in the grid.
		textFields.put(label, box);
		addRow(label, box);
	}

	private void addRow(String label, Widget field)
	{
		// Worked example: when fieldCount is 5, the pair goes to row 5 / 2 = 2, with the label in
		// column (5 % 2) × 2 = 2 and the field in column 3.
		int row = fieldCount / FIELDS_PER_ROW;
		int column = (fieldCount % FIELDS_PER_ROW) * 2;
		fieldTable.setWidget(row, column, WidgetUtils.createLabel(label, "150px"));
		fieldTable.setWidget(row, column + 1, field);
		fieldCount++;
	}

	private String text(String label)
	{
		// The label must be one registered by addText, otherwise get returns null and getValue
		// fails. An empty value becomes null, so an untouched empty box can match a null property
		// in equals.
		String value = textFields.get(label).getValue();
		return StringUtils.isEmpty(value) ? null : value;
	}

	@Override
	public boolean isChanged()
	{
		UiProgram updated = getUpdatedModel();
		// Covers both the rebuilt program fields and the user-data widget's own change flag.
		// getUpdatedModel also calls userDataWidget.save on the object it builds.
		return !updated.equals(program) || userDataWidget.isChanged();
	}

	@Override
	public boolean validate()
	{
		List<String> errors = new ArrayList<String>();
		// Checks the raw box value rather than text(). Because of the else-if, the program ID
		// yields at most one error: blank first, then the slash check.
		String programId = textFields.get(constants.programID()).getValue();
		if (StringUtils.isBlank(programId))
		{
			errors.add(constants.programID() + "&nbsp;" + constants.validteShouldNotEmpty());
		}
		else if (programId.contains("/"))
		{
			errors.add(constants.programID() + "&nbsp;" + constants.validateShouldNotContainSlash());
		}
		if (orgAirDate.isInvalidDate())
		{
			errors.add(constants.lblOriginalAirDate() + "&nbsp;" + constants.validateMustBeDate());
		}
		if (gameDate.isInvalidDate())
		{
			errors.add(constants.lblGameDate() + "&nbsp;" + constants.validateMustBeDate());
		}
		// User-data errors are appended after the panel's own, so they appear last in the message.
		errors.addAll(userDataWidget.validate());

		String err = WidgetUtils.getValidationErrorHTML(errors);
		// The area is reset on every call, so earlier errors disappear. An empty error HTML means
		// validation passed.
		messageArea.reset();
		if (!err.isEmpty())
		{
			messageArea.setErrorHTML(err);
			return false;
		}
		return true;
	}

	@Override
	public void resetMessageArea()
	{
		messageArea.reset();
	}

	@Override
	public void enableUpdate(boolean isInUpdateStatus)
	{
		for (Map.Entry<String, TextBoxWidget> field : textFields.entrySet())
		{
			// A box is writable only in update mode and only when its label maps to true. Calling
			// enableUpdate(false) therefore makes every field read-only whatever the settings say.
			field.getValue().setReadOnly(!(isInUpdateStatus && isEditable(field.getKey())));
		}
		orgAirDate.setReadOnly(!(isInUpdateStatus && isEditable(constants.lblOriginalAirDate())));
		gameDate.setReadOnly(!(isInUpdateStatus && isEditable(constants.lblGameDate())));
		// The checkbox is disabled rather than made read-only, and its settings key is the
		// checkbox caption.
		madeForTv.setEnabled(isInUpdateStatus && isEditable(constants.chckbxMadeForTv()));
		// User data gets the settings only in update mode with a non-null, non-empty map. In every
		// other case its editing is turned off.
		if (isInUpdateStatus && programFieldConfigs != null && !programFieldConfigs.isEmpty())
		{
			userDataWidget.enableEditBySetting(programFieldConfigs);
		}
		else
		{
			userDataWidget.enableEdit(false);
		}
	}

	/**
	 * The settings are keyed by field label; a missing entry means read-only.
	 */
	private boolean isEditable(String label)
	{
		if (programFieldConfigs == null)
		{
			return false;
		}
		// Only a value equal to Boolean.TRUE enables a field. False, null or any other object type
		// means read-only.
		return Boolean.TRUE.equals(programFieldConfigs.get(label));
	}

	@Override
	public UiProgram getUpdatedModel()
	{
		// Starts from program.copy(), then overwrites every field this panel shows. Each text
		// property is read through text(), so a box left empty sets the property to null.
		UiProgram p = program.copy();
		p.setProgramId(text(constants.programID()));
		p.setTitle(text(constants.lblTitle()));
		p.setAltTitle(text(constants.lblAltTitle()));
		p.setEpisodeTitle(text(constants.lblEpisodeTitle()));
		p.setReducedTitle1(text(constants.lblReducedTitle1()));
		p.setReducedTitle2(text(constants.lblReducedTitle2()));
		p.setReducedTitle3(text(constants.lblReducedTitle3()));
		p.setReducedTitle4(text(constants.lblReducedTitle4()));
		p.setDescription1(text(constants.lblDescription1()));
		p.setDescription2(text(constants.lblDescription2()));
		p.setReducedDescription1(text(constants.lblReducedDescription1()));
		p.setReducedDescription2(text(constants.lblReducedDescription2()));
		p.setReducedDescription3(text(constants.lblReducedDescription3()));
		p.setReducedDescription4(text(constants.lblReducedDescription4()));
		p.setRunTime(text(constants.lblRunTime()));
		p.setLanguage(text(constants.lblLanguage()));
		p.setProgramLanguage(text(constants.lblProgramLanguage()));
		p.setColorCode(text(constants.lblColorCode()));
		p.setYearProgram(text(constants.lblYear()));
		p.setCountryOfOrigin(text(constants.lblCountryOfOrigin()));
		p.setSourceType(text(constants.lblSourceType()));
		p.setShowType(text(constants.lblShowType()));
		p.setHoliday(text(constants.lblHoliday()));
		p.setSyndicateEpisodeNum(text(constants.lblSyndicateEpisodeNo()));
		p.setAltSyndicateEpiNum(text(constants.lblAltSyndicateEpisode()));
		p.setNetSynType(text(constants.lblNetworkSyndicateType()));
		p.setNetSynSource(text(constants.lblNetworkSyndicateSource()));
		p.setOrgStudio(text(constants.lblOriginalStudio()));
		p.setGameTimezone(text(constants.lblGameTimezone()));
		p.setUniqueId(text(constants.lblUniqueId()));
		p.setMpaaRating(text(constants.lblMpaaRating()));
		p.setStarRating(text(constants.lblStarRating()));
		p.setAdvisoryDesc1(text(constants.lblAdvisoryDescription1()));
		p.setAdvisoryDesc2(text(constants.lblAdvisoryDescription2()));
		p.setAdvisoryDesc3(text(constants.lblAdvisoryDescription3()));
		p.setAdvisoryDesc4(text(constants.lblAdvisoryDescription4()));
		p.setAdvisoryDesc5(text(constants.lblAdvisoryDescription5()));
		p.setAdvisoryDesc6(text(constants.lblAdvisoryDescription6()));
		p.setGenreDesc1(text(constants.lblGenreDescription1()));
		p.setGenreDesc2(text(constants.lblGenreDescription2()));
		p.setGenreDesc3(text(constants.lblGenreDescription3()));
		p.setGenreDesc4(text(constants.lblGenreDescription4()));
		p.setGenreDesc5(text(constants.lblGenreDescription5()));
		p.setGenreDesc6(text(constants.lblGenreDescription6()));
		Date airDate = orgAirDate.getValue();
		p.setOrgAirDate(airDate);
		p.setGameDatetime(gameDate.getValue());
		p.setMadeForTv(madeForTv.getValue());
		// The user-data widget writes its values onto the same object last, after the panel's own
		// fields.
		userDataWidget.save(p);
		return p;
	}
}
