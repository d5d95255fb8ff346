/*
 * Edits an optional substring selection, kept as a "from;length" string. A checkbox turns it on.
 * While it is checked, a link replaces the plain label and opens an auto-hiding popup that holds
 * the from and length boxes, and each hide of that popup rewrites the link text to show the
 * current values. validate and getValue look at the boxes only while the checkbox is checked;
 * otherwise the widget is valid and its value is empty. setMaxLength rebuilds both validators so
 * the allowed range can follow a changed field.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data;

import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data.validate.LongValidator;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentMessagesWrapper;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.TitleConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.utils.StringUtils;
import com.ericsson.cms.epgmgmt.client.widget.ErrorStateWrapper;
import com.ericsson.cms.epgmgmt.client.widget.basic.TextBoxWidget;
import com.google.common.base.Splitter;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.CheckBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

import java.util.Iterator;

public class SubstringWidget extends SingleValueWidget
{
    private TextBoxWidget fromText;
    private TextBoxWidget lengthText;
    private LongValidator fromValidator;
    private LongValidator lengthValidator;
    
    /**
     * The checked state decides whether bySubstringLabel or substringLink is shown next to it, and
     * whether the boxes count at all.
     */
    private CheckBoxWidget bySubStrCheck; 
    private Anchor substringLink;
    private LabelWidget bySubstringLabel;
    
    private HorizontalContainer substringContainer = new HorizontalContainer();
    /**
     * Holds fromText and lengthText; those boxes never appear in substringContainer itself.
     */
    private SubstringPopup popup;

    private static final EPGComponentConstantsWrapper CONSTANTS =
        new EPGComponentConstantsWrapper();
    private static final EPGComponentMessagesWrapper MESSAGES =
            new EPGComponentMessagesWrapper();
    private static final TitleConstantsWrapper myConstants = new TitleConstantsWrapper();
    
    public SubstringWidget(int maxLength)
    {
        substringContainer.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);

        bySubStrCheck = new CheckBoxWidget();
        bySubStrCheck.setValue(false);
        substringContainer.add(bySubStrCheck);
        
        substringLink = new Anchor(true);
        substringLink.setText(CONSTANTS.ruleBySubstring());
        bySubstringLabel = new LabelWidget(CONSTANTS.ruleBySubstring());
        substringContainer.add(bySubstringLabel);


        // Both validators are built from 1 and maxLength, and their tooltips become the boxes'
        // titles.
        fromValidator = new LongValidator(1L, maxLength);
        lengthValidator = new LongValidator(1L, maxLength);
        
        fromText = new TextBoxWidget();
        fromText.setTitle(fromValidator.getToolTip());
        fromText.setSize("40px", "18px");
        
        lengthText = new TextBoxWidget();
        lengthText.setTitle(lengthValidator.getToolTip());
        lengthText.setSize("40px", "18px");
        
        // Must follow the creation of both text boxes, because the popup adds them to its panel
        // while it is being built; created earlier, it would receive null fields.
        popup = new SubstringPopup();

        // add main container
        setWidget(substringContainer);
        
        // add listener;
        addEventHandler();
    }
    
    private void addEventHandler()
    {
        bySubStrCheck.addValueChangeHandler(new ValueChangeHandler<Boolean>()
        {

            @Override
            public void onValueChange(ValueChangeEvent<Boolean> evt)
            {
                // Swaps the label for the link when checked and back when unchecked, so the
                // container holds the checkbox and one of the two.
                substringContainer.remove(evt.getValue() ? bySubstringLabel : substringLink); 
                substringContainer.add(evt.getValue() ? substringLink : bySubstringLabel);
                
                // Resets the link to its plain caption. When unchecking, the popup's hide override
                // then replaces that caption with the values.
                substringLink.setText(CONSTANTS.ruleBySubstring());
                
                if (!evt.getValue())
                {
                    popup.hide(true);
                }
                else
                {
                    popup.showRelativeTo(substringLink);
                }
            }
        });

        substringLink.addClickHandler(new ClickHandler()
        {
            @Override
            public void onClick(ClickEvent evt)
            {
                // A click does nothing while the checkbox is unchecked; otherwise it toggles the
                // popup.
                if (!bySubStrCheck.getValue())
                {
                    return;
                }

                if (popup.isShowing())
                {
                    popup.hide();
                }
                else
                {
                    popup.showRelativeTo(substringLink);
                }
            }

        });
    }

    @Override
    public boolean validate()
    {
        clearErrorState();
        // While unchecked, the boxes are not validated and the widget always passes.
        if (bySubStrCheck.getValue())
        {
            boolean fromValid = fromValidator.validate(fromText.getText());
            boolean lengthValid =
                lengthValidator.validate(lengthText.getText());
            if (!fromValid)
            {
                fromText.setErrorState();
            }
            if (!lengthValid)
            {
                lengthText.setErrorState();
            }
            if (!fromValid || !lengthValid)
            {
                // The link is marked too, so the error shows even while the popup holding the
                // boxes is closed.
                setErrorState(substringLink);
            }
            return fromValid && lengthValid;
        }
        return true;
    }
    
    @Override
    public void clearErrorState()
    {
        fromText.clearErrorState();
        lengthText.clearErrorState();
        ErrorStateWrapper.clearErrorStateInSafety(substringLink);
    }

    private void setErrorState(final Widget valueBox)
    {
        ErrorStateWrapper.setErrorStateInSafety(valueBox, "");
    }

    @Override
    public String getValue()
    {
        // Example: from " 3 " and length "5" give "3;5". When unchecked the result is "", whatever
        // the boxes hold.
        return bySubStrCheck.getValue() ? fromText.getText().trim() + ";"
            + lengthText.getText().trim() : "";
    }

    @Override
    public void setValue(String value)
    {
        // Blank input unchecks the box and shows the label, but keeps the old text in the boxes.
        if (StringUtils.isBlank(value))
        {
            bySubStrCheck.setValue(false);
            substringContainer.remove(substringLink);
            substringContainer.add(bySubstringLabel);
            return;
        }
        
        Iterator<String> values =
                Splitter.on(';').split(value).iterator();
        if (values.hasNext())
        {
            // Any non-blank value checks the box. Example: "3;5" sets from "3" and length "5",
            // while "3" alone sets only from and leaves length as it was.
            bySubStrCheck.setValue(true);
            fromText.setText(values.next());
            substringContainer.remove(bySubstringLabel);
            substringContainer.add(substringLink);
        }
        if (values.hasNext())
        {
            lengthText.setText(values.next());
        }
        
        // The link then shows both values through the formatted message, as it does after the
        // popup closes.
        substringLink.setText(MESSAGES.ruleBySubstring(fromText.getText(), lengthText.getText()));
    }

    /**
     * Set new value for max length
     * 
     * @param maxLength The new value.
     */
    public void setMaxLength(int maxLength)
    {
        // Only the validators and tooltips change; text already entered is checked against the new
        // range on the next validate.
        fromValidator = new LongValidator(1L, maxLength);
        lengthValidator = new LongValidator(1L, maxLength);
        
        fromText.setTitle(fromValidator.getToolTip());
        lengthText.setTitle(lengthValidator.getToolTip());
    }

	class SubstringPopup extends PopupPanel
	{
	    public SubstringPopup()
	    {
	        // true makes the popup hide itself when the user clicks outside it.
	        super(true);
	        createBySubStringPanel();
	    }
	
	    private void createBySubStringPanel()
	    {
	        HorizontalContainer substringPanel = new HorizontalContainer();
	        substringPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
	        substringPanel.setSpacing(3);
	        substringPanel.addStyleName("epg_PopupContent");
	        LabelWidget fromLabel = new LabelWidget(myConstants.subStringFromIndex());
	        substringPanel.add(fromLabel);
	        substringPanel.add(fromText);
	        LabelWidget lengthLabel = new LabelWidget(myConstants.subStringLength());
	        substringPanel.add(lengthLabel);
	        substringPanel.add(lengthText);
	        
	        add(substringPanel);
	    }
	    
	    @Override
	    public void hide(boolean b)
	    {
	        // After every hide through this overload, the link text is refreshed from the boxes,
	        // so a closed popup still shows the chosen values.
	        super.hide(b);
	        
            substringLink.setText(MESSAGES.ruleBySubstring(fromText.getText(),
                lengthText.getText()));
	    }
	}
}
