/*
 * Grid of clickable labels for picking one number, such as an hour, minute or day. Callers set the
 * value range, step, row and column counts, optional label texts and the initial selection, then
 * call refreshUI. refreshUI rebuilds the FlexTable from startValue upward until it passes endValue
 * or fills the grid. Each label carries its numeric value as an attachment. A click moves the
 * active style to that label, records it as the selection and forwards the event to an optional
 * labelClickHandler.
 */
package com.ericsson.cms.epgmgmt.client.widget.picker;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.widget.AttachableLabelWidget;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.i18n.client.NumberFormat;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.List;

public class PickerTable extends Composite {

	/**
	 * The pattern "00" pads values to two digits, so 5 is shown as "05".
	 */
	public static final NumberFormat TIME_FORMAT = NumberFormat
			.getFormat("00");

	private static final String STYLE_FONT_BOLD = " epg-font-bold ";
	private static final String STYLE_DEFAULT = " datePickerDay ";
	private static final String STYLE_ACTIVE = "  datePickerDayIsValue datePickerDayIsToday ";
	private static final String STYLE_HOVER = " datePickerDayIsHighlighted datePickerDayIsToday ";
	/**
	 * Added together with STYLE_ACTIVE whenever the label under the pointer is the selected one.
	 */
	private static final String STYLE_VALUE_AND_HIGHLIGHTED = " datePickerDayIsValueAndHighlighted ";

	private static final String STYLE_HORIZON_SEPARATOR = "epg-horizon-separator";

	private String defaultStyle = STYLE_DEFAULT;

	protected final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();

	private String title;
	private ClickHandler labelClickHandler;

	private int startValue = 0;
	/**
	 * Integer.MAX_VALUE means no upper bound, so only the grid size limits the values.
	 */
	private int endValue = Integer.MAX_VALUE;
	private int stepValue = 1;

	/**
	 * Initial selection by value, compared against each label's value in createLabel.
	 */
	private int selectedNum = -1;
	private String selectedValue = null;
	private int rowCount = 0;
	/**
	 * Integer.MAX_VALUE means the column count is unset; refreshUI then derives it from endValue
	 * and rowCount, but only when endValue is set.
	 */
	private int columnCount = Integer.MAX_VALUE;
	private boolean isPlainNumberFormat = false;

	/**
	 * The active label; it stays null until a label is clicked or matches the initial selection
	 * during refreshUI.
	 */
	private AttachableLabelWidget<Integer> selectedLabelWidget;

	private final SimpleContainer titleContainer = new SimpleContainer();
	private final SimpleContainer tableContainer = new SimpleContainer();

	private String labelWidth;
	private String labelHeight;

	private List<String> labels = null;

	private FlexTable table;
	private final MouseOverHandler labelMouseOverHandler;
	private final MouseOutHandler labelMouseOutHandler;
	private final ClickHandler clickHandler;

	public PickerTable(String title) {
		this();
		setTitle(title);
	}

	public PickerTable() {
		final VerticalContainer verticalContaniner = new VerticalContainer();
		verticalContaniner.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		verticalContaniner.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
		
		verticalContaniner.add(titleContainer);
		verticalContaniner.add(tableContainer);

		verticalContaniner.setCellVerticalAlignment(titleContainer,
				HasVerticalAlignment.ALIGN_MIDDLE);
		verticalContaniner.setCellVerticalAlignment(tableContainer,
				HasVerticalAlignment.ALIGN_MIDDLE);
		verticalContaniner.setSpacing(5);

		initWidget(verticalContaniner);

		labelMouseOverHandler = createLabelMouseOverHandler();
		labelMouseOutHandler = createLabelMouseOutHandler();
		clickHandler = createClickHandler();
	}

	/**
	 * Each call builds a fresh FlexTable and replaces the old one, so the setters take effect only
	 * on the next call.
	 */
	public void refreshUI() {
		table = new FlexTable();
		tableContainer.setWidget(table);

		// Fits the values up to endValue into rowCount rows, rounding up. For example, endValue 10
		// with 4 rows gives 10 / 4 = 2 with remainder 2, so 3 columns.
		if (endValue != Integer.MAX_VALUE && columnCount == Integer.MAX_VALUE) {
			columnCount = endValue / rowCount;
			if (endValue % rowCount > 0) {
				columnCount = columnCount + 1;
			}
		}

		// Fills the grid row by row, left to right. It stops once the next value would exceed
		// endValue; for example, start 0, step 5 and end 12 places 0, 5 and 10. Otherwise it stops
		// when all rowCount × columnCount cells are filled.
		int value = startValue;
		for (int row = 0; row < rowCount; row++) {
			for (int column = 0; column < columnCount; column++) {
				table.setWidget(row, column, createLabel(row, column, value));
				value += stepValue;
				if (value > endValue) {
					return;
				}
			}
		}
	}

