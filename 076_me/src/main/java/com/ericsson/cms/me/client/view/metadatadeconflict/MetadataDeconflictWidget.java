/*
 * Builds a deconfliction screen from three stacked sections: an intro message, the original
 * title's metadata, and one tab per subscription profile that still needs deconflicting, with
 * mode-dependent action buttons below. The constructor fires two independent server calls, for the
 * original title and for the profiles, and each fills its section whenever its reply arrives, in
 * either order. Every button first clears messages through the callback. Save and preview ask the
 * server whether conflicts remain before handing off to the callback, while "don't enhance" marks
 * the cached result ignored first. Panel heights are recomputed deferred, on construction, after
 * profiles load and on every window resize while attached.
 */
package com.ericsson.cms.me.client.view.metadatadeconflict;

import com.ericsson.cms.me.client.i18n.MEComponentMessages;
import com.ericsson.cms.me.client.i18n.MEConstants;
import com.ericsson.cms.me.client.model.DeconflictMode;
import com.ericsson.cms.me.client.model.UiCacheResultStatus;
import com.ericsson.cms.me.client.model.UiSubscriptionProfile;
import com.ericsson.cms.me.client.model.UiTitle;
import com.ericsson.cms.me.client.rpc.IMEManagerService;
import com.ericsson.cms.me.client.rpc.IMEManagerServiceAsync;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.container.FlexTableContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.RoundedDisclosureContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.TabContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This widget is responsible for allow user to change enhancement data after
 * edit a title where an enhancement request already exist.
 */
public class MetadataDeconflictWidget extends Composite {

    /**
     * Owner of all outcomes: save, preview and cancel are delegated to it, and every error text is
     * shown through it.
     */
    private final MetadataDeconflictCallback meCallback;

    /**
     * Starts as an empty title and is replaced by the server result once getOriginalTitleMetadata
     * succeeds; only then is it rendered.
     */
    private UiTitle uiTitle;

    private final TabContainer tabContainer;

    private final RoundedDisclosureContainer originalMetadataDisclosurePanel;

    private final RoundedDisclosureContainer searchResultDisclosurePanel;

    private final HorizontalContainer buttonsPanel;

    /**
     * Filled once by the profiles reply; each entry becomes one tab, so a second reply would
     * append duplicates.
     */
    private final List<UiSubscriptionProfile> profilesToDeconflictList = new ArrayList<UiSubscriptionProfile>();

    private final BusyIndicator busyIndicator = new BusyIndicator();

    private static final String STYLE_TABCONTAINER = "nwt-reszc-tabContainer";

    private static final String STYLE_RESULT_CONTAINER = "me-SearchResult-Container-background ";

    private static final String STYLE_BUTTON_PANEL = "me-SearchResult-Container-buttonPanel";

    private static final String STYPE_PREVIEW_CANCEL_BUTTON = "me-preview-cancel-button";

    private static final String STYLE_WIDGET = "me-Deconflict-Widget";

    private static final String STYLE_SAVE_WITH_BUTTON = "me-img-button-save";

    private static final String STYLE_SAVE_WITHOUT_BUTTON = "me-img-button-save-without";

    private static final String STYLE_SAVE_PREVIEW_BUTTON = "me-img-button-preview";

    private final DeconflictMode deconflictMode;

    private final String requestKey;

    private final IMEManagerServiceAsync meManagerService = GWT.create(IMEManagerService.class);

    private final MEConstants constants = GWT.create(MEConstants.class);

    private final MEComponentMessages messages = GWT.create(MEComponentMessages.class);

    /**
     * Widgets whose rendered heights are subtracted from the window height in updateSize: the
     * message container, the original-metadata panel and the button panel. The search-result panel
     * is deliberately absent because its body is what gets sized; only its header is subtracted.
     */
    private final Collection<Widget> offsettingWidgets = new ArrayList<Widget>();

    /**
     * Non-null only while the widget is attached; set in onLoad and cleared in onUnload.
     */
    private HandlerRegistration windowRegistration;

