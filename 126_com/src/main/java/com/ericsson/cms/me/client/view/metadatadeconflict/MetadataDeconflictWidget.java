/*
 * Builds the screen where a user resolves metadata conflicts for one request key before a title is
 * saved. The constructor lays out a four-row grid and sizes it to the browser window minus the
 * frame space reported by the callback. The rows hold a header message, the original metadata,
 * per-profile search results and buttons. It then starts two independent service calls. One call
 * fills the original-metadata panel with the title's fields; the other creates one tab per profile
 * and selects the first, and every tab selection asks that tab to reload its results. The buttons
 * hand control back through MetadataDeconflictCallback: save and preview first ask the server
 * whether conflicts remain, the no-enhancement save first marks results IGNORED, and cancel
 * delegates directly.
 */
package com.ericsson.cms.me.client.view.metadatadeconflict;

import com.ericsson.cms.me.client.i18n.MEComponentMessages;
import com.ericsson.cms.me.client.i18n.MEConstants;
import com.ericsson.cms.me.client.model.UiCacheResultStatus;
import com.ericsson.cms.me.client.model.UiSubscriptionProfile;
import com.ericsson.cms.me.client.model.UiTitle;
import com.ericsson.cms.me.client.rpc.IMEManagerService;
import com.ericsson.cms.me.client.rpc.IMEManagerServiceAsync;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.container.FlexTableContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.GridContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.RoundedDisclosureContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.TabContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Title Metadata Deconflict composite view class.
 */
public class MetadataDeconflictWidget extends Composite {

    /**
     * The host passed in at construction; it supplies the frame sizes and receives every save,
     * preview and cancel outcome.
     */
    MetadataDeconflictCallback meCallback;

   /**
    * Starts as an empty placeholder and is replaced by the server's title when getOriginalTitle
    * succeeds.
    */
   private UiTitle uiTitle;

    private GridContainer rootPanel;
    /**
     * The composite's own widget; rootPanel is placed into it only at the end of the constructor.
     */
    private final SimpleContainer container;

    private TabContainer tabContainer;

    private RoundedDisclosureContainer originalMetadataDisclosurePanel;
    private RoundedDisclosureContainer searchResultDisclosurePanel;

    /**
     * Filled by the single getProfilesToDeconflict call made from the constructor; entries are
     * only appended.
     */
    private List<UiSubscriptionProfile> profilesToDeconflictList = new ArrayList<UiSubscriptionProfile>();

    private BusyIndicator busyIndicator = new BusyIndicator();

    private static final String STYLE_TABCONTAINER = "me-tabContainer";
    private static final String STYLE_RESULT_CONTAINER = "me-SearchResult-Container-background ";
    private String requestKey;
    private HorizontalContainer buttonsPanel;
    /**
     * Window-derived size before the button panel's height is subtracted, kept so onLoad can size
     * the grid again.
     */
    private int rootWidth;
    private int rootHeight;

    private IMEManagerServiceAsync meManagerService = (IMEManagerServiceAsync) GWT.create(IMEManagerService.class);
    private MEConstants constants = (MEConstants) GWT.create(MEConstants.class);
    private MEComponentMessages messages = (MEComponentMessages) GWT.create(MEComponentMessages.class);