	private AttachableLabelWidget<Integer> createLabel(int row, int column,
			int value) {
		// With labels set, the text is taken by cell position, row * columnCount + column, not by
		// value; for example, with 2 columns the cell at row 1, column 1 uses index 3. Without
		// labels, the text is the value itself, shown plain or zero-padded.
		final String labelTitle = labels == null ? isPlainNumberFormat ? String
				.valueOf(value) : TIME_FORMAT.format(value) : labels
				.get(row * columnCount + column);
		final AttachableLabelWidget<Integer> label = new AttachableLabelWidget<Integer>(
				labelTitle);
		label.setStyleName(defaultStyle);

		label.addMouseOverHandler(labelMouseOverHandler);
		label.addMouseOutHandler(labelMouseOutHandler);
		label.addClickHandler(clickHandler);

		if (labelHeight != null) {
			label.setHeight(labelHeight);
		}
		if (labelWidth != null) {
			label.setWidth(labelWidth);
		}

		label.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);

		// A label becomes active if its text equals selectedValue or its value equals selectedNum.
		// If several labels match, the last one created ends up in selectedLabelWidget.
		if ((selectedValue != null && selectedValue.equals(labelTitle))
				|| selectedNum == value) {
			setActiveLabel(label);
		}

		// getSelectedValue returns this attachment, which is independent of the displayed text.
		label.setAttachement(value);
		return label;
	}

	private void setActiveLabel(AttachableLabelWidget<Integer> label) {
		label.setStyleName(STYLE_ACTIVE);
		selectedLabelWidget = label;
	}

	private MouseOverHandler createLabelMouseOverHandler() {
		return new MouseOverHandler() {
			public void onMouseOver(MouseOverEvent event) {
				Widget source = (Widget) event.getSource();
				String origStyleName = source.getStyleName();
				String newStyle = defaultStyle + STYLE_HOVER;
				// Keeps the active look while the pointer is over the selected label.
				if (origStyleName.contains(STYLE_ACTIVE)) {
					newStyle = newStyle + STYLE_ACTIVE
							+ STYLE_VALUE_AND_HIGHLIGHTED;
				}
				source.setStyleName(newStyle);
			}
		};
	}

	private MouseOutHandler createLabelMouseOutHandler() {
		return new MouseOutHandler() {
			public void onMouseOut(MouseOutEvent event) {
				Widget source = (Widget) event.getSource();
				String origStyleName = source.getStyleName();
				String newStyle = defaultStyle;
				if (origStyleName.contains(STYLE_ACTIVE)) {
					newStyle = newStyle + STYLE_ACTIVE
							+ STYLE_VALUE_AND_HIGHLIGHTED;
				}
				source.setStyleName(newStyle);
			}
		};
	}

	private ClickHandler createClickHandler() {
		return new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// Only one label is active at a time: the previous one drops back to the default
				// style before the clicked one becomes active.
				if (selectedLabelWidget != null) {
					selectedLabelWidget.setStyleName(defaultStyle);
				}
				AttachableLabelWidget<Integer> label = (AttachableLabelWidget<Integer>) event
						.getSource();
				label.setStyleName(STYLE_ACTIVE);
				selectedLabelWidget = label;

				// The external handler runs after the selection is updated, so it can read
				// getSelectedValue.
				if (labelClickHandler != null) {
					labelClickHandler.onClick(event);
				}
			}
		};
	}

	public void setLabels(List<String> labels) {
		this.labels = labels;
	}

	public void setLabelWidth(String labelWidth) {
		this.labelWidth = labelWidth;
	}

	public int getStartValue() {
		return startValue;
	}

	public void setStartValue(int startValue) {
		this.startValue = startValue;
	}

	public int getEndValue() {
		return endValue;
	}

	public void setEndValue(int endValue) {
		this.endValue = endValue;
	}

	public int getStepValue() {
		return stepValue;
	}

	public void setStepValue(int stepValue) {
		this.stepValue = stepValue;
	}

	public int getRowCount() {
		return rowCount;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	public int getColumnCount() {
		return columnCount;
	}

	public void setColumnCount(int columnCount) {
		this.columnCount = columnCount;
	}

	/**
	 * Replaces the title widget on each call and gives the new title the horizontal separator
	 * style.
	 */
	@Override
	public void setTitle(String title) {
		this.title = title;

		LabelWidget titleWidget = new LabelWidget(title);
		titleWidget.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
		titleWidget.addStyleName(STYLE_HORIZON_SEPARATOR);
		this.titleContainer.setWidget(titleWidget);
	}

	public String getTitle() {
		return title;
	}

	public void setSelectedNum(int selectedNum) {
		this.selectedNum = selectedNum;
	}

	public void setSelectedValue(String selectedValue) {
		this.selectedValue = selectedValue;
	}

	/**
	 * Both selection getters need an active label, since selectedLabelWidget stays null until one
	 * is clicked or matched.
	 */
	public String getSelectedText() {
		return selectedLabelWidget.getText();
	}

	public int getSelectedValue() {
		return selectedLabelWidget.getAttachement();
	}

	public void setLabelClickHandler(ClickHandler labelClickHandler) {
		this.labelClickHandler = labelClickHandler;
	}

	public void setPlainNumberFormat(boolean isPlainNumberFormat) {
		this.isPlainNumberFormat = isPlainNumberFormat;
	}

	/**
	 * Changes the base style for labels created by the next refreshUI, and also for all later
	 * hover, mouse-out and click styling.
	 */
	public void setFontBold(boolean isBold) {
		defaultStyle = isBold ? STYLE_DEFAULT + STYLE_FONT_BOLD : STYLE_DEFAULT;
	}

}
