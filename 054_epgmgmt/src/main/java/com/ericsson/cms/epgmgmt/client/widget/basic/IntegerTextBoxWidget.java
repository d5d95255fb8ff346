/*
 * Restricts a text box to whole numbers within minValue..maxValue. A key-press handler drops
 * non-digit characters and pasting is cancelled. On blur, an out-of-range or unparsable value is
 * replaced by the default value or by the exceeded bound. The range and default are plain fields
 * read at blur time, so their setters may be called in any order after construction.
 */
package com.ericsson.cms.epgmgmt.client.widget.basic;

import com.ericsson.cms.epgmgmt.client.utils.StringUtils;
import com.google.common.collect.Sets;
import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.KeyPressHandler;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;

import java.util.Set;

public class IntegerTextBoxWidget extends TextBoxWidget {

	private int minValue = 0;
	private int maxValue = 10;
	private int defaultValue = -1;
	/**
	 * Navigation and modifier keys. The key handler lets these through only when they carry no
	 * character code, and it cancels a digit whose native key code is in this set.
	 */
	private static Set<Integer> FORBID_KEYS = Sets.newHashSet(KeyCodes.KEY_TAB,
			KeyCodes.KEY_BACKSPACE, KeyCodes.KEY_DELETE, KeyCodes.KEY_LEFT,
			KeyCodes.KEY_RIGHT, KeyCodes.KEY_UP, KeyCodes.KEY_DOWN,
			KeyCodes.KEY_END, KeyCodes.KEY_ENTER, KeyCodes.KEY_ESCAPE,
			KeyCodes.KEY_PAGEDOWN, KeyCodes.KEY_PAGEUP, KeyCodes.KEY_HOME, KeyCodes.KEY_SHIFT, KeyCodes.KEY_ALT, KeyCodes.KEY_CTRL);

	public IntegerTextBoxWidget() {
		// Paste events must be sunk so that onBrowserEvent receives them; the key-press filter
		// never sees pasted text.
		sinkEvents(Event.ONPASTE);

		addKeyPressHandler(new NumbersOnlyKeyPressHandler());
		addBlurHandler(new BlurHandler() {
			@Override
			public void onBlur(BlurEvent arg0) {
				int currentValue;
				try {
					// Blank text parses as 0 through getIntValue, so with minValue 0 an empty box
					// stays empty, while with minValue 1 it becomes 1.
					currentValue = getIntValue();
				} catch (NumberFormatException e) {
					// Text that cannot be parsed becomes MAX_VALUE, so it falls into the
					// above-maximum branch below unless maxValue is itself MAX_VALUE.
					currentValue = Integer.MAX_VALUE;
				}
				if (currentValue < minValue) {
					// A negative default means none. Example: with range 2..10 and default -1, the
					// text "1" becomes 2; with default 5 it becomes 5.
					int value = defaultValue >= 0 ? defaultValue : minValue;
					setValue(value);
				}

				if (currentValue > maxValue) {
					int value = defaultValue >= 0 ? defaultValue : maxValue;
					setValue(value);
				}
			}
		});
	}

	public IntegerTextBoxWidget(String val) {
		this();
		setText(val);
	}

	public IntegerTextBoxWidget(String val, String tip) {
		this(val);
		setHelpInfo(tip);
	}

	@Override
	public void onBrowserEvent(com.google.gwt.user.client.Event event) {
		super.onBrowserEvent(event);

		switch (DOM.eventGetType(event)) {
		case Event.ONPASTE:
			event.preventDefault();
			break;
		default:
			break;
		}
	}

	public int getMinValue() {
		return minValue;
	}

	public void setMinValue(int minValue) {
		this.minValue = minValue;
	}

	public int getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
		// Limits the typed length to the digit count of the maximum, e.g. 10 allows 2 characters
		// and 255 allows 3.
		setMaxLength(Integer.toString(maxValue).length());
	}

	public int getIntValue() {
		return StringUtils.isBlank(getValue()) ? 0 : Integer
				.parseInt(getValue());
	}

	public void setValue(int value) {
		setValue(Integer.toString(value));
	}

	class NumbersOnlyKeyPressHandler implements KeyPressHandler {

		@Override
		public void onKeyPress(KeyPressEvent event) {
			char inputChar = event.getCharCode();

			if (Character.isDigit(inputChar)) {
				if (FORBID_KEYS.contains(event.getNativeEvent().getKeyCode())) {
					cancelKey();
				}
			} else if (inputChar != 0 || !FORBID_KEYS.contains(event.getNativeEvent().getKeyCode())) {
				cancelKey();
			}
		}
	}

	/**
	 * Sets the value applied on blur when the entered value is out of range. A
	 * negative value means no default value; the exceeded bound
	 * ({@link #minValue} or {@link #maxValue}) is applied instead.
	 * 
	 * @param defaultValue
	 */
	public void setDefaultValue(int defaultValue) {
		this.defaultValue = defaultValue;
	}

}
