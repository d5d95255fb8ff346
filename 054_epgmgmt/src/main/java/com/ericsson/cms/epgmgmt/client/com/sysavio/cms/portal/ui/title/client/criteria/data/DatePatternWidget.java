/*
 * Lets the user choose a date format from a fixed list and exchanges that choice as its format
 * string. setValue maps incoming text to a DatePattern by exact match, and getValue returns the
 * selected pattern's text. Values therefore round-trip only for the eight listed strings.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.widget.basic.TypedListBoxWidget;
import com.google.common.base.Strings;

public class DatePatternWidget extends SingleValueWidget {
    /**
     * Each constant holds a date format string; the label the user sees comes from the localized
     * constants in the constructor, not from the constant name.
     */
    enum DatePattern {
        Original("YYYY-MM-dd HH:mm:ss.SSS"), Year("YYYY"), Day("YYYY-MM-dd"), Day1("MM/dd/YYYY"), Day2("dd/MM/YYYY"), Hour(
                "HH"), Time("HH:mm"), Time2("HHmm");
        private String pattern;

        private DatePattern(String text) {
            this.pattern = text;
        }

        public String getText() {
            return this.pattern;
        }

        /**
         * Uses an exact, case-sensitive match on the format string; null or unknown text yields
         * null. For example, "HH:mm" yields Time, while "hh:mm" yields null.
         */
        public static DatePattern fromText(String text) {
            if (text != null) {
                for (DatePattern pattern : DatePattern.values()) {
                    if (pattern.getText().equals(text)) {
                        return pattern;
                    }
                }
            }
            return null;

        }
    }

    private final EPGComponentConstantsWrapper CONSTANTS = new EPGComponentConstantsWrapper();
    private TypedListBoxWidget<DatePattern> patternListBox = new TypedListBoxWidget<DatePattern>();

    public DatePatternWidget() {
        // Items are added in display order, which differs from the enum order: Hour is listed
        // last.
        patternListBox.addItem(CONSTANTS.ruleOriginalValue(), DatePattern.Original);
        patternListBox.addItem(CONSTANTS.ruleYear(), DatePattern.Year);
        patternListBox.addItem(CONSTANTS.ruleDayPattern(), DatePattern.Day);
        patternListBox.addItem(CONSTANTS.ruleDayPattern1(), DatePattern.Day1);
        patternListBox.addItem(CONSTANTS.ruleDayPattern2(), DatePattern.Day2);
        patternListBox.addItem(CONSTANTS.ruleTime(), DatePattern.Time);
        patternListBox.addItem(CONSTANTS.ruleTime2(), DatePattern.Time2);
        patternListBox.addItem(CONSTANTS.ruleHour(), DatePattern.Hour);
        patternListBox.setWidth("137px");
        setWidget(patternListBox);
    }

    @Override
    public boolean validate() {
        return true;
    }

    @Override
    public void setValue(String val) {
        // Null or empty input resets the selection to Original; unrecognised text leaves the
        // previous selection in place.
        if (Strings.isNullOrEmpty(val)) {
            patternListBox.setSelectedItem(DatePattern.Original);
            return;
        }
        DatePattern pattern = DatePattern.fromText(val);
        if (pattern != null)
            patternListBox.setSelectedItem(pattern);
    }

    @Override
    public String getValue() {
        return patternListBox.getSelectedItem().getText();
    }

}