    /**
     * Create a metadata deconflict widget
     * 
     * @param requestKey
     *            the requestKey for the associated manual_enhancement_request
     *            data object
     * @param meCallback
     *            call back to provide save action.
     * @param deconflictMode
     *            flag to provide different button panel layout.
     */
    public MetadataDeconflictWidget(final String requestKey, final MetadataDeconflictCallback meCallback,
            final DeconflictMode deconflictMode) {

        // Mode and request key must be stored before createButtonPanel and the service calls below
        // read them.
        this.meCallback = meCallback;
        this.requestKey = requestKey;
        this.deconflictMode = deconflictMode;
        this.uiTitle = new UiTitle();

        tabContainer = new TabContainer();
        // Fires on every tab change, including the programmatic selectTab(0) after profiles load,
        // so the first tab is also prepared without a user click. The cast holds because only
        // MetadataConflictSelectionPanel instances are added as tabs.
        tabContainer.addSelectionHandler(new SelectionHandler<Integer>() {
            public void onSelection(SelectionEvent<Integer> event) {
                MetadataConflictSelectionPanel tab =
                        (MetadataConflictSelectionPanel) tabContainer.getWidget(event.getSelectedItem());
                tab.searchResultToDeconflict();
            }
        });
        tabContainer.addStyleName(STYLE_TABCONTAINER);
        final VerticalContainer frame = new VerticalContainer();
        frame.addStyleName(STYLE_RESULT_CONTAINER);
        final VerticalContainer messageContainer = new VerticalContainer();
        messageContainer.add(getHeaderMessage());
        messageContainer.addStyleName(STYLE_WIDGET);
        frame.add(messageContainer);
        // Registered for height offsetting; the search-result panel added just below is not.
        offsettingWidgets.add(messageContainer);

        originalMetadataDisclosurePanel = new RoundedDisclosureContainer("Original Metadata");
        originalMetadataDisclosurePanel.addStyleName(STYLE_WIDGET);
        frame.add(originalMetadataDisclosurePanel);
        offsettingWidgets.add(originalMetadataDisclosurePanel);

        searchResultDisclosurePanel = new RoundedDisclosureContainer("Enhancement Search Result");
        searchResultDisclosurePanel.addStyleName(STYLE_WIDGET);
        frame.add(searchResultDisclosurePanel);

        buttonsPanel = createButtonPanel();
        frame.add(buttonsPanel);
        frame.setCellVerticalAlignment(buttonsPanel, VerticalPanel.ALIGN_BOTTOM);
        offsettingWidgets.add(buttonsPanel);

        // Both calls are asynchronous, so the sections are still empty when initWidget runs; their
        // callbacks fill them later.
        getOriginalTitleMetadata();
        initSearchResultDisclosurePanel();
        // Deferred, so it measures after initWidget has attached the frame and the browser has
        // laid it out; a second pass runs when the profile tabs arrive.
        updateSize();
        initWidget(frame);
    }

    /**
     * Gets the header message widget
     * 
     * @return the title label element
     */
    private LabelWidget getHeaderMessage() {
        final LabelWidget label = new LabelWidget(constants.deConflictIntroduction());
        return label;
    }

    /**
     * Initialize the Original Metadata DisclosurePanel
     */
    private void initOriginalMetadataDisclosurePanel() {
        // Called only from a successful title reply, so uiTitle here is the server's title, not
        // the empty placeholder. Each call adds another table to the panel.
        originalMetadataDisclosurePanel.setOpen(true);
        originalMetadataDisclosurePanel.setWidth("100%");
        FlexTableContainer table = new FlexTableContainer();
        table.setWidget(0, 0, new LabelWidget(uiTitle.getTitle()));
        table.setWidget(0, 1, new LabelWidget(uiTitle.getYear()));
        table.setWidget(0, 2, new LabelWidget(uiTitle.getType()));
        table.setWidget(0, 3, new LabelWidget(uiTitle.getActors()));
        table.setWidth("100%");
        originalMetadataDisclosurePanel.add(table);
    }

    /**
     * Initialize the Search Result DisclosurePanel
     */
    private void initSearchResultDisclosurePanel() {
        searchResultDisclosurePanel.setOpen(true);
        searchResultDisclosurePanel.setWidth("100%");

        // On a null reply the tab container is never added to the panel, leaving the section empty
        // with no error shown.
        meManagerService.getProfilesToDeconflict(requestKey, new AsyncCallback<List<UiSubscriptionProfile>>() {
            public void onFailure(Throwable caught) {
                busyIndicator.hide();
                // Failure is reported through the callback as an error message; no tabs are built.
                showMessage(caught.getLocalizedMessage());
            }

            public void onSuccess(List<UiSubscriptionProfile> result) {
                if (result != null) {
                    profilesToDeconflictList.addAll(result);
                    MetadataConflictSelectionPanel tab = null;
                    for (final UiSubscriptionProfile profile : profilesToDeconflictList) {
                        // Each tab gets the profile key plus the shared request key and container,
                        // and is labelled with the profile name.
                        tab =
                                new MetadataConflictSelectionPanel(profile.getKey(), requestKey, tabContainer);
                        tab.setTabName(profile.getName());
                        tab.setHeight("100%");
                        tabContainer.add(tab, profile.getName());
                    }
                    // selecting the first tab, when there is one
                    if (!profilesToDeconflictList.isEmpty()) {
                        // Selecting fires the selection handler above, which prepares the first
                        // profile's results.
                        tabContainer.selectTab(0);
                    }
                    tabContainer.setHeight("100%");
                    searchResultDisclosurePanel.add(tabContainer);
                    // Needed because the tab bar and tab panels now exist and their heights must
                    // be recalculated.
                    updateSize();
                }
            }
        });
    }

