package com.ericsson.cms.epgmgmt.client.widget;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.utils.StringUtils;
import com.ericsson.cms.epgmgmt.client.widget.basic.ButtonWidget;
import com.ericsson.cms.epgmgmt.client.widget.basic.EricssonStyledButtonWidget;
import com.google.gwt.event.dom.client.ClickHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;

/**
 * All EPG buttons should be created by this factory.
 * 
 * 
 */
public final class ButtonFactory {
	/**
	 * Shared by every factory method and created once, when the class loads.
	 */
	private static final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();
	/**
	 * Used as the primary style and as the base of the "-small-icon" class, giving
	 * "epg-toggle-image-small-icon".
	 */
	private static final String STYLE_TOOGLE_IMAGE = "epg-toggle-image";

	/**
	 * Not instantiable; all buttons come from the static methods.
	 */
	private ButtonFactory() {

	}

	/**
	 * Create Search button.
	 * 
	 * @param clickHandler
	 *            the click hander
	 * @return the Button
	 */
	public static ButtonWidget createSearchButton(ClickHandler clickHandler) {
		// Colored buttons follow one pattern: createButton adds the color class, then an icon
		// class is added on top.
		ButtonWidget btn = createButton(constants.buttonLabelSearch(),
				"ebBtn_color_darkBlue", clickHandler);
		btn.addStyleName("search_button_icon");
		return btn;
	}

	/**
	 * Create Next button.
	 * 
	 * @param clickHandler
	 *            the click hander
	 * @return the Button
	 */
	public static ButtonWidget createNextButton(ClickHandler clickHandler) {
		ButtonWidget btn = createButton(constants.buttonLabelNext(),
				"ebBtn_color_green", clickHandler);
		btn.addStyleName("next_button_icon");
		return btn;
	}

	/**
	 * Create Previous button.
	 * 
	 * @param clickHandler
	 *            the click hander
	 * @return the Button
	 */
	public static ButtonWidget createPreviousButton(ClickHandler clickHandler) {
		// Only the icon class is passed as the style, so unlike Next this button gets no color
		// class.
		return createButton(constants.buttonLabelPrevious(),
				"previous_button_icon", clickHandler);
	}

	/**
	 * Create a green image button with the given label.
	 * 
	 * @param label
	 *            the button label
	 * @param clickHandler
	 *            the click handler
	 * @return the button
	 */
	public static ButtonWidget createInstallImageButton(String label,
			ClickHandler clickHandler) {
		ButtonWidget btn = createButton(label, "ebBtn_color_green",
				clickHandler);
		btn.addStyleName("create_button_icon");
		return btn;
	}

	/**
	 * Create "Create" image button.
	 * 
	 * @param clickHandler
	 *            the click handler
	 * @return the button
	 */
	public static ButtonWidget createCreateImageButton(ClickHandler clickHandler) {

		// Shares the green color and create icon with the install button; only the label differs.
		return createInstallImageButton(constants.buttonLabelCreate(),
				clickHandler);
	}

	/**
	 * Create OK button.
	 * 
	 * @param clickHandler
	 *            the click hander
	 * @return the Button
	 */
	public static ButtonWidget createOKButton(ClickHandler clickHandler) {
		// An empty style makes createButton add no class, so OK, Cancel and Close keep only the
		// base styled look.
		return createButton(constants.buttonLabelOK(), "", clickHandler);
	}

	/**
	 * Create Cancel button.
	 * 
	 * @param clickHandler
	 *            the click hander
	 * @return the Button
	 */
	public static ButtonWidget createCancelButton(ClickHandler clickHandler) {
		return createButton(constants.buttonLabelCancel(), "", clickHandler);
	}

	/**
	 * Create "Save" image button.
	 * 
	 * @param clickHandler
	 *            the click handler
	 * @return the button
	 */
	public static ButtonWidget createSaveImageButton(ClickHandler clickHandler) {
		ButtonWidget btn = createButton(constants.buttonLabelSave(),
				"ebBtn_color_green", clickHandler);
		btn.addStyleName("save_button_icon");
		return btn;
	}

	/**
	 * Create input error status icon.
	 * 
	 * @param tips
	 *            the tips string
	 * @return the button
	 */
	public static ButtonWidget createInputErrorStatusIcon(String tips) {
		// No click handler, so the icon only shows the error tooltip and does nothing when
		// clicked.
		ButtonWidget button = createSmallImageButton(tips, null);
		button.addStyleName("ebIcon_error");
		return button;
	}

