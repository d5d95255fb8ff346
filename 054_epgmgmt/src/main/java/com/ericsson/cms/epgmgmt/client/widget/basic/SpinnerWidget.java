/*
 * Integer spinner built from an IntegerTextBoxWidget placed between up and down buttons. The value
 * is held only as the text box's text and is read back by parsing, so a blank box reads as 0. The
 * range is kept both here and in the text box. setValue ignores values outside that range and
 * notifies listeners only when the parsed value changes, while edits in the text box notify
 * listeners through its value-change handler. The help tip and error style are applied around the
 * composite rather than to the text box.
 */
package com.ericsson.cms.epgmgmt.client.widget.basic;

import com.ericsson.cms.epgmgmt.client.widget.ButtonFactory;
import com.ericsson.cms.epgmgmt.client.widget.ErrorState;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.SimplePanel;

public class SpinnerWidget extends Composite implements ErrorState {

	private int minValue = 0;
	private int maxValue = 10;

	private IntegerTextBoxWidget valueTxt;
	
	private boolean attachTip;
	private String infoMsg;
	
	private ValueChangedEventHolder<Integer> valueChangedHolder = new ValueChangedEventHolder<Integer>();

	public SpinnerWidget() {
		buildContent();
		// The empty text box already reads as 0, so with the default minimum this sets "0" without
		// notifying anyone.
		setValue(minValue);
	}
	
	public SpinnerWidget(int minValue, int maxValue) {
		this();
		// The value set by this() is clamped into the new scope, e.g. (5, 10) moves 0 up to 5.
		setDataScope(minValue, maxValue);
	}

	public void addValueChangedListener(ValueChangedListener<Integer> listener) {
		if (listener != null) {
			valueChangedHolder.add(listener);
		}
	}

	private void buildContent() {
		valueTxt = new IntegerTextBoxWidget();
		valueTxt.removeStyleName("gwt-TextBox");
		valueTxt.addStyleName("ebInput ebInput_miniW ebInput_txtCenter");
		// The text box needs the same range for its own blur correction and for its maximum
		// length.
		valueTxt.setMaxValue(maxValue);
		valueTxt.setMinValue(minValue);

		valueTxt.addValueChangeHandler(new ValueChangeHandler<String>() {
			@Override
			public void onValueChange(ValueChangeEvent<String> event) {
				notifyValueChange();
			}
		});

		initLayout();
	}

	protected ClickHandler createSubValueHandler() {
		return new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				// Goes through setValue, so a click at the minimum is ignored. For example, with
				// range 0..10 at 0, the value -1 is rejected and nothing is notified.
				setValue(valueTxt.getIntValue() - 1);
			}
		};
	}

	protected ClickHandler createAddValueHandler() {
		return new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				// At the maximum, the +1 value is likewise rejected by setValue.
				setValue(valueTxt.getIntValue() + 1);
			}
		};
	}

	protected void initLayout() {
		HorizontalPanel borderPanel = new HorizontalPanel();
		borderPanel.addStyleName("ebSpinner");
		
		FlowPanel container = new FlowPanel();
		container.addStyleName("ebSpinner-holder");

		SimplePanel holderUp = new SimplePanel();
		holderUp.addStyleName("ebSpinner-iconUpHolder");

		com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget addBtn = ButtonFactory.createSmallImageButton(
				"", createAddValueHandler());
		addBtn.addStyleName("ebIcon ebIcon_upArrow ebIcon_interactive ebIcon_noVertAlign");
		holderUp.add(addBtn);
		container.add(holderUp);

		SimplePanel holderContent = new SimplePanel();
		holderContent.addStyleName("ebSpinner-inputHolder");
		holderContent.add(valueTxt);
		container.add(holderContent);

		SimplePanel holderBottom = new SimplePanel();
		holderBottom.addStyleName("ebSpinner-iconDownHolder");

		com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget subBtn = ButtonFactory.createSmallImageButton(
				"", createSubValueHandler());
		subBtn.addStyleName("ebIcon ebIcon_downArrow ebIcon_interactive ebIcon_noVertAlign");
		holderBottom.add(subBtn);
		container.add(holderBottom);

		borderPanel.add(container);

		initWidget(borderPanel);
	}

	protected IntegerTextBoxWidget getValueTxt() {
		return valueTxt;
	}

	public void setDataScope(int minValue, int maxValue) {
		if (minValue > maxValue)
			throw new IllegalArgumentException("maxValue have to > minValue");

		if (minValue == this.minValue && maxValue == this.maxValue)
			return;

		// The bounds are stored before the value is clamped, because setValue checks the range
		// fields. For example, value 8 with new scope 0..5 becomes 5, and value 2 with scope 4..9
		// becomes 4.
		int currentValue = getValue();

		setMinValue(minValue);
		setMaxValue(maxValue);

		if (currentValue > maxValue) {
			setValue(maxValue);
		}

		if (currentValue < minValue) {
			setValue(minValue);
		}
	}

	public int getMinValue() {
		return minValue;
	}

	public void setMinValue(int minValue) {
		this.minValue = minValue;
		valueTxt.setMinValue(minValue);
	}

	public int getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
		valueTxt.setMaxValue(maxValue);
	}

	public void setValue(int value) {
		int previousValue = getValue();
		// An out-of-range value leaves the text unchanged, so the comparison below finds no change
		// and no listener is called.
		if (value >= minValue && value <= maxValue) {
			valueTxt.setValue(value);
		}

		// Compares parsed values, so a change of the text from "" to "0" counts as no change.
		if (previousValue != getValue()) {
			notifyValueChange();
		}
	}
	
	private void notifyValueChange() {
		valueChangedHolder.notifyListeners(getValue());
	}

	public int getValue() {
		return valueTxt.getIntValue();
	}

	@Override
	public void setErrorState() {
		// The error class goes on the spinner's outer panel, while the tip goes on the text box.
		getElement().addClassName("epg-input-errorStatus");
	}

	@Override
	public void setErrorState(String tip) {
		valueTxt.setTitle(tip);
		setErrorState();
	}

	@Override
	public void clearErrorState() {
		valueTxt.setTitle("");
		getElement().removeClassName("epg-input-errorStatus");
	}
	
	public final void setHelpInfo(String infoMsg) {
		// Only stored here; the tip is bound in onAttach, so it appears only after a later attach.
		attachTip = true;
		this.infoMsg = infoMsg;
	}

	public final void setHelpInfoVisible(boolean visible) {
		// The tip is bound into the parent element in onAttach, not into the spinner.
		if (getElement().getParentElement() != null) {
			new TipWidgetBinder().setVisible(getElement().getParentElement(), visible);
		}
	}
	
	@Override
	protected void onAttach() {
		super.onAttach();
		// The parent element exists only once the widget is attached, which is why binding waits
		// until here.
		if (attachTip) {
			addStyleName("epg-form-left-field");
			new TipWidgetBinder().bind(getElement().getParentElement(), infoMsg, true);
		}
	}

    public void setTextBoxStyle(String style) {
        valueTxt.addStyleName(style);
    }

    public void setDefaultValue(int defaultValue) {
        // The text box applies this on blur in place of the exceeded bound; a negative value means
        // none.
        this.valueTxt.setDefaultValue(defaultValue);
    }

}