    /**
     * Gets the original title metadata data.
     */
    private void getOriginalTitleMetadata() {
        meManagerService.getOriginalTitle(requestKey, new AsyncCallback<UiTitle>() {
            public void onFailure(Throwable caught) {
                busyIndicator.hide();
                showMessage(caught.getLocalizedMessage());
            }

            public void onSuccess(UiTitle result) {
                if (result != null) {
                    // A null reply keeps the empty placeholder title and leaves the
                    // original-metadata panel unpopulated.
                    uiTitle = result;
                    initOriginalMetadataDisclosurePanel();
                }
            }
        });
    }

    /**
     * populate the button panel with available button based on deconfliction
     * mode.
     * 
     * @return the horizontal panel containing the buttons.
     */
    private HorizontalContainer createButtonPanel() {
        final HorizontalContainer buttonContainer = new HorizontalContainer();
        buttonContainer.addStyleName("cms_button_container");
        // A null mode falls through to the full SAVE layout. RULES_PREVIEW gets only continue and
        // cancel; TEMPLATE matches SAVE apart from the save label; any other value yields an empty
        // container.
        if (DeconflictMode.SAVE == deconflictMode || deconflictMode == null) {
            buttonContainer.add(createSaveButton(constants.deConflictConfirmSelectionButton()));
            buttonContainer.add(createSaveWithNoEnhancementButton(constants.deConflictDontEnahanceButton()));
            buttonContainer.add(createPreviewButton(constants.deConflictPreviewEnhancementButton()));
            buttonContainer.add(createCancelSaveButton(constants.deConflictCancelButton()));
        } else if (DeconflictMode.RULES_PREVIEW == deconflictMode) {
            buttonContainer.add(createSaveButton(constants.deConflictContinueButton()));
            buttonContainer.add(createCancelSaveButton(constants.deConflictCancelButton()));
        } else if (DeconflictMode.TEMPLATE == deconflictMode) {
            buttonContainer.add(createSaveButton(constants.deConflictSaveSelectionButton()));
            buttonContainer.add(createSaveWithNoEnhancementButton(constants.deConflictDontEnahanceButton()));
            buttonContainer.add(createPreviewButton(constants.deConflictPreviewEnhancementButton()));
            buttonContainer.add(createCancelSaveButton(constants.deConflictCancelButton()));
        }
        return buttonContainer;
    }