	/**
	 * Create Export image button.
	 * 
	 * @param clickHandler
	 *            the click handler
	 * @return the button
	 */
	public static ButtonWidget createExportImageButton(ClickHandler clickHandler) {
		return createButton(constants.buttonLabelExport(), "export_button_icon",
				clickHandler);
	}

	/**
	 * Create Import image button.
	 * 
	 * @param clickHandler
	 *            the click handler
	 * @return the button
	 */
	public static ButtonWidget createImportImageButton(ClickHandler clickHandler) {
		return createButton(constants.buttonLabelImport(), "import_button_icon",
				clickHandler);
	}

	/**
	 * Create Import small image button.
	 * 
	 * @param tips
	 *            the tips string
	 * @param clickHandler
	 *            the click handler
	 * @return the button
	 */
	public static ButtonWidget createImportSmallImageButton(String tips,
			ClickHandler clickHandler) {
		ButtonWidget button = createSmallImageButton(tips, clickHandler);
		button.addStyleName("toolbar_import_button");
		return button;
	}

	/**
	 * Create Export small image button.
	 * 
	 * @param tips
	 *            the tips string
	 * @param clickHandler
	 *            the click handler
	 * @return the button
	 */
	public static ButtonWidget createExportSmallImageButton(String tips,
			ClickHandler clickHandler) {
		ButtonWidget button = createSmallImageButton(tips, clickHandler);
		button.addStyleName("toolbar_export_button");
		return button;
	}

	/**
	 * Create Rest small image button.
	 * 
	 * @param tips
	 *            the tips string
	 * @param clickHandler
	 *            the click handler
	 * @return the button
	 */
	public static ImageWidget createRestSmallImageButton(String tips,
			ClickHandler clickHandler) {

		// Returns an ImageWidget, not a ButtonWidget, so it carries none of the button styling the
		// other small buttons get.
		ImageWidget resetIcon = new ImageWidget();
		resetIcon.setStyleName(STYLE_TOOGLE_IMAGE);
		resetIcon.addStyleName(STYLE_TOOGLE_IMAGE + "-small-icon");
		// Relative URL, resolved against the page's base location.
		resetIcon.setUrl("cms_epgmgmt_ui/images/X_black_16px.svg");
		resetIcon.setTitle(StringUtils.trim(tips));

		// A null handler is allowed; the icon is then not clickable.
		if (clickHandler != null) {
			resetIcon.addClickHandler(clickHandler);
		}
		return resetIcon;
	}

	/**
	 * Create Delete button.
	 * 
	 * @param clickHandler
	 *            the ClickHandler
	 * @return the button
	 */
	public static ButtonWidget createDeleteImageButton(ClickHandler clickHandler) {
		return createButton(constants.buttonLabelDelete(),
				"delete_button_icon", clickHandler);
	}

	/**
	 * Create Copy Schedule button.
	 * 
	 * @param clickHandler
	 *            the ClickHandler
	 * @return the button
	 */
	public static ButtonWidget createCopyScheduleImageButton(
			ClickHandler clickHandler) {
		return createButton(constants.copy(), "schedule_copy_button_icon",
				clickHandler);
	}

	/**
	 * Create delete group small image button.
	 * 
	 * @param tips
	 *            the tips string
	 * @param clickHandler
	 *            the click handler
	 * @return the button
	 */
	public static ButtonWidget createDeleteGroupSmallImageButton(String tips,
			ClickHandler clickHandler) {
		ButtonWidget button = createSmallImageButton(tips, clickHandler);
		button.addStyleName("deletegroup_button_icon");
		return button;
	}

	/**
	 * Create delete row small image button.
	 * 
	 * @param tips
	 *            the tips string
	 * @param clickHandler
	 *            the click handler
	 * @return the button
	 */
	public static ButtonWidget createDeleteRowSmallImageButton(String tips,
			ClickHandler clickHandler) {
		ButtonWidget button = createSmallImageButton(tips, clickHandler);
		button.addStyleName("deleterow_button_icon");
		// Gets two classes: the delete-row icon and the shared small-icon sizing.
		button.addStyleName("smallicon_button");
		return button;
	}

	/**
	 * Create "Refresh" image button.
	 * 
	 * @param clickHandler
	 *            the click hander
	 * @return the button
	 */
	public static ButtonWidget createRefreshImageButton(ClickHandler clickHandler) {
		return createButton(constants.buttonLabelRefresh(), "refresh_button_icon",
				clickHandler);
	}