    /**
     * Metadata deconflict widget constructor.
     * @param requestKey - String
     * @param meCallback - MetadataDeconflictCallback
     */
    public MetadataDeconflictWidget(final String requestKey, MetadataDeconflictCallback meCallback) {
        this.meCallback = meCallback;
        this.requestKey = requestKey;
        // Four rows and one column: header message, original metadata, search results and buttons,
        // set in that order below.
        rootPanel = new GridContainer(4, 1);
        rootPanel.setStyleName(STYLE_RESULT_CONTAINER);
        container = new SimpleContainer();

        initWidget(container);

        uiTitle = new UiTitle();

         tabContainer = new TabContainer();

        // Each selection, including the programmatic selectTab(0), reloads the chosen tab's
        // results from the server, so switching tabs shows fresh data; every widget in
        // tabContainer must be a MetadataDeconflictSearchResultPanel for the cast to hold.
        tabContainer.addSelectionHandler(new SelectionHandler<Integer>() {

            public void onSelection(SelectionEvent<Integer> event) {
                MetadataDeconflictSearchResultPanel tab = (MetadataDeconflictSearchResultPanel) tabContainer
                        .getWidget(event.getSelectedItem());
                tab.searchResultToDeconflict();
            }
        });
        tabContainer.addStyleName(STYLE_TABCONTAINER);

        VerticalContainer msgPanel = new VerticalContainer();
        msgPanel.add(getHeaderMessage());
        rootPanel.setWidget(0, 0, msgPanel);

        originalMetadataDisclosurePanel = new RoundedDisclosureContainer("Original Metadata");
        rootPanel.setWidget(1, 0, originalMetadataDisclosurePanel);

        searchResultDisclosurePanel = new RoundedDisclosureContainer("Enhancement Search Result");
        rootPanel.setWidget(2, 0, searchResultDisclosurePanel);

        buttonsPanel = createButtonPanel();

        rootPanel.setWidget(3, 0, buttonsPanel);

        int width;
        // Example: a 1280 px wide window with 200 px reserved by the frame gives 1280 - 200 - 5 =
        // 1075 px; the height is derived the same way with a 30 px margin.
        width = Window.getClientWidth() - meCallback.getFrameRestrictedWidth() - 5;

        int height;
        height = Window.getClientHeight() - meCallback.getFrameRestrictedHeight() - 30;
        rootWidth = width;
        rootHeight = height;

        // The widget is not attached yet, so the button panel's offset height is normally 0 here
        // and its real height is subtracted later in onLoad.
        height -= buttonsPanel.getOffsetHeight();

        rootPanel.setPixelSize(width, height);

        // Starts both service calls; their responses fill separate panels, so they may arrive in
        // either order.
        buildDeconflictView();

        container.setWidget(rootPanel);

    }

    /**
     * Once attached, the button panel has its real height, so the root panel is sized again.
     */
    @Override
    protected void onLoad() {
        super.onLoad();
        // Example: with rootHeight 670 and a 40 px button panel, the grid becomes 630 px high.
        rootPanel.setPixelSize(rootWidth, rootHeight - buttonsPanel.getOffsetHeight());
    }

    /**
     * Get Header message.
     */
    private LabelWidget getHeaderMessage() {
        LabelWidget label = new LabelWidget(messages.metadataDeconflictHeaderMessage());
        return label;
    }

    /**
     * Build the deconflict view.
     */
    private void buildDeconflictView() {
        getOriginalTitleMetadata();
        initSearchResultDisclosurePanel();
    }

    /**
     * Runs only after getOriginalTitle returns a non-null title, so uiTitle holds server data;
     * title, year, type and actors fill a single row.
     */
    private void initOriginalMetadataDisclosurePanel() {

        originalMetadataDisclosurePanel.setOpen(true);
        originalMetadataDisclosurePanel.setWidth("100%");

        FlexTableContainer table;
        table = new FlexTableContainer();

        table.setWidget(0, 0, new LabelWidget(uiTitle.getTitle()));
        table.setWidget(0, 1, new LabelWidget(uiTitle.getYear()));
        table.setWidget(0, 2, new LabelWidget(uiTitle.getType()));
        table.setWidget(0, 3, new LabelWidget(uiTitle.getActors()));
        table.setWidth("100%");
        originalMetadataDisclosurePanel.add(table);
    }

    private void initSearchResultDisclosurePanel() {

        searchResultDisclosurePanel.setOpen(true);
        searchResultDisclosurePanel.setWidth("100%");

        // Called once per widget; a null response adds no tabs and leaves the tab container out of
        // the panel.
        meManagerService.getProfilesToDeconflict(requestKey, new AsyncCallback<List<UiSubscriptionProfile>>() {

            public void onFailure(Throwable caught) {
                busyIndicator.hide();
                Window.alert(caught.getLocalizedMessage());

            }

            public void onSuccess(List<UiSubscriptionProfile> result) {
                if (result != null) {
                    profilesToDeconflictList.addAll(result);
                    MetadataDeconflictSearchResultPanel tab = null;
                    for (UiSubscriptionProfile profile : profilesToDeconflictList) {
                        // Each tab receives the profile key for its own service calls, and the
                        // profile name serves both as tab text and as its stored tab name.
                        tab = new MetadataDeconflictSearchResultPanel(profile.getKey(), requestKey, tabContainer);
                        tab.setTabName(profile.getName());
                        tabContainer.add(tab, profile.getName());
                    }
                    // Selecting tab 0 fires the selection handler, which loads that tab's results.
                    // An empty result list adds no tabs, so no tab is selected.
                    if (!profilesToDeconflictList.isEmpty()) {
                        tabContainer.selectTab(0);
                    }
                    searchResultDisclosurePanel.add(tabContainer);
                }

            }
        });

    }

