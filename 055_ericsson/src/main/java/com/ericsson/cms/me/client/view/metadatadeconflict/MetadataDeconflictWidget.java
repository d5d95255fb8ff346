/*
 * Builds a screen that shows a title's original metadata, one tab per subscription profile that
 * still needs deconflicting, and a row of action buttons chosen by the deconflict mode. The
 * constructor lays out the frame and starts two RPCs keyed by requestKey. getOriginalTitle fills
 * the metadata table and getProfilesToDeconflict builds the tabs. Save and preview buttons first
 * ask the server whether conflicts remain, then hand control to MetadataDeconflictCallback, which
 * also receives every error message. Panel heights are recomputed in a deferred command at
 * construction, after the tabs load and on each window resize while attached; onLoad registers the
 * resize handler and onUnload removes it.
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

public class MetadataDeconflictWidget extends Composite {

	/**
	 * Receives every user action outcome (save, preview, cancel) and every message; set once in
	 * the constructor.
	 */
	MetadataDeconflictCallback meCallback;	
	private UiTitle uiTitle;
	private TabContainer tabContainer;
	private RoundedDisclosureContainer originalMetadataDisclosurePanel;
	private RoundedDisclosureContainer searchResultDisclosurePanel;
	private HorizontalContainer buttonsPanel;
	/**
	 * Profiles returned by the server are appended here and never cleared; the tab-building loop
	 * walks the whole list.
	 */
	private List<UiSubscriptionProfile> profilesToDeconflictList = new ArrayList<UiSubscriptionProfile>();
	private BusyIndicator busyIndicator = new BusyIndicator();


	private static final String STYLE_TABCONTAINER = "me-tabContainer";
	private static final String STYLE_RESULT_CONTAINER = "me-SearchResult-Container-background ";
	private static final String STYLE_NAME = "me-DeconflictPanel";
	private static final String STYLE_BUTTON_PANEL = "me-SearchResult-Container-buttonPanel";
	private static final String STYLE_WIDGET = "me-Deconflict-Widget";
	private static final String STYLE_DECONFLICT_OUTER = "me-DeconflictPanel-outerContainer";
	private static final String STYLE_DECONFLICT_MAIN = "me-DeconflictPanel-mainContainer";
	/**
	 * Selects which buttons createButtonPanel adds; null is treated like SAVE.
	 */
	private DeconflictMode deconflictMode;
	/**
	 * Key sent with every RPC this widget makes, tying all server calls to one deconflict request.
	 */
	private String requestKey;
	
	private IMEManagerServiceAsync meManagerService = (IMEManagerServiceAsync) GWT.create(IMEManagerService.class);
	private MEConstants constants = (MEConstants) GWT.create(MEConstants.class);
	private MEComponentMessages messages = (MEComponentMessages) GWT.create(MEComponentMessages.class);
	
	/**
	 * Widgets whose rendered heights updateSize subtracts from the window height; the search
	 * result panel is not listed, only its header is subtracted.
	 */
	private Collection<Widget> offsettingWidgets = new ArrayList<Widget>();
	/**
	 * Non-null only while the widget is attached, between onLoad and onUnload.
	 */
	HandlerRegistration windowRegistration;
	
	public MetadataDeconflictWidget(String requestKey, MetadataDeconflictCallback meCallback, DeconflictMode deconflictMode) {
		this.meCallback = meCallback;
		this.requestKey=requestKey;
		this.deconflictMode = deconflictMode;
		uiTitle = new UiTitle();
		tabContainer = new TabContainer();
		// Every widget added to tabContainer must be a MetadataDeconflictSearchResultPanel, or
		// this cast fails. Any selection, including the programmatic selectTab(0), makes that tab
		// run searchResultToDeconflict.
		tabContainer.addSelectionHandler(new SelectionHandler<Integer>() {
			
			@Override
			public void onSelection(SelectionEvent<Integer> event) {
				MetadataDeconflictSearchResultPanel tab = (MetadataDeconflictSearchResultPanel) tabContainer.getWidget(event.getSelectedItem());
				tab.searchResultToDeconflict();
			}
		});
		tabContainer.addStyleName(STYLE_TABCONTAINER);
		
		VerticalContainer frame = new VerticalContainer();
		frame.addStyleName(STYLE_RESULT_CONTAINER);
		
		VerticalContainer messageContainer = new VerticalContainer();
		
		messageContainer.add(getHeaderMessage());
		messageContainer.addStyleName(STYLE_WIDGET);
		frame.add(messageContainer);
		
		// Listed so updateSize subtracts its height from the space left for the tabs.
		offsettingWidgets.add(messageContainer);
				
		originalMetadataDisclosurePanel = new RoundedDisclosureContainer("Original Metadata");
		originalMetadataDisclosurePanel.addStyleName(STYLE_WIDGET);
		frame.add(originalMetadataDisclosurePanel);
		offsettingWidgets.add(originalMetadataDisclosurePanel);
		
		searchResultDisclosurePanel = new RoundedDisclosureContainer("Enhancement Search Result");
		searchResultDisclosurePanel.addStyleName(STYLE_WIDGET);
		frame.add(searchResultDisclosurePanel);
	 
		// Must run after deconflictMode is assigned, because the button set depends on it.
		buttonsPanel = createButtonPanel();
		frame.add(buttonsPanel);
		frame.setCellVerticalAlignment(buttonsPanel, VerticalPanel.ALIGN_BOTTOM);
		offsettingWidgets.add(buttonsPanel);
		
		// Both RPCs run concurrently and may finish in either order; each callback fills only its
		// own panel, so they do not depend on each other.
		getOriginalTitleMetadata();
		initSearchResultDisclosurePanel();
		
		// The sizing runs deferred, after the current event finishes, so offset heights are read
		// once the frame has been laid out.
		updateSize();
		initWidget(frame);
		
		
	}
	
	
	
	private LabelWidget getHeaderMessage() {

		LabelWidget label = new LabelWidget(messages.metadataDeconflictHeaderMessage());
		return label;
	}

	private void buildDeconflictView(){
		getOriginalTitleMetadata();

	}



	/**
	 * Called only after getOriginalTitle succeeds with a non-null title. It adds a one-row table
	 * with the title, year, type and actors in columns 0 to 3.
	 */
	private void initOriginalMetadataDisclosurePanel(){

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
	 * Opens the panel and requests the profiles. On success it adds one tab per profile, labelled
	 * with the profile name, then resizes again because the tab bar now has height. A null result
	 * leaves the panel empty and shows no message.
	 */
	private void initSearchResultDisclosurePanel(){

		searchResultDisclosurePanel.setOpen(true);
		searchResultDisclosurePanel.setWidth("100%");

		meManagerService.getProfilesToDeconflict(requestKey, new AsyncCallback<List<UiSubscriptionProfile>>(){

			@Override
			public void onFailure(Throwable caught) {
				busyIndicator.hide();
				showMessage(caught.getLocalizedMessage());
			}

			@Override
			public void onSuccess(List<UiSubscriptionProfile> result) {
				if (result != null) {
					profilesToDeconflictList.addAll(result);
					MetadataDeconflictSearchResultPanel tab = null;
					for (UiSubscriptionProfile profile : profilesToDeconflictList) {
						tab =  new MetadataDeconflictSearchResultPanel(profile.getKey(), requestKey, tabContainer);						
						tab.setTabName(profile.getName());
						tab.setHeight("100%");
						tabContainer.add(tab, profile.getName());
					}
									
					// Selecting index 0 is only valid when at least one tab exists, so an empty
					// profile list leaves nothing selected.
					if (!profilesToDeconflictList.isEmpty()) {
						tabContainer.selectTab(0);
					}
					tabContainer.setHeight("100%");
					// The tab container is attached to the disclosure panel only after its tabs
					// are built.
					searchResultDisclosurePanel.add(tabContainer);
					updateSize();

				}
			}

		});
	}

	/**
	 * A null result keeps the empty UiTitle created in the constructor and leaves the metadata
	 * panel without a table.
	 */
	private void getOriginalTitleMetadata(){

		meManagerService.getOriginalTitle(requestKey, new AsyncCallback<UiTitle>(){

			@Override
			public void onFailure(Throwable caught) {
				busyIndicator.hide();
				showMessage(caught.getLocalizedMessage());
			}

			@Override
			public void onSuccess(UiTitle result) {
				if (result != null) {
					uiTitle = result;
					initOriginalMetadataDisclosurePanel();
				}
			}

		});
	}


	/**
	 * SAVE or null gives four buttons: confirm, preview, don't enhance and cancel save.
	 * RULES_PREVIEW gives only continue and cancel. TEMPLATE gives save selection, preview, don't
	 * enhance and cancel. Any other mode returns an empty panel.
	 */
	private HorizontalContainer createButtonPanel(){

		HorizontalContainer buttonContainer = new HorizontalContainer();	

		buttonContainer.addStyleName(STYLE_BUTTON_PANEL);
		if(DeconflictMode.SAVE == deconflictMode || null == deconflictMode){
			buttonContainer.add(createSaveButton(constants.deConflictConfirmSelectionButton()));
			buttonContainer.add(createPreviewButton(constants.deConflictPreviewEnhancementButton()));	
			buttonContainer.add(createSaveWithNoEnhancementButton(constants.deConflictDontEnahanceButton()));
			buttonContainer.add(createCancelSaveButton(constants.deConflictCancelSaveButton()));

		}else if (DeconflictMode.RULES_PREVIEW == deconflictMode){
			buttonContainer.add(createSaveButton(constants.deConflictContinueButton()));
			buttonContainer.add(createCancelSaveButton(constants.deConflictCancelButton()));
		}else if(DeconflictMode.TEMPLATE == deconflictMode){
			buttonContainer.add(createSaveButton(constants.deConflictSaveSelectionButton()));
			buttonContainer.add(createPreviewButton(constants.deConflictPreviewEnhancementButton()));		 
			buttonContainer.add(createSaveWithNoEnhancementButton(constants.deConflictDontEnahanceButton()));
			buttonContainer.add(createCancelSaveButton(constants.deConflictCancelButton()));
		}

		return buttonContainer;

	}
	
	/**
	 * Used for the confirm, continue and save-selection labels alike. Each click clears the old
	 * message before validation starts.
	 */
	private ButtonWidget createSaveButton(String label) {
		ButtonWidget saveButton = new ButtonWidget(label);		
		saveButton.addStyleDependentName("commit-button");
		saveButton.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {			
				meCallback.clearMessage();
				validateAndSave();
			}
		});
		
		return saveButton;
	}
	
	
	private ButtonWidget createPreviewButton(String label) {
		ButtonWidget previewButton = new ButtonWidget(label);		
		previewButton.addStyleDependentName("action-button");
		previewButton.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				meCallback.clearMessage();
				validateAndPreview();				
			}
		});
		return previewButton;
	}
	
	private ButtonWidget createSaveWithNoEnhancementButton(String label) {
		ButtonWidget saveWithNoEnhancementButton = new ButtonWidget(label);		
		saveWithNoEnhancementButton.addStyleDependentName("commit-button");
		saveWithNoEnhancementButton.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				meCallback.clearMessage();
				ignoreEnhancementAndSave();
				
			}
		});
		return saveWithNoEnhancementButton;
	}
	
	/**
	 * Cancel goes straight to the callback, with no server call.
	 */
	private ButtonWidget createCancelSaveButton(String label) {
		ButtonWidget cancelSaveButton = new ButtonWidget(label);		
		cancelSaveButton.addStyleDependentName("dataloss-button");
		cancelSaveButton.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				meCallback.clearMessage();
				meCallback.cancelSave();
				
			}
		});
		return cancelSaveButton;
	}
	
	/**
	 * The server reports whether conflict resolution is still required. False lets the callback
	 * preview the normalized title; true shows the not-resolved message. A failed call only shows
	 * its message.
	 */
	private void validateAndPreview() {

		meManagerService.requiresConflictResolution(requestKey, new AsyncCallback<Boolean>() {

			@Override
			public void onFailure(Throwable caught) {
				showMessage(caught.getLocalizedMessage());
			}

			@Override
			public void onSuccess(Boolean requiresConflictResolved) {

				if(!requiresConflictResolved){
					meCallback.normalizeAndPreviewTitle();
				}else{
					showMessage(messages.profilesNotResolveErrorMessage());
				}
			}
		});
	}	

	/**
	 * Same server check as preview. The parameter holds the requiresConflictResolution answer, so
	 * false means nothing is left to resolve and the save with enhancement proceeds.
	 */
	private void validateAndSave() {

		meManagerService.requiresConflictResolution(requestKey, new AsyncCallback<Boolean>() {

			@Override
			public void onFailure(Throwable caught) {
				showMessage(caught.getLocalizedMessage());
			}

			@Override
			public void onSuccess(Boolean conflictResolved) {

				if(!conflictResolved){
					meCallback.saveWithEnhancement();
				} else {
					showMessage(messages.profilesNotResolveErrorMessage());
				}
			}
		});
	}

	
	/**
	 * Marks the cached result IGNORED on the server first. The callback saves without enhancement
	 * only after that update succeeds; on failure only the error is shown and nothing is saved.
	 */
	private void ignoreEnhancementAndSave() {
		meManagerService.updateCacheResultStatus(requestKey, UiCacheResultStatus.IGNORED.toString(), new AsyncCallback<Void>() {

			@Override
			public void onFailure(Throwable caught) {
				showMessage(caught.getLocalizedMessage());
			}

			@Override
			public void onSuccess(Void result) {
				meCallback.saveWithoutEnhancement();
			}
			
		});
	}
	

	/**
	 * All errors from this widget reach the user through the callback, always with the flag set to
	 * true.
	 */
	private void showMessage(String message) {
		meCallback.showMessage(message, true);
	}

	
	/**
	 * Example: with a 900 px window, 900 - 280 = 620. If the offsetting widgets are 40, 100 and 50
	 * px, each costs its height plus 4, leaving 620 - 44 - 104 - 54 = 418. A 30 px disclosure
	 * header leaves 388, and a 25 px tab bar gives each tab 363 px.
	 */
	public void updateSize() {

		// Deferred so the offset heights of the surrounding panels are known
		Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
			
			@Override
			public void execute() {
				int height = Window.getClientHeight() - 280;

				for (Widget w : offsettingWidgets) {
					height -= w.getOffsetHeight() + 4;
				}

				if (searchResultDisclosurePanel != null && searchResultDisclosurePanel!= null) {
					height -= searchResultDisclosurePanel.getHeader().getOffsetHeight();
				}
				
				int widgetHeight = height - tabContainer.getTabBar().getOffsetHeight();
				// Every deck child is cast to a search result panel. Before the profiles arrive
				// the deck is empty and this loop does nothing.
				for (int i = 0; i < tabContainer.getDeckPanel().getWidgetCount(); i++) {
					MetadataDeconflictSearchResultPanel searchResultPanel = (MetadataDeconflictSearchResultPanel) tabContainer
							.getDeckPanel().getWidget(i);
					searchResultPanel.setHeight(widgetHeight);
				}
			}
		});
	}
	

	@Override
	protected void onLoad() {
		super.onLoad();

		// Registered on every attach and kept so onUnload can remove it; otherwise resizes would
		// keep calling updateSize on a detached widget.
		windowRegistration = Window.addResizeHandler(new ResizeHandler() {

			@Override
			public void onResize(ResizeEvent event) {
				updateSize();
			}
		});

	}

	@Override
	protected void onUnload() {
		// The handler is removed before super.onUnload, and the field is cleared so a later attach
		// registers a fresh one.
		if (windowRegistration != null) {
			windowRegistration.removeHandler();
		}
		windowRegistration = null;
		super.onUnload();
	}
	
	
}