	/**
	 * Create enable image button.
	 * 
	 * @param clickHandler
	 *            the click hander
	 * @return the button
	 */
	public static ButtonWidget createEnableImageButton(ClickHandler clickHandler) {
		return createButton(constants.buttonLabelEnable(), "enable_button_icon",
				clickHandler);
	}

	/**
	 * Create disable image button.
	 * 
	 * @param clickHandler
	 *            the click hander
	 * @return the button
	 */
	public static ButtonWidget createDisableImageButton(ClickHandler clickHandler) {
		return createButton(constants.buttonLabelDisable(),
				"disable_button_icon", clickHandler);
	}

	/**
	 * Create enable image button used in update mode.
	 * 
	 * @param clickHandler
	 *            the click hander
	 * @return the button
	 */
	public static ButtonWidget createUpdateEnableImageButton(
			ClickHandler clickHandler) {
		// In update mode "enable" is shown as Modify with an unlock icon; the disable variant
		// below is Discard with a lock icon.
		return createButton(constants.buttonModify(),
				"unlock_black_button_icon", clickHandler);
	}

	/**
	 * Create disable image button used in update mode.
	 * 
	 * @param clickHandler
	 *            the click hander
	 * @return the button
	 */
	public static ButtonWidget createUpdateDisableImageButton(
			ClickHandler clickHandler) {
		return createButton(constants.buttonDiscard(),
				"lock_black_button_icon", clickHandler);
	}

	/**
	 * Create close button.
	 * 
	 * @param clickHandler
	 *            the click handler
	 * @return the button
	 */
	public static ButtonWidget createCloseButton(ClickHandler clickHandler) {
		return createButton(constants.buttonLabelClose(), "", clickHandler);
	}

	/**
	 * Create add group small image button.
	 * 
	 * @param tips
	 *            the tips string
	 * @param clickHandler
	 *            the click handler
	 * @return the button
	 */
	public static ButtonWidget createAddGroupSmallImageButton(String tips,
			ClickHandler clickHandler) {
		ButtonWidget button = createSmallImageButton(tips, clickHandler);
		button.addStyleName("smalladdrow_button_icon");
		return button;
	}

	/**
	 * Create add row small image button.
	 * 
	 * @param tips
	 *            the tips string
	 * @param clickHandler
	 *            the click handler
	 * @return the button
	 */
	public static ButtonWidget createAddRowSmallImageButton(String tips,
			ClickHandler clickHandler) {
		ButtonWidget button = createSmallImageButton(tips, clickHandler);
		button.addStyleName("smallblackplus_button_icon");
		return button;
	}

	/**
	 * Create Info image button.
	 * 
	 * @param clickHandler
	 *            the click handler
	 * @return the button
	 */
	public static ButtonWidget createInfoImageButton(String tips,
			ClickHandler clickHandler) {
		ButtonWidget button = createSmallImageButton(tips, clickHandler);
		button.addStyleName("info_button_icon");
		return button;
	}

	/**
	 * Create Exit image button.
	 * 
	 * @param clickHandler
	 *            the clickHandler
	 * @return the button
	 */
	public static ButtonWidget createExitImageButton(String tips,
			ClickHandler clickHandler) {
		ButtonWidget button = createSmallImageButton(tips, clickHandler);
		button.addStyleName("exit_button_icon");
		return button;
	}

	/**
	 * Create add row small image button without giving a click handler.
	 * 
	 * @param tips
	 *            the tips string
	 */
	public static ButtonWidget createAddRowSmallImageButton(String tips) {
		// No handler is attached. Callers that need clicks must add one to the returned button.
		return createAddRowSmallImageButton(tips, null);
	}

	/**
	 * Create delete row small image button without giving a click handler.
	 * 
	 * @param tips
	 *            the tips string
	 */
	public static ButtonWidget createDeleteRowSmallImageButton(String tips) {
		// Same as above: the returned button has no click handler.
		return createDeleteRowSmallImageButton(tips, null);
	}

	/**
	 * Create small reorder image button.
	 * 
	 * @param tips
	 *            the tips string
	 * @param clickHandler
	 *            the Click handler
	 * @return the image button
	 */
	public static ButtonWidget createReorderSmallImageButton(String tips,
			ClickHandler clickHandler) {
		ButtonWidget button = createSmallImageButton(tips, clickHandler);
		button.addStyleName("epg-small-button");
		// setStylePrimaryName replaces only the primary name, so the secondary epg-small-button
		// added above stays.
		button.setStylePrimaryName("epg-reorder-button");
		return button;
	}

