/*
 * Lets the user enter the find and replace strings of a replace action and stores them as one
 * string, with the two parts joined by "//". Each "/" inside a part is written as "\/" so that the
 * joining separator can be found again. setValue splits on "//" and turns each "\/" back into "/".
 * Both text boxes share one StringValidator built from the field's maximum length, which also sets
 * their length limit and tooltip.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data;

import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data.validate.StringValidator;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.widget.basic.TextBoxWidget;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;

import java.util.Iterator;

/**
 * Provides input fields for the find and replace values of a replace rule
 * action.
 */
public class ReplaceValueWidget extends SingleValueWidget
{
    // Separator between string entered for find and replace values
    private static final String SEPARATOR = "//";
    // Replacement used for each '/' in an entered value
    private static final String CONVERTED_VALUE = "\\\\/";
    // Pattern matching each '/' in an entered value
    private static final String CONVERT_REGEX = "\\/";

    private TextBoxWidget fromText;
    private TextBoxWidget toText;
    private StringValidator validator;
    private final EPGComponentConstantsWrapper CONSTANTS = new EPGComponentConstantsWrapper();

    /**
     * Constructor
     * 
     * 
     * @param treeObject
     *            The field whose definition limits the input length
     * @param value
     *            Any default value
     */
    public ReplaceValueWidget(IFieldTreeObject treeObject, String value)
    {
        HorizontalPanel panel = new HorizontalPanel();
        // The field definition's maximum length drives the validator, and the validator in turn
        // supplies the maxLength and tooltip of both boxes, so the limit is kept in one place.
        validator =
            new StringValidator(treeObject.getFieldDefinition().getMaxLength());
        // From Value
        fromText = new TextBoxWidget();
        fromText.setMaxLength(validator.getMaxLength());
        fromText.setTitle(validator.getToolTip());
        fromText.addStyleName("epg-rule-action-replace-find-value");
        // To Value
        toText = new TextBoxWidget();
        toText.setMaxLength(validator.getMaxLength());
        toText.setTitle(validator.getToolTip());
        toText.addStyleName("epg-rule-action-replace-with-value");

        LabelWidget findLabel = new LabelWidget(CONSTANTS.ruleReplaceFind());
        findLabel.getElement().getStyle().setPaddingTop(5, Style.Unit.PX);
        panel.add(findLabel);
        panel.add(fromText);
        LabelWidget label = new LabelWidget(CONSTANTS.ruleReplaceWith());
        label.getElement().getStyle().setPaddingTop(5, Style.Unit.PX);
        panel.add(label);
        panel.add(toText);
        panel.setSpacing(5);
        panel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
        setWidget(panel);
        // Called last so that both boxes exist. setValue is final, so this call from the
        // constructor cannot reach a subclass override.
        setValue(value);
    }

    @Override
    public boolean validate()
    {
        // Old error marks are cleared first, so a box that is now valid loses its mark.
        clearErrorState();
        boolean fromValid = validator.validate(fromText.getText());
        if (!fromValid)
        {
            fromText.setErrorState();
        }
        // Both boxes are always checked, so each invalid box is marked, not only the first one
        // found.
        boolean toValid = validator.validate(toText.getText());
        if (!toValid)
        {
            toText.setErrorState();
        }
        return fromValid && toValid;
    }

    @Override
    public void clearErrorState()
    {
        fromText.clearErrorState();
        toText.clearErrorState();
    }

    @Override
    public final void setValue(final String value)
    {
        // Null or empty input returns early and leaves whatever text the boxes already hold.
        if (Strings.isNullOrEmpty(value))
        {
            return;
        }
        Iterator<String> iter =
                Splitter.on(SEPARATOR).split(value).iterator();
        // Turn each escaped "\/" back into "/"
        if (iter.hasNext())
        {
            // Only the first two parts are used, and anything after a second "//" is ignored.
            // Example: "a\/b//c" splits into "a\/b" and "c", giving find "a/b" and replace "c".
            fromText.setText(iter.next().replaceAll("\\\\/", "/"));
        }
        if (iter.hasNext())
        {
            toText.setText(iter.next().replaceAll("\\\\/", "/"));
        }
    }

    @Override
    public String getValue()
    {
        // Example: find "a/b" and replace "c" give "a\/b//c"; two empty boxes give "//".
        return fromText.getText().replaceAll(CONVERT_REGEX,
            CONVERTED_VALUE)
            + SEPARATOR
            + toText.getText().replaceAll(CONVERT_REGEX, CONVERTED_VALUE);
    }

}