    /**
     * create the save button
     * 
     * @param label
     *            the label of the button
     * @return the built save button
     */
    private ButtonWidget createSaveButton(String label) {
        final ButtonWidget saveButton = new ButtonWidget(label);
        saveButton.removeStyleName("gwt-Button");
        saveButton.addStyleName("ebBtn");
        // The green save styling is chosen by comparing label text, so only the continue label
        // (used in RULES_PREVIEW mode) keeps the plain look.
        if (!label.equals(constants.deConflictContinueButton())) {
            saveButton.addStyleName("ebBtn_color_green");
            saveButton.addStyleName("save_button_icon");
        }
        saveButton.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                meCallback.clearMessage();
                // The actual save waits for the server's conflict check in validateAndSave.
                validateAndSave();
            }
        });
        return saveButton;
    }

    /**
     * create the preview button
     * 
     * @param label
     *            the label of the button
     * @return the built preview button
     */
    private ButtonWidget createPreviewButton(String label) {
        final ButtonWidget previewButton = new ButtonWidget(label);
        previewButton.removeStyleName("gwt-Button");
        previewButton.addStyleName("ebBtn");
        previewButton.addStyleName("preview_button_icon");
        previewButton.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                meCallback.clearMessage();
                validateAndPreview();
            }
        });
        return previewButton;
    }

    /**
     * create the save without enhancement button
     * 
     * @param label
     *            the label to set to the button
     * @return the button with Click handler to do the save without enhancement
     *         operation.
     */
    private ButtonWidget createSaveWithNoEnhancementButton(String label) {
        final ButtonWidget saveWithNoEnhancementButton = new ButtonWidget(label);
        saveWithNoEnhancementButton.removeStyleName("gwt-Button");
        saveWithNoEnhancementButton.addStyleName("ebBtn");
        saveWithNoEnhancementButton.addStyleName("ebBtn_color_green");
        saveWithNoEnhancementButton.addStyleName("save_button_icon");
        saveWithNoEnhancementButton.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                meCallback.clearMessage();
                // The server is told to ignore the cached result before the callback saves.
                ignoreEnhancementAndSave();
            }
        });
        return saveWithNoEnhancementButton;
    }

    /**
     * create the cancel button
     * 
     * @param label
     *            the label of the button
     * @return the built cancel save button
     */
    private ButtonWidget createCancelSaveButton(String label) {
        final ButtonWidget cancelSaveButton = new ButtonWidget(label);
        cancelSaveButton.removeStyleName("gwt-Button");
        cancelSaveButton.addStyleName("ebBtn");
        cancelSaveButton.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                meCallback.clearMessage();
                // Cancel goes straight to the callback with no server call.
                meCallback.cancelSave();
            }
        });
        return cancelSaveButton;
    }

    /**
     * perform the validation on profile selected for enhancement. We make sure
     * that all profiles have been resolved then we call the preview snippet
     * view
     */
    private void validateAndPreview() {
        // The server decides: a false reply means nothing is left to resolve and preview proceeds;
        // a true reply shows the unresolved-profiles error instead.
        meManagerService.requiresConflictResolution(requestKey, new AsyncCallback<Boolean>() {
            public void onFailure(Throwable caught) {
                showMessage(caught.getLocalizedMessage());
            }

            public void onSuccess(Boolean requiresConflictResolved) {
                // The reply is unboxed here, so the flag must be non-null.
                if (!requiresConflictResolved) {
                    meCallback.normalizeAndPreviewTitle();
                } else {
                    showMessage(messages.profilesNotResolveErrorMessage());
                }
            }
        });
    }

    /**
     * performs the validation on the profile selected for save. We make sure
     * that all profiles have been resolved then we trigger the native save
     */
    private void validateAndSave() {
        meManagerService.requiresConflictResolution(requestKey, new AsyncCallback<Boolean>() {
            public void onFailure(Throwable caught) {
                showMessage(caught.getLocalizedMessage());
            }

            public void onSuccess(Boolean conflictResolved) {
                // Despite the parameter name, the reply means the same as in validateAndPreview:
                // false allows the save, true blocks it with the unresolved-profiles error.
                if (!conflictResolved) {
                    meCallback.saveWithEnhancement();
                } else {
                    showMessage(messages.profilesNotResolveErrorMessage());
                }
            }
        });
    }

    /**
     * Perform the save action without enhancement
     */
    private void ignoreEnhancementAndSave() {
        // The status is sent as the enum's string form; saveWithoutEnhancement is only called
        // after the server confirms the update.
        meManagerService.updateCacheResultStatus(requestKey, UiCacheResultStatus.IGNORED.toString(),
                new AsyncCallback<Void>() {
                    public void onFailure(Throwable caught) {
                        showMessage(caught.getLocalizedMessage());
                    }

                    public void onSuccess(Void result) {
                        meCallback.saveWithoutEnhancement();
                    }
                });

    }

    /**
     * Passes the message to the parent callback to be displayed as an error.
     * 
     * @param message
     *            the message to display
     */
    private void showMessage(final String message) {

        // Always flagged as an error (second argument true), including server failure texts.
        meCallback.showMessage(message, true);

    }

    /**
     * update the size of the ui widget
     */
    public void updateSize() {
        // Every call queues a separate deferred pass, so rapid resizes each recompute; the final
        // pass reflects the last layout.
        Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {

            public void execute() {
                // Height available to each profile panel. Example: client height 900 gives 620;
                // offsetting widgets measuring 40, 60 and 50 subtract 44, 64 and 54, leaving 458;
                // a 30px disclosure header leaves 428; a 25px tab bar yields 403 for each panel.
                int height = Window.getClientHeight() - 280;

                for (final Widget w : offsettingWidgets) {
                    // Ideally we would not have a hard coded offset of 4
                    height = height - (w.getOffsetHeight() + 4);
                }
                if (searchResultDisclosurePanel != null
                        && searchResultDisclosurePanel != null) {

                    height -= searchResultDisclosurePanel.getHeader().getOffsetHeight();
                }
                // The tab bar sits above the deck, so panel bodies get what remains after it.
                final int widgetHeight = height - tabContainer.getTabBar().getOffsetHeight();

                // Walks the deck panel, not the tab list, so every loaded profile panel is sized,
                // including hidden ones; before the profiles arrive the deck is empty and nothing
                // is set.
                for (int i = 0; i < tabContainer.getDeckPanel().getWidgetCount(); i++) {
                    final MetadataConflictSelectionPanel searchResultPanel =
                            (MetadataConflictSelectionPanel) tabContainer.getDeckPanel().getWidget(i);
                    searchResultPanel.setHeight(widgetHeight);
                }
            }
        });
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        // Resize handling is tied to attachment, so a detached widget does no layout work.
        windowRegistration = Window.addResizeHandler(new ResizeHandler() {
            public void onResize(ResizeEvent event) {
                updateSize();
            }
        });
    }

    @Override
    protected void onUnload() {
        // Removing the handler here stops a re-attached widget from registering a second one
        // alongside the old.
        if (windowRegistration != null) {
            windowRegistration.removeHandler();
        }
        windowRegistration = null;
        super.onUnload();
    }
}
