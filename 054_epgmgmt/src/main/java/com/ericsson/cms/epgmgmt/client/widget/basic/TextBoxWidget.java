/*
 * Extends the toolkit text box with an error state delegated to ErrorStateWrapper, a help tip
 * bound into the parent element when the box is attached, an arbitrary bound object, and a grey
 * background while read-only. setHelpInfo only records the tip, and onAttach later hands it to
 * TipWidgetBinder.
 */
package com.ericsson.cms.epgmgmt.client.widget.basic;

import com.ericsson.cms.epgmgmt.client.widget.ErrorState;
import com.ericsson.cms.epgmgmt.client.widget.ErrorStateWrapper;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;

public class TextBoxWidget extends com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget implements ErrorState {

	private boolean attachTip;
	private String infoMsg;
	private Object data; // data to bind to widget

	public TextBoxWidget() {
        // Starts from a plain text input element with the standard GWT text box style name.
        this(Document.get().createTextInputElement(), "gwt-TextBox");
    }

	public TextBoxWidget(final String text) {
		this();
		setText(text);
	}

	public TextBoxWidget(final String text, final String tip) {
		this(text);
		setHelpInfo(tip);
	}

	/**
	 * A null style name leaves the style as the base constructor set it.
	 */
	TextBoxWidget(final Element element, final String styleName) {
		super(element);
		if (styleName != null) {
			setStyleName(styleName);
		}
	}

	/**
     * Simple way for send a generic error message: "this textbox has invalid input."
     */
	@Override
    public void setErrorState() {
		setErrorState("");
    }

	@Override
    public void setErrorState(final String errorMsg) {
		ErrorStateWrapper.setErrorState(this, errorMsg);
    }

	@Override
	public void clearErrorState() {
		ErrorStateWrapper.clearErrorState(this);;
	}

	public final void setHelpInfo(final String infoMsg) {
		// Only flags the tip; nothing is drawn until the next onAttach, so a call made after the
		// box is attached shows nothing until the box is attached again.
		this.attachTip = true;
		this.infoMsg = infoMsg;
	}

	 /**
	  * Shows or hides buttons of class info_button_icon below this box's parent element, where the tip is bound.
	  */
	 public final void setHelpInfoVisible(final boolean visible) {
        final Element parent = getElement().getParentElement();
        if (parent != null) {
            new TipWidgetBinder().setVisible(parent, visible);
        }
    }

	@Override
	protected void onAttach() {
		super.onAttach();
		if (this.attachTip) {
			this.addStyleName("epg-form-left-field");
			// Runs on every attach. The binder first drops the tip from an earlier bind, and it
			// does nothing when the parent is null or the message is empty.
			new TipWidgetBinder().bind(this.getElement().getParentElement(), this.infoMsg, true);
		}
	}

	public Object getData() {
	    return data;
	}

	public void setData(Object data) {
	    this.data = data;
	}

	@Override
    public void setReadOnly(boolean readOnly) {
	    super.setReadOnly(readOnly);
	    if (readOnly) {
	        addStyleName("epg-text-grey-background");
	    } else {
	        removeStyleName("epg-text-grey-background");
	    }
	}
}
