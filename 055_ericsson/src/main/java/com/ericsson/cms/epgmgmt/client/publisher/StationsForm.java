package com.ericsson.cms.epgmgmt.client.publisher;

import com.ericsson.cms.epgmgmt.client.i18n.EPGComponentConstants;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.FlexTableContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 * provide UI to manipulate any stations/channels associated with this portion of the
 * model.
 *
 */
public class StationsForm extends Composite {
    private static final String STYLE_HEAD = "epg-channels-properties-head";
    private static final String STYLE_BODY = "epg-channels-properties-body";
    private static final String STYLE_TEXTBOX = "epg-channels-properties-textbox";

    private EPGComponentConstants constants = GWT.create(EPGComponentConstants.class);
    private FlexTableContainer table = new FlexTableContainer();
    private Map<ImageWidget, Set<HandlerRegistration>> handlersMap = new HashMap<ImageWidget, Set<HandlerRegistration>>();

    // ------------------------------
    // constructor
    // ------------------------------
    public StationsForm() {
        initWidget(table);
    }

    // ------------------------------
    // setStationInformation
    // ------------------------------
    /**
     * @param strChannels the station IDs to show
     * @param editable true to append a blank row for a new entry
     */
    public void setStationInformation(List<String> strChannels, boolean editable) {
        for (Set<HandlerRegistration> hrSet : handlersMap.values()) {
            for (HandlerRegistration hr : hrSet) {
                hr.removeHandler();
            }
        }
        handlersMap.clear();
        // Clears every row, including the header, so row 0 is rebuilt below. All data rows
        // therefore start at index 1.
        table.removeAllRows();

        // Header
        table.getRowFormatter().addStyleName(0, STYLE_HEAD);
        table.setWidget(0, 0, new LabelWidget(constants.stationID()));
        //Iterator for adding station lists to UI
        if (strChannels != null && !strChannels.isEmpty()){
        	for (String channel:strChannels){
        		addRow(channel);
        	}
            
        }

        // New row
        if (editable) {
            // The trailing blank row is where the user types a new station ID. Typing in it causes
            // a further blank row to be appended.
            addNewNonDeletableRow();
        }
    }

    // ------------------------------
    // addNewNonDeletableRow
    // ------------------------------
    private void addNewNonDeletableRow() {
        addRow(null);
    }
    
    // ------------------------------
    // addRow
    // ------------------------------
    /**
     * Add a row of a value text box and a 'remove' icon.
     * 
     * @param value
     */
    private void addRow(String value) {
    	// Add row to display
        int rowIndex = table.getRowCount();
        table.getRowFormatter().addStyleName(rowIndex, STYLE_BODY);

        // Add widgets to this row
        Set<HandlerRegistration> handleSet = new HashSet<HandlerRegistration>();
        HandlerRegistration hr;

        // Value
        TextBoxWidget valueWidget = new TextBoxWidget(value);
        // Station IDs are capped at 100 characters by the text box itself.
        valueWidget.setMaxLength(100);
        valueWidget.addStyleName(STYLE_TEXTBOX);
        // Each keystroke rechecks the blank rows, so filling in the last blank row appends another
        // one.
        hr = valueWidget.addKeyUpHandler(new KeyUpHandler() {
            public void onKeyUp(KeyUpEvent event) {
                makeSureOfOneBlankRow();
            }
        });
        handleSet.add(hr);
        table.setWidget(rowIndex, 0, valueWidget);

        // Remove icon
        final ImageWidget deleteIcon = new ImageWidget();
        deleteIcon.setUrl("cms_epgmgmt_ui/images/delete.gif");
        hr = deleteIcon.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                // Remove the row
                int rowIndex = findRowIndex(deleteIcon);
                table.removeRow(rowIndex);

                // Remove the event handlers
                Set<HandlerRegistration> hrSet = handlersMap
                        .remove(deleteIcon);
                for (HandlerRegistration hr : hrSet) {
                    hr.removeHandler();
                }

                // If the deleted row was the only blank one, this adds a new blank row.
                makeSureOfOneBlankRow();
            }
        });
        handleSet.add(hr);
        table.setWidget(rowIndex, 1, deleteIcon);

        // Save the event handlers in order to remove them, when the row is
        // removed.
        handlersMap.put(deleteIcon, handleSet);

    }

    // ------------------------------
    // getChannels
    // ------------------------------
    //Gets all channel IDs and returns a list of channels (Station IDs).

    /**
     * Get the channel values. Will NOT include blank values.
     * 
     * @return the stations that are in table
     */
    public List<String> getChannels() {
        List<String> channels = new ArrayList<String>();
        // Row 0 is the header, so scanning starts at 1. Values are trimmed, and blank rows are
        // skipped. Duplicates are kept in row order.
        for (int i = 1; i < table.getRowCount(); i++) {
            String value = getValue(i);
            if (!isBlank(value)) {
            	channels.add(value);
            }
        }
        return channels;
    }

    // ------------------------------
    // findRowIndex
    // ------------------------------
    private int findRowIndex(Widget w) {
        // Returns -1 when the widget is in no data row.
        for (int i = 1; i < table.getRowCount(); i++) {
            if (table.getWidget(i, 1).equals(w)) {
                return i;
            }
        }
        return -1;
    }

    // ------------------------------
    // makeSureOfOneBlankRow
    // ------------------------------
    private void makeSureOfOneBlankRow() {
        int numBlankRows = getNumBlankRows();
        // With no blank row left, a new one is appended. Otherwise blank rows show their delete icon
        // only when more than one blank row exists.
        if (numBlankRows == 0) {
            // Add a new blank row
            addNewNonDeletableRow();
        } else { // Make sure the delete icon is visible
            for (int i = 1; i < table.getRowCount(); i++) {
                ImageWidget deleteIcon = (ImageWidget) table.getWidget(i, 1);
                if (isBlank(i)) {
                    deleteIcon.setVisible(numBlankRows > 1);
                } else {
                    deleteIcon.setVisible(true);
                }
            }
        }
    }

    // ------------------------------
    // getNumBlankRows
    // ------------------------------
    private int getNumBlankRows() {
        int count = 0;
        for (int i = 1; i < table.getRowCount(); ++i) {
            if (isBlank(i)) {
                ++count;
            }
        }
        return count;
    }

    // ------------------------------
    // isBlank
    // ------------------------------
    private boolean isBlank(int rowIndex) {
        // Both calls read column 0, so a row counts as blank when its trimmed text is empty.
        return isBlank(getName(rowIndex)) && isBlank(getValue(rowIndex));
    }

    // ------------------------------
    // getName
    // ------------------------------
    private String getName(int rowIndex) {
        TextBoxWidget nameWidget = (TextBoxWidget) table.getWidget(rowIndex, 0);
        String name = nameWidget.getText();
        if (name != null) {
            name = name.trim();
        }

        return name;
    }

    // ------------------------------
    // getValue
    // ------------------------------
    private String getValue(int rowIndex) {
        TextBoxWidget valueWidget = (TextBoxWidget) table.getWidget(rowIndex, 0);
        String value = valueWidget.getText();
        if (value != null) {
            value = value.trim();
        }

        return value;
    }

    // ------------------------------
    // isBlank
    // ------------------------------
    private boolean isBlank(String s) {
        // The argument is expected to be trimmed already, so whitespace-only input counts as
        // blank.
        return s == null || s.isEmpty();
    }
}
