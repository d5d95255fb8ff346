/*
 * Builds a modal popup with a title label, a detail text and a button row, stacked in one vertical
 * container that becomes the popup's widget. The constructor runs the whole layout. That layout
 * calls the subclass's initButtonContainer and the initDetailFormContainer hook before the
 * subclass's field initializers and constructor body run. messageType sets both the title text and
 * the content panel's styles. center shows the popup at a position worked out from its measured
 * size.
 */
package com.ericsson.cms.epgmgmt.client.widget.popups;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.utils.StringUtils;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.PopupPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.FlowContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

public abstract class AbsButtonPopup extends PopupPanel {
	protected static final EPGComponentConstantsWrapper CONSTANTS = new EPGComponentConstantsWrapper();
	private static final String DEFAULT_PRIMARY_TEXT = CONSTANTS.epgAlertNote();

	private final LabelWidget labelPrimaryText = new LabelWidget();
	private final LabelWidget labelSecondaryText = new LabelWidget();
	private final FlowContainer contentPanel = new FlowContainer();
	private final VerticalContainer textContainer = new VerticalContainer();
	protected final FlowContainer buttonContainer = new FlowContainer();
	private final VerticalContainer dialogContainer = new VerticalContainer();

	public AbsButtonPopup(String textDetailInformation) {
		// Set first, but initContentPanel then calls messageType(DEFAULT), which replaces this
		// title with the text looked up for that type's key.
		primaryText(DEFAULT_PRIMARY_TEXT);
		labelSecondaryText.setText(textDetailInformation);

		initLayout();
		removeDefaultCssOfGwt();
		setModal(true);
		setWidget(dialogContainer);
	}

	private void initLayout() {
		initContentPanel();
		initButtonContainer();
		initDialogContainer();
	}

	private void initContentPanel() {
		initTextContainerLayout();
		messageType(PopupMessageType.DEFAULT);
		contentPanel.add(textContainer);
		initDetailFormContainer();
	}

	/**
	 * Empty hook called after the text block is added to the content panel, so anything a subclass
	 * adds here appears below the texts.
	 */
	protected void initDetailFormContainer() {

	}

	private void initTextContainerLayout() {
		textContainer.addStyleName("ebDialogBox-content");
		textContainer.addStyleName("eb_scrollbar");

		labelPrimaryText.addStyleName("ebDialogBox-primaryText");
		textContainer.add(labelPrimaryText);

		labelSecondaryText.addStyleName("ebDialogBox-secondaryText");
		textContainer.add(labelSecondaryText);
	}

	protected abstract void initButtonContainer();

	private void initDialogContainer() {
		dialogContainer.addStyleName("ebDialogBox-epg");
		dialogContainer.add(contentPanel);
		dialogContainer.add(buttonContainer);
	}

	public void setTextContent(String textInfo) {
		labelSecondaryText.setText(textInfo);
	}

	private void removeDefaultCssOfGwt() {
		removeStyleName("gwt-PopupPanel");
		getContainerElement().removeClassName("popupContent");
	}

	public AbsButtonPopup primaryText(String textTitle) {
		labelPrimaryText.setText(textTitle);
		return this;
	}

	public AbsButtonPopup messageType(PopupMessageType msgType) {
		primaryText(CONSTANTS.getString(msgType.getLocalizeKey()));

		// Removes whatever getStyleName reports before adding the new type's list, so a later call
		// with another type replaces the earlier styles.
		if (!StringUtils.isBlank(contentPanel.getStyleName())) {
			contentPanel.removeStyleName(contentPanel.getStyleName());
		}
		for (String style : msgType.getStyleNames()) {
			contentPanel.addStyleName(style);
		}
		return this;
	}
	
	public FlowContainer getContentPanel() {
		return contentPanel;
	}
	
	@Override
	public void center() {
		// super.center already places the popup once; the steps below replace that position.
		super.center();
		// Re-show hidden to measure, then place horizontally centered and above the vertical middle
		setVisible(false);
	    show();

		// Example: a 1000 px window and a 400 px popup give left 300. An 800 px window and a 200
		// px popup give top 400 - 200 = 200, which puts the popup's bottom edge on the vertical
		// middle.
		int left = (Window.getClientWidth() - getOffsetWidth()) >> 1;
	    int top = (Window.getClientHeight() >> 1) - getOffsetHeight();
	    // A popup taller than half the window gives a negative top, which max clamps to 0 after
	    // the scroll offset is added.
	    setPopupPosition(Math.max(Window.getScrollLeft() + left, 0), Math.max(Window.getScrollTop() + top, 0));
	    setVisible(true);
	}

	protected ClickHandler createDefaultCloseButtonClickHandler() {
		return new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				hide();
			}
		};
	}
}