    /**
     * Retrieve the original title metadata.
     */
    private void getOriginalTitleMetadata() {

        meManagerService.getOriginalTitle(requestKey, new AsyncCallback<UiTitle>() {

            public void onFailure(Throwable caught) {
                busyIndicator.hide();
                Window.alert(caught.getLocalizedMessage());

            }

            public void onSuccess(UiTitle result) {
                // A null title leaves the original-metadata panel empty.
                if (result != null) {
                    uiTitle = result;
                    initOriginalMetadataDisclosurePanel();
                }
            }

        });
    }

    /**
     * Create button panel.
     */
    private HorizontalContainer createButtonPanel() {

        ButtonWidget saveButton;
        saveButton = new ButtonWidget(constants.confirmSelectionButton());
        saveButton.addStyleDependentName("commit-button");
        saveButton.addClickHandler(new ClickHandler() {

            public void onClick(ClickEvent event) {
                validateAndSave();
            }
        });

        ButtonWidget previewButton;
        previewButton = new ButtonWidget(constants.previewEnhancementButton());
        previewButton.addStyleDependentName("action-button");
        previewButton.addClickHandler(new ClickHandler() {

            public void onClick(ClickEvent event) {
                validateAndPreview();
            }
        });

        ButtonWidget saveWithNoEnhancementButton;
        saveWithNoEnhancementButton = new ButtonWidget(constants.dontEnahanceButton());
        saveWithNoEnhancementButton.addStyleDependentName("commit-button");
        saveWithNoEnhancementButton.addClickHandler(new ClickHandler() {

            public void onClick(ClickEvent event) {
                ignoreEnhancementAndSave();
            }
        });

        ButtonWidget cancelSaveButton;
        cancelSaveButton = new ButtonWidget(constants.cancelSaveButton());
        cancelSaveButton.addStyleDependentName("dataloss-button");
        cancelSaveButton.addClickHandler(new ClickHandler() {

            public void onClick(ClickEvent event) {
                // Cancel needs no server call and goes straight to the host.
                meCallback.cancelSave();
            }
        });

        HorizontalContainer buttonContainer;
        buttonContainer = new HorizontalContainer();
        buttonContainer.addStyleName("ButtonPanel");
        buttonContainer.add(saveButton);
        buttonContainer.add(previewButton);
        buttonContainer.add(saveWithNoEnhancementButton);
        buttonContainer.add(cancelSaveButton);

        return buttonContainer;

    }

    private void validateAndPreview() {
        // The server answers true while conflicts still need resolving; only a false answer lets
        // the preview run, otherwise an error message is shown and nothing is previewed.
        meManagerService.requiresConflictResolution(requestKey,  new AsyncCallback<Boolean>() {

            public void onFailure(Throwable caught) {
                Window.alert(caught.getLocalizedMessage());
            }

            public void onSuccess(Boolean requiresConflictResolved) {
                if (!requiresConflictResolved) {
                    meCallback.normalizeAndPreviewTitle();
                } else {
                    Window.alert(messages.profilesNotResolveErrorMessage());
                }
            }
        });
    }

    private void validateAndSave() {
        // Same check as preview; the parameter holds the requiresConflictResolution answer, so
        // false leads to the enhanced save.
        meManagerService.requiresConflictResolution(requestKey,  new AsyncCallback<Boolean>() {

            public void onFailure(Throwable caught) {
                Window.alert(caught.getLocalizedMessage());
            }

            public void onSuccess(Boolean conflictResolved) {
                if (!conflictResolved) {
                    meCallback.saveWithEnhancement();
                } else {
                    Window.alert(messages.profilesNotResolveErrorMessage());
                }
            }
        });
    }

    private void ignoreEnhancementAndSave() {
        // Marks the request's results IGNORED without a profile or result id; the title is saved
        // only after the server confirms, and on failure nothing is saved.
        meManagerService.updateCacheResultStatus(requestKey, UiCacheResultStatus.IGNORED.toString(),
                new AsyncCallback<Void>() {

                    public void onFailure(Throwable caught) {
                        Window.alert(caught.getLocalizedMessage());
                    }

                    public void onSuccess(Void results) {
                        meCallback.saveWithoutEnhancement();
                    }
                });
    }

}