	/**
	 * Create small plus button without style epg-button.
	 * 
	 * @param tips
	 *            the tips string
	 * @param clickHandler
	 *            the Click handler
	 * @return the image button
	 */
	public static ButtonWidget createSmallAddImageButton(String tips,
			ClickHandler clickHandler) {
		ButtonWidget button = createSmallImageButton(tips, clickHandler);
		// setStyleName replaces every class already on the element, so the button carries only
		// these two.
		button.setStyleName("epg-small-button epg-add-button");
		return button;
	}

	/**
	 * Create add custom rule small button.
	 * 
	 * @param text
	 *            the button text
	 * @param tips
	 *            the tips string
	 * @param clickHandler
	 *            the Click handler
	 * @return the image button
	 */
	public static ButtonWidget createAddCustomRuleSmallImageButton(String text,
			String tips, ClickHandler clickHandler) {
		ButtonWidget button = createSmallImageButton(tips, clickHandler);
		// The text is inserted as HTML markup, not as plain text.
		button.setHTML(text);
		button.addStyleName("epg-add-custom-rule-button");
		return button;
	}

	/**
	 * Create delete custom rule small button.
	 * 
	 * @param tips
	 *            the tips string
	 * @param clickHandler
	 *            the Click handler
	 * @return the image button
	 */
	public static ButtonWidget createDeleteRuleSmallImageButton(String tips,
			ClickHandler clickHandler) {
		ButtonWidget button = createSmallImageButton(tips, clickHandler);
		// Like the add button, setStyleName discards any earlier classes and leaves only these
		// two.
		button.setStyleName("epg-small-button epg-delete-button");
		return button;
	}

	/**
	 * Create small reset image button.
	 * 
	 * @param tips
	 *            the tips string
	 * @param clickHandler
	 *            the Click handler
	 * @return the image button
	 */
	public static ButtonWidget createResetSmallImageButton(String tips,
			ClickHandler clickHandler) {
		ButtonWidget button = createSmallImageButton(tips, clickHandler);
		button.addStyleName("smallreset_button_icon");
		return button;
	}

	/**
	 * Create small warning image button.
	 * 
	 * @param tips
	 *            the tips string
	 * @param clickHandler
	 *            the Click handler
	 * @return the image button
	 */
	public static ButtonWidget createWarningSmallImageButton(String tips,
			ClickHandler clickHandler) {
		ButtonWidget button = createSmallImageButton(tips, clickHandler);
		button.addStyleName("smallwarning_button_icon");
		return button;
	}

	/**
	 * Create small modify image button.
	 * 
	 * @param tips
	 *            the tips string
	 * @param clickHandler
	 *            the Click handler
	 * @return the image button
	 */
	public static ButtonWidget createModifySmallImageButton(String tips,
			ClickHandler clickHandler) {
		ButtonWidget button = createSmallImageButton(tips, clickHandler);
		button.addStyleName("smallmodify_button_icon");
		return button;
	}

	/**
	 * Create reusable small image button.
	 * 
	 * @param tips
	 *            the tips string
	 * @param clickHandler
	 *            the Click handler
	 * @return the image button
	 */
	public static ButtonWidget createSmallImageButton(String tips,
			ClickHandler clickHandler) {
		ButtonWidget button = new ButtonWidget();
		// There is no label text; the tooltip is the trimmed tips, and callers supply the look
		// through style names.
		button.setTitle(StringUtils.trim(tips));

		// A null handler is allowed; several icon-only variants pass null.
		if (clickHandler != null) {
			button.addClickHandler(clickHandler);
		}

		return button;
	}

	/**
	 * Create the button.
	 * 
	 * @param label
	 *            the button label
	 * @param style
	 *            the button style
	 * @param clickHandler
	 *            the click handler
	 * @return the button widget
	 */
	public static ButtonWidget createButton(String label, String style,
			ClickHandler clickHandler) {
		// Built as the styled subclass but returned as the base ButtonWidget type.
		ButtonWidget button = new EricssonStyledButtonWidget(label);

		if (clickHandler != null) {
			button.addClickHandler(clickHandler);
		}

		// An empty style, as passed for OK, Cancel and Close, adds no class.
		if (StringUtils.isNotEmpty(style)) {
			button.addStyleName(style);
		}

		return button;
	}

}
