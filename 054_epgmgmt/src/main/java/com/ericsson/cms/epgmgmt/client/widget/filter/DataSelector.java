/*
 * A compact selector widget: a drop-down caption and a reset button that open and clear a
 * PopupComplexDataSelector. The popup holds the real selection. This widget mirrors its ids in
 * selectedItems when the popup closes or selectAll runs, and redraws the caption whenever the
 * popup reports a change. Subclasses supply the popup through createPopupSelector and the data
 * through loadData and buildFilterData.
 */
package com.ericsson.cms.epgmgmt.client.widget.filter;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentMessagesWrapper;
import com.ericsson.cms.epgmgmt.client.model.UIFilterEntity;
import com.ericsson.cms.epgmgmt.client.rpc.EPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.utils.CollectionUtils;
import com.ericsson.cms.epgmgmt.client.widget.ButtonFactory;
import com.ericsson.cms.epgmgmt.client.widget.ErrorState;
import com.ericsson.cms.epgmgmt.client.widget.basic.DropDownButton;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;

import java.util.ArrayList;
import java.util.List;

public class DataSelector extends Composite implements ErrorState {
	protected final IEPGDispatchServiceAsync rpc = EPGDispatchServiceAsync.getInstance();

	protected final EPGComponentMessagesWrapper constantMsg = new EPGComponentMessagesWrapper();
	protected PopupComplexDataSelector popupDataSelector;
	private DropDownButton captionWidget;
	private ImageWidget resetButton;
	/**
	 * Zero, the default, means no limit is pushed to the popup. Only positive values are applied,
	 * and only when the caption is clicked.
	 */
	private int maximumSelectionSize;
	private List<SelectionChangedListener> selectionChangedListeners = new ArrayList<SelectionChangedListener>();
	/**
	 * The user selected items id
	 */
	private List<String> selectedItems = new ArrayList<String>();

	/**
	 * The tip of the reset button (the station filter's tip when none is given).
	 */
	private final String tipInfo;

	public DataSelector() {
		this(null);
	}

	public DataSelector(String tipInfo) {
		this.tipInfo = tipInfo;
		// init runs inside the constructor, so a subclass override of createPopupSelector runs
		// before that subclass's own field initializers.
		init();
	}

	protected void loadData() {

	}

	/**
	 * The ids are copied into the current list; a null or empty argument leaves it cleared.
	 * Neither the popup nor the caption is updated here.
	 */
	public void setSelectedItem(List<String> ids) {
		this.selectedItems.clear();

		if (CollectionUtils.isEmpty(ids)) {
			return;
		}

		for (String id : ids) {
			this.selectedItems.add(id);
		}
	}

	public List<String> getSelectedItem() {
		// The live list is returned, not a copy.
		return this.selectedItems;
	}

	public void setMaximumSelectionSize(int size) {
		maximumSelectionSize = size;
	}

	public void addSelectionChangedListener(SelectionChangedListener selectionChangedListener) {
		selectionChangedListeners.add(selectionChangedListener);
	}

	private void init() {
		// buildContentPanel creates captionWidget and resetButton, so it must run before the
		// handlers below touch them.
		initWidget(buildContentPanel());

		this.popupDataSelector = createPopupSelector();

		bindSelectionChangedHandler();

		this.captionWidget.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				
				if (maximumSelectionSize > 0) {
					popupDataSelector.setMaximumSelectionSize(maximumSelectionSize);
				}				
				// onShow runs before center, so the popup is prepared before it appears.
				popupDataSelector.onShow();
				popupDataSelector.center();

			}
		});

		
		popupDataSelector.addCloseHandler(new CloseHandler<PopupPanel>() {
			@Override
			public void onClose(CloseEvent<PopupPanel> event) {
				
				popupDataSelector.resetAllSearch();

				// On an auto-close, cancelSelection runs before the ids are read back, so the
				// copied ids reflect the popup after cancelling.
				if(event.isAutoClosed()) {
					popupDataSelector.cancelSelection();
				}
				selectedItems = popupDataSelector.getSelectedItemsId();
			}
		});

	}

    protected void buildFilterData(final List<UIFilterEntity> dataFromDb , List<UIFilterEntity> selectedFilterEntityList) {
		
		popupDataSelector.buildData(dataFromDb , selectedFilterEntityList);
		updateCaptionInfo();
	}

	protected PopupComplexDataSelector createPopupSelector() {
		return new PopupComplexDataSelector(null, this.selectedItems, null, null);
	}

	/**
	 * This is the reset button's action. It clears the local ids and the popup's selection, then
	 * hides the reset button through updateCaptionInfo.
	 */
	protected void resetSelected() {
		this.selectedItems.clear();
		popupDataSelector.resetSelected();
		updateCaptionInfo();
	}

	private void updateCaptionInfo() {
		// The reset button is visible only while the popup holds selected values. The caption text
		// also comes from the popup, not from selectedItems.
		showResetButton(CollectionUtils.isNotEmpty(popupDataSelector.getSelectedValue()));
		
		captionWidget.save(popupDataSelector.buildSelectedInfoStr());

	}

	private void bindSelectionChangedHandler() {
		popupDataSelector.addSelectionChangedNotification(new SelectionChangedListener() {
			@Override
			public void onChanged(List<String> changedSet) {
				updateCaptionInfo();
				// Outside listeners are told after the caption is updated, in the order they were
				// added.
				for (SelectionChangedListener listener : selectionChangedListeners) {
					listener.onChanged(changedSet);
				}
			}

		});
	}

	private VerticalPanel buildContentPanel() {
		captionWidget = new DropDownButton(true);
		captionWidget.addCaptionStyleName("epg-stationfilter-caption");
		resetButton = ButtonFactory.createRestSmallImageButton(tipInfo != null ? tipInfo : this.constantMsg.stationFilterSwitchHelpTip(),
				new ClickHandler() {
					@Override
					public void onClick(ClickEvent event) {
						resetSelected();
					}
				});

		HorizontalPanel firstRow = new HorizontalPanel();
		firstRow.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		firstRow.add(captionWidget);
		SimplePanel resetButtonWrapper = new SimplePanel();

		resetButtonWrapper.add(resetButton);
		resetButtonWrapper.addStyleName("epg-stationfilter-resetbutton-panel");
		firstRow.add(resetButtonWrapper);

		// selectedItems is still the empty list from its initializer here, so this sets the reset
		// button's starting visibility from an empty selection.
		showResetButton(CollectionUtils.isNotEmpty(selectedItems));

		VerticalPanel contentPanel = new VerticalPanel();
		contentPanel.add(firstRow);

		return contentPanel;
	}

	protected void showResetButton(boolean enable) {
		resetButton.setVisible(enable);
	}

	public String getSelectedItemIdStr() {
		// The id string is built from the popup's selected entities, not from selectedItems.
		return UIFilterEntity.getFilterIdString(this.popupDataSelector.getSelectedValue());
	}

	public void refreshData() {
		loadData();		
		updateCaptionInfo();
	}

	@Override
	public void setErrorState() {
		this.captionWidget.setErrorState();
	}

	@Override
	public void setErrorState(String tip) {
		this.captionWidget.setErrorState(tip);
	}

	@Override
	public void clearErrorState() {
		this.captionWidget.clearErrorState();

	}

	public void selectAll() {
		this.popupDataSelector.selectAll();
		// The caption is not refreshed here; it changes only if the popup reports the change
		// through its listener.
		this.selectedItems = this.popupDataSelector.getSelectedItemsId();
	}

}
