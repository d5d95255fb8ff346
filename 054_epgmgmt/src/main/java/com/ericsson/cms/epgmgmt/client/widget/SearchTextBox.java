/*
 * Builds a search field from a flex table row holding a search icon, a text box and a third cell
 * that shows either a blank spacer or a clear icon. The placeholder is stored as the box's real
 * text with a placeholder style. It is added when the box is created, left empty on blur, or
 * cleared, and removed on the first key down. getSearchBoxValue hides it by returning an empty
 * string, and Enter or a click on the search icon runs the handler set with addSearchHandler.
 */
package com.ericsson.cms.epgmgmt.client.widget;

import com.ericsson.cms.epgmgmt.client.utils.StringUtils;
import com.ericsson.cms.epgmgmt.client.utils.WidgetUtils;
import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.KeyPressHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.TextBox;

public class SearchTextBox extends Composite {
	private static final String IMAGES_SEARCH_PNG = "cms_epgmgmt_ui/images/search_black_16px.svg";
	private static final String IMAGES_CLEAN_PNG = "cms_epgmgmt_ui/resources/16px/x_black_16px.png";
	private TextBox textBox;
	private Image searcgImageButton;
	private Image cleanImageButton;
	private static final int CLEAN_ICON_WIDTH = 16;
	private String title;
	private final FlexTable floorFlexTable = new FlexTable();
	private ClickHandler searchHandler;
	private String placeHolder;

	public SearchTextBox(String width, String placeHolder) {
		this.placeHolder = placeHolder;
		searcgImageButton = createSearchImageButton();
		createTextBox();
		cleanImageButton = createCleanImageButton();
		cleanImageButton.setWidth(WidgetUtils.parsePX(CLEAN_ICON_WIDTH));
		cleanImageButton.addClickHandler(createCleanButtonClickHandler());
		floorFlexTable.setStylePrimaryName("epg-exportsetting-table-border");

		// Row 1 is used; column 2 is filled by setCleanButton and later swapped for the clear
		// icon.
		floorFlexTable.setWidget(1, 0, searcgImageButton);
		floorFlexTable.setWidget(1, 1, textBox);

		initWidget(floorFlexTable);

		this.setWidth(width);
	}

	public void setWidth(int width) {
		floorFlexTable.setWidth(WidgetUtils.parsePX(width));
	}

	private void createTextBox() {
		textBox = new TextBox();
		textBox.setStylePrimaryName("epg-stationfilter-search-textbox");
		// Uses the title held at creation; later setTitle calls also update the text box.
		textBox.setTitle(title);

		setCleanButton();
		textBox.addKeyDownHandler(new KeyDownHandler() {
			@Override
			public void onKeyDown(KeyDownEvent event) {
				// Any key shows the clear icon, even one that leaves the box empty.
				floorFlexTable.setWidget(1, 2, cleanImageButton);

				// The match here is exact, while getSearchBoxValue ignores case.
				if (textBox.getValue().equals(placeHolder)) {
					removePlaceHolder();
				}

			}
		});

		textBox.addKeyPressHandler(new KeyPressHandler() {
			@Override
			public void onKeyPress(KeyPressEvent event) {
				if (event.getNativeEvent().getKeyCode() == KeyCodes.KEY_ENTER) {
					if (searchHandler != null) {
						// Enter runs the same handler as the search icon but passes a null event.
						searchHandler.onClick(null);
					}
				}

			}
		});

		textBox.addBlurHandler(new BlurHandler() {
			@Override
			public void onBlur(BlurEvent event) {
				if (StringUtils.isEmpty(textBox.getValue())) {
					addPlaceHolder();
				}
			}
		});
		addPlaceHolder();
	}

	private void removePlaceHolder() {
		textBox.setValue("");
		textBox.removeStyleName("epg-stationfilter-textbox-placeholder");
	}

	private void addPlaceHolder() {
		textBox.setValue(placeHolder);
		textBox.addStyleName("epg-stationfilter-textbox-placeholder");
	}

	private void setCleanButton() {

		// A 20px blank label keeps the third column's width while the clear icon is not shown.
		floorFlexTable.setWidget(1, 2,
				WidgetUtils.createLabel(" ", WidgetUtils.parsePX(20)));

	}

	public String getSearchBoxValue() {

		// Example: with placeholder "Search", the text "search" is also reported as empty because
		// the comparison ignores case.
		return textBox.getValue().equalsIgnoreCase(placeHolder) ? "" : textBox.getValue();

	}

	public String getValue() {
		return getSearchBoxValue();
	}

	public void clearSearhBoxValue() {
		textBox.setText(null);
	}

	private Image createSearchImageButton() {
		Image image = new Image(IMAGES_SEARCH_PNG);
		image.setStylePrimaryName("epg-toggle-image");

		return image;
	}

	private Image createCleanImageButton() {
		Image image = new Image(IMAGES_CLEAN_PNG);
		image.setStylePrimaryName("epg-toggle-image");

		return image;
	}

	private ClickHandler createCleanButtonClickHandler() {
		return new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				resetSearchText();
			}
		};
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
		textBox.setTitle(title);
	}

	/**
	 * Only the last handler set is kept for Enter, while each call adds one more click handler to
	 * the search icon.
	 */
	public void addSearchHandler(ClickHandler searchHandler) {
		this.searchHandler = searchHandler;
		searcgImageButton.addClickHandler(searchHandler);
	}

	public void addCleanHandler(ClickHandler cleanHandler) {
		cleanImageButton.addClickHandler(cleanHandler);
	}

	/**
	 * Runs on every clear icon click, alongside handlers added by addCleanHandler; it restores the
	 * placeholder and puts the spacer back in place of the clear icon.
	 */
	public void resetSearchText() {
		textBox.setValue("");
		addPlaceHolder();
		setCleanButton();
	}

	public void setTextBoxWidth(String width) {
		textBox.setWidth(width);
	}
}
