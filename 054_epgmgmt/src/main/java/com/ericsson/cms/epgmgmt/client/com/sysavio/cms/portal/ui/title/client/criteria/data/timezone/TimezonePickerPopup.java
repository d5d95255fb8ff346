package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data.timezone;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.widget.AttachableLabelWidget;
import com.ericsson.cms.epgmgmt.client.widget.ISave;
import com.ericsson.cms.epgmgmt.client.widget.picker.AbstractPickerPopupPanel;
import com.google.common.base.Strings;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;

/**
 * Grid of GMT offsets. -01 to -12 fill columns 0-2 and +01 to +12 fill columns 4-6, three per row
 * over rows 1-4. 00 sits alone at row 1, column 3.
 */
public class TimezonePickerPopup extends AbstractPickerPopupPanel {

    private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();
    // constant that provides style for a timezone cell in a table
    private static final String STYLE_DEFAULT = " datePickerDay ";
    // constant that provides style for a timezone cell in a table which is active
    private static final String STYLE_ACTIVE = "  datePickerDayIsValue datePickerDayIsToday ";
    // constant that provides style for a timezone cell in a table which is hovered over
    private static final String STYLE_HOVER = " datePickerDayIsHighlighted datePickerDayIsToday ";
    // constant that provides style for a timezone cell in a table which is hovered
    // over in active mode
    private static final String STYLE_VALUE_AND_HIGHLIGHTED = " datePickerDayIsValueAndHighlighted ";
    // holds default style
    private static String defaultStyle = STYLE_DEFAULT;
    // instance that keeps and returns values
    private ISave data;
    // label that is currently selected.
    private AttachableLabelWidget<String> selectedLabelWidget;
    // mouse over handler
    private MouseOverHandler mouseOverHandler;
    // holds mouse out handler
    private MouseOutHandler mouseOutHandler;
    // click handler for timezone click event.
    private ClickHandler clickHandler;
    
    private FlexTable table;

    /**
     * Initializes panel with data. Data is used to send back the selected
     * value.
     * 
     * @param data
     *            the data
     */
    public TimezonePickerPopup(ISave data) {
        this.data = data;
        // create handlers before the labels so they can be attached to them
        mouseOverHandler = createLabelMouseOverHandler();
        mouseOutHandler = createLabelMouseOutHandler();
        clickHandler = createClickHandler();
        // create UI layout
        table = createTimezone();
        addTable(table);
    }

    /**
     * Marks the label matching the given value (e.g. "GMT+05") as selected.
     * 
     * @param value
     *            the timezone value
     */
    public void setValue(String value) {
        // Expects "GMT", a sign at index 3 and digits from index 4. Shorter strings, including the
        // empty string saved by onOK, leave nothing selected.
        if (value != null && value.length() > 4) {
            // A non-numeric tail makes parseInt throw NumberFormatException.
            int v = Integer.parseInt(value.substring(4));
            v = value.charAt(3) == '-' ? (-v) : v;
            
            // Inverts the layout built in createTimezone. "GMT+05" gives v=5, row (5-1)/3+1=2 and
            // column (5-1)%3+4=5; "GMT-12" gives row 4, column 2.
            int row = (Math.abs(v)-1) / 3 + 1;
            // For v=0, Java integer division truncates (-1)/3 to 0, so row is 1, and column 3 is
            // the centre cell holding 00.
            int col = v == 0 ? 3 : (Math.abs(v)-1) % 3;
            if ( v > 0) {
                col += 4;
            }
            Widget w = table.getWidget(row, col);
            // Replaces all style names with the active one. The mouse handlers detect selection by
            // finding STYLE_ACTIVE inside this class string.
            w.setStyleName(STYLE_ACTIVE);
            selectedLabelWidget = (AttachableLabelWidget<String>) w;
        }
    }

    /**
     * Creates UI for timezone selection panel.
     * 
     * @return parent container widget that holds UI widgets.
     */
    private FlexTable createTimezone() {
        FlexTable timezoneTable = new FlexTable();
        
        LabelWidget westTitle = new LabelWidget(constants.timezoneWest());
        westTitle.addStyleName("epg-horizon-separator");
        LabelWidget eastTitle = new LabelWidget(constants.timezoneEast());
        eastTitle.addStyleName("epg-horizon-separator");
        
        timezoneTable.setWidget(0, 0, westTitle);
        timezoneTable.setWidget(0, 1, new LabelWidget());
        timezoneTable.setWidget(0, 2, eastTitle);
        
        // FlexTable colspans shift later cells. Cell 0 covers columns 0-2, the empty cell 1 sits
        // over column 3, and cell 2 covers columns 4-6, lining up with the grid below.
        timezoneTable.getFlexCellFormatter().setColSpan(0, 0, 3);
        timezoneTable.getFlexCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_CENTER);
        timezoneTable.getFlexCellFormatter().setColSpan(0, 2, 3);
        timezoneTable.getFlexCellFormatter().setHorizontalAlignment(0, 2, HasHorizontalAlignment.ALIGN_CENTER);
            
