package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data;

import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data.events.RHSValueChangeEvent;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data.validate.IRulesValidator;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.TitleConstantsWrapper;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.TextBox;

import java.util.Collection;

/**
 * A value typed in a text box and checked by a validator; where the field suggests values they
 * are offered in a list (with "other" for a typed value when the field allows one).
 */
public class ValueTextBox extends SingleValueWidget {

    private static final String OTHER = "\u0000other";

    private final TitleConstantsWrapper myConstants = new TitleConstantsWrapper();

    private final IRulesValidator validator;

    private final TextBox textBox = new TextBox();

    private ListBox suggestions;

    public ValueTextBox(IRulesValidator validator) {
        this.validator = validator;
        textBox.setTitle(validator.getToolTip());
        textBox.addChangeHandler(new ChangeHandler() {
            public void onChange(ChangeEvent event) {
                validate();
                fireEvent(new RHSValueChangeEvent());
            }
        });
        setWidget(textBox);
    }

    public ValueTextBox(IRulesValidator validator, String value) {
        this(validator);
        setValue(value);
    }

    public ValueTextBox(IRulesValidator validator, Collection<UIValueOption> suggestedValues, boolean useOther) {
        this(validator);
        suggestions = new ListBox();
        for (UIValueOption option : suggestedValues) {
            suggestions.addItem(option.getName(), option.getValue());
        }
        if (useOther) {
            suggestions.addItem(myConstants.other(), OTHER);
        }
        suggestions.addChangeHandler(new ChangeHandler() {
            public void onChange(ChangeEvent event) {
                textBox.setVisible(isOther());
                fireEvent(new RHSValueChangeEvent());
            }
        });
        HorizontalPanel panel = new HorizontalPanel();
        panel.add(suggestions);
        panel.add(textBox);
        textBox.setVisible(suggestions.getItemCount() > 0 && isOther());
        setWidget(panel);
    }

    public ValueTextBox(IRulesValidator validator, Collection<UIValueOption> suggestedValues, boolean useOther,
            String value) {
        this(validator, suggestedValues, useOther);
        setValue(value);
    }

    private boolean isOther() {
        int i = suggestions.getSelectedIndex();
        return i >= 0 && OTHER.equals(suggestions.getValue(i));
    }

    @Override
    public boolean validate() {
        textBox.removeStyleName("pinkbox");
        if (suggestions != null && !isOther()) {
            return suggestions.getSelectedIndex() >= 0;
        }
        boolean valid = validator.validate(textBox.getText());
        if (!valid) {
            textBox.addStyleName("pinkbox");
        }
        return valid;
    }

    @Override
    public void setValue(String value) {
        if (suggestions != null) {
            for (int i = 0; i < suggestions.getItemCount(); i++) {
                if (suggestions.getValue(i).equals(value)) {
                    suggestions.setSelectedIndex(i);
                    textBox.setVisible(false);
                    return;
                }
            }
            // a value that is not suggested: "other" with the typed value, when there is one
            for (int i = 0; i < suggestions.getItemCount(); i++) {
                if (OTHER.equals(suggestions.getValue(i))) {
                    suggestions.setSelectedIndex(i);
                    textBox.setVisible(true);
                }
            }
        }
        textBox.setText(value);
    }

    @Override
    public String getValue() {
        if (suggestions != null && !isOther()) {
            int i = suggestions.getSelectedIndex();
            return i < 0 ? "" : suggestions.getValue(i);
        }
        return validator.normalize(textBox.getText());
    }
}