        for (int i = 0; i < 12; i ++){
            // Pads to two digits so labels and attachments match the GMT+hh and GMT-hh form, e.g.
            // 5 becomes "05".
            String strVal = Strings.padStart(String.valueOf(i+1), 2, '0');
            AttachableLabelWidget<String> label = createAttachLabelWidget("-" + strVal);
            label.setAttachement("GMT-" + strVal);
            // Offset i+1 goes to row i/3+1 and column i%3. For example, i=4 puts -05 at row 2,
            // column 1 and +05 at row 2, column 5.
            timezoneTable.setWidget(i/3+1, i % 3, label);
            label = createAttachLabelWidget("+" + strVal);
            label.setAttachement("GMT+" + strVal);
            timezoneTable.setWidget(i/3+1, i%3 + 4, label);
        }
        AttachableLabelWidget<String> label = createAttachLabelWidget("00");
        // Zero is always stored with a plus sign.
        label.setAttachement("GMT+00");
        timezoneTable.setWidget(1, 3, label);
        // Only row 1 gets widths. It has a cell in every one of the seven columns, so this sizes
        // the whole grid.
        for (int i = 1; i < 2; i ++) {
            for (int col = 0; col < 7; col ++) {
                timezoneTable.getCellFormatter().setWidth(i, col, "27px");
            }
        }
        return timezoneTable;
        
    }

    /**
     * Instantiates label that is attachable to a widget and that can be
     * selected. Label is part of the timezone picker.
     * 
     * @param displayLabel
     *            displayed label
     * @return new instance of an AttachableLabelWidget
     */
    private AttachableLabelWidget<String> createAttachLabelWidget(String displayLabel) {
        AttachableLabelWidget<String> label = new AttachableLabelWidget<String>(displayLabel);
        label.addClickHandler(clickHandler);
        label.addMouseOverHandler(mouseOverHandler);
        label.addMouseOutHandler(mouseOutHandler);
        label.addStyleName(STYLE_DEFAULT);

        return label;
    }

    /**
     * Sends back the selected timezone, or an empty string if none is selected.
     */
    @Override
    protected void onOK() {
        // Saving "" when nothing is picked leaves the owning widget with an empty value, which
        // TimezoneValueWidget.validate rejects.
        if (selectedLabelWidget != null) {
            data.save(selectedLabelWidget.getAttachement());
        } else {
            data.save("");
        }
    }

    /**
     * Applies mouse over style for the event source.
     * 
     * @return the mouse over handler
     */
    private MouseOverHandler createLabelMouseOverHandler() {
        return new MouseOverHandler() {
            @Override
            public void onMouseOver(MouseOverEvent event) {

                Widget source = (Widget) event.getSource();

                String origStyleName = source.getStyleName();
                // by default it's not active
                String newStyle = defaultStyle + STYLE_HOVER;
                // Detection is a substring match on the whole class string, so STYLE_ACTIVE must
                // stay verbatim, spaces included. A selected cell keeps it while hovered.
                if (origStyleName.contains(STYLE_ACTIVE)) {
                    newStyle += STYLE_ACTIVE + STYLE_VALUE_AND_HIGHLIGHTED;
                }
                source.setStyleName(newStyle);
            }
        };
    }

    /**
     * Applies out style for associated with event source.
     * 
     * @return the mouse out handler
     */
    private MouseOutHandler createLabelMouseOutHandler() {
        return new MouseOutHandler() {

            @Override
            public void onMouseOut(MouseOutEvent event) {
                Widget source = (Widget) event.getSource();

                String origStyleName = source.getStyleName();
                // by default not active
                String newStyle = defaultStyle;
                // On leaving, the hover classes are dropped, but an active cell keeps STYLE_ACTIVE
                // and still reads as selected.
                if (origStyleName.contains(STYLE_ACTIVE)) {
                    newStyle += STYLE_ACTIVE + STYLE_VALUE_AND_HIGHLIGHTED;
                }

                source.setStyleName(newStyle);

            }
        };
    }

    /**
     * Stores currently selected timezone label widget.
     * 
     * @return the click handler
     */
    private ClickHandler createClickHandler() {
        return new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {

                if (selectedLabelWidget != null) {
                    // default non selected style
                    selectedLabelWidget.setStyleName(defaultStyle);
                }
                // highlight currently selected timezone
                AttachableLabelWidget<String> label = (AttachableLabelWidget<String>) event.getSource();
                // Only one label is active at a time because the previous one is reset first. The
                // new label loses its hover classes until the mouse next enters it.
                label.setStyleName(STYLE_ACTIVE);
                selectedLabelWidget = label;
            }
        };
    }

}
