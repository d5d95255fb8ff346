/*
 * Shows one profile's conflicting search results as a table of radio-button rows and records the
 * user's choice on the server. Loading runs through searchResultToDeconflict: the table rows are
 * removed, the cached list is cleared, and getConflictsToResolve refills the list and then the
 * table. Clicking a radio button stores that result's id in selectedResultId and sends SELECTED.
 * The ignore button sends IGNORED with whatever id is stored. Each successful update reloads the
 * table from the server. Both actions also prefix the selected tab's text with an asterisk, so
 * setTabName should be called before either button can be used.
 */
package com.ericsson.cms.me.client.view.metadatadeconflict;

import com.ericsson.cms.me.client.i18n.MEConstants;
import com.ericsson.cms.me.client.model.UiCacheResult;
import com.ericsson.cms.me.client.model.UiCacheResultStatus;
import com.ericsson.cms.me.client.rpc.IMEManagerService;
import com.ericsson.cms.me.client.rpc.IMEManagerServiceAsync;
import com.ericsson.cms.me.client.view.custom.MECustomTableWidget;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.RadioButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.ScrollContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.TabContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.List;

public class MetadataConflictSelectionPanel extends Composite {

    private VerticalContainer searchPanel;
    private ScrollContainer scrollPanel;

    private MECustomTableWidget table;
    private TabContainer tabContainer;

    /**
     * Profile id and request key are passed on every service call; the profile id also forms the
     * radio group name.
     */
    private Long profileId = null;
    /**
     * Null until a radio button is clicked; the ignore action sends it as it stands, so ignoring
     * before any click passes a null id.
     */
    private Long selectedResultId = null;
    private String requestKey;

    // Fields to add in tabs container
    private String tabName;

    /**
     * Holds the last server response; it is cleared before each fetch and read only by
     * populateTable.
     */
    private List<UiCacheResult> resultToDeconflictList = new ArrayList<>();

    private IMEManagerServiceAsync meManagerService = (IMEManagerServiceAsync) GWT.create(IMEManagerService.class);
    private MEConstants constants = (MEConstants) GWT.create(MEConstants.class);

    private static final String STYLE_SCROLL_CONTAINER = "me-SearchResult-scrollContainer";

    /**
     * Constructor.
     */
    public MetadataConflictSelectionPanel(Long profileId, String requestKey, TabContainer tabContainer) {
        this.scrollPanel = new ScrollContainer();
        this.searchPanel = new VerticalContainer();
        this.profileId = profileId;
        this.requestKey = requestKey;
        this.tabContainer = tabContainer;
        // Scroll bars are shown even when all rows fit in the container.
        scrollPanel.setAlwaysShowScrollBars(true);
        scrollPanel.addStyleName(STYLE_SCROLL_CONTAINER);

        searchPanel.add(scrollPanel);

        table = new MECustomTableWidget();
        addTableHeader();
        scrollPanel.add(table);
        HorizontalContainer buttonsPanel = createButtonPanel();
        searchPanel.add(buttonsPanel);

        initWidget(searchPanel);
    }

    /**
     * Sets the panel's height in pixels (the conflict view sizes its tabs to the window).
     */
    public void setHeight(int height) {
        // For example 400 becomes "400px" and is passed to the inherited String overload.
        setHeight(height + "px");
    }

    /**
     * Search result to deconflict.
     */
    public void searchResultToDeconflict() {
        // The table is emptied at once, before the asynchronous fetch, so old rows disappear even
        // if the call later fails.
        refresh();
        getResultToDeconflict();
    }

    /**
     * Create button panel.
     */
    private HorizontalContainer createButtonPanel() {

        HorizontalContainer buttonContainer;
        buttonContainer = new HorizontalContainer();

        String saveSelectionsText = constants.ignoreButton();

        ButtonWidget ignoreButton = new ButtonWidget(saveSelectionsText);
        ignoreButton.addStyleDependentName("action-button");
        ignoreButton.addClickHandler(new ClickHandler() {

            public void onClick(ClickEvent event) {
                // ignoreProfile only sends the request; the tab header is marked right away,
                // without waiting for the server's answer.
                ignoreProfile();
                updateTabHeader();
            }
        });

        buttonContainer.addStyleName("ButtonPanel");
        buttonContainer.add(ignoreButton);

        return buttonContainer;

    }

    /**
     * add header row in table widget.
     */
    private void addTableHeader() {
        // The empty first heading sits over the radio-button column; the eight headings match, in
        // order, the eight cells populateTable adds to each row.
        table.addHeading("");
        table.addHeading(constants.thirdPartyId());
        table.addHeading(constants.thumbnail());
        table.addHeading(constants.name());
        table.addHeading(constants.year());
        table.addHeading(constants.type());
        table.addHeading(constants.actors());
        table.addHeading(constants.ranking());
    }

    /**
     * add row in table with value context.
     */
    private void populateTable() {
        // Data rows start one past the index returned by addRow(); each result then gets its own
        // row through addRow(row), and row is incremented at the end of the loop.
        int row =  table.addRow() + 1;
        for (final UiCacheResult result : resultToDeconflictList) {
            table.addRow(row);

            RadioButtonWidget radioButton;
            // The radio buttons of a tab share a group name built from the profile id, so the
            // browser keeps only one of them checked at a time within each profile.
            radioButton = new RadioButtonWidget("options" + profileId, "");
            // The button starts checked when the cached status matches SELECTED ignoring case, so
            // "selected" also counts; getStatus must not return null here.
            if (result.getStatus().equalsIgnoreCase(UiCacheResultStatus.SELECTED.toString())) {
                radioButton.setValue(true);
            } else {
                radioButton.setValue(false);
            }
            // The handler captures this row's result, so each button reports its own id.
            radioButton.addClickHandler(new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    // The id is stored before updateSelection runs, because that method reads
                    // selectedResultId rather than taking an id.
                    setSelectedResultId(result.getId());
                    updateSelection(UiCacheResultStatus.SELECTED.toString());
                    updateTabHeader();
                }

            });
            table.addCell(row, radioButton);

            LabelWidget remoteId = new LabelWidget(result.getRemoteId());
            table.addCell(row, remoteId);

            ImageWidget thumbnail;
            thumbnail = new ImageWidget(result.getThumbnail());
            // Only a 75 by 75 pixel area, starting at the image's top-left corner, is shown.
            thumbnail.setVisibleRect(0, 0, 75, 75);
            table.addCell(row, thumbnail);

            LabelWidget title = new LabelWidget(result.getTitle());
            table.addCell(row, title);

            LabelWidget year = new LabelWidget(result.getYear());
            table.addCell(row, year);

            LabelWidget type = new LabelWidget(result.getType());
            table.addCell(row, type);

            LabelWidget actors = new LabelWidget(result.getActors());
            table.addCell(row, actors);

            // A ranking of 85 is shown as "85%".
            LabelWidget ranking = new LabelWidget(result.getRanking() + "%");
            table.addCell(row, ranking);
            row++;

        }

    }

    /**
     * Refresh table widget.
     */
    private void refresh() {
        table.removeAllRows();
    }

    /**
     * Retrieve the results of this profile that need to be deconflicted.
     */
    private void getResultToDeconflict() {
        // Cleared before the call so a reload does not append to the previous results; if the call
        // fails, the list stays empty and the already emptied table stays blank.
        resultToDeconflictList.clear();

        meManagerService.getConflictsToResolve(profileId, requestKey, new AsyncCallback<List<UiCacheResult>>() {

            public void onFailure(Throwable caught) {
                Window.alert(caught.getLocalizedMessage());

            }

            public void onSuccess(List<UiCacheResult> result) {
                // A null response leaves the table without data rows.
                if (result != null) {
                    resultToDeconflictList.addAll(result);
                    populateTable();
                }
            }

        });
    }

    /**
     * Update the status for this selection.
     * @param status - String.
     */
    private void updateSelection(String status) {
        // The status is sent for this request and profile together with the stored id; for IGNORED
        // that id may still be null.
        meManagerService.updateCacheResultStatus(requestKey, profileId, selectedResultId, status, new AsyncCallback<Void>() {

            public void onFailure(Throwable caught) {
                Window.alert(caught.getLocalizedMessage());

            }

            // A successful update reloads the list, so the checked radio button follows the
            // statuses stored on the server.
            public void onSuccess(Void result) {
                // Update table view
                searchResultToDeconflict();
            }

        });
    }

    /**
     * Update-refresh Tab header current tab.
     */
    private void updateTabHeader() {
        // We add "*" to indicate that the user has taken a desicion.
        int index = 0;
        // The index is that of the currently selected tab, which is the tab showing this panel
        // when its buttons are clicked.
        index = tabContainer.getTabBar().getSelectedTab();
        // The text is built from tabName rather than the current tab text, so repeated clicks give
        // "*Profile A", never "**Profile A"; a tabName that was never set shows as "*null".
        tabContainer.getTabBar().setTabText(index, "*" + getTabName());
    }

    /**
     * Mark the results of this profile as ignored.
     */
    private void ignoreProfile() {
        updateSelection(UiCacheResultStatus.IGNORED.toString());
    }

    /**
     * Getter for selectedResultId.
     * @return the selectedResultId as Long
     */
    public Long getSelectedResultId() {
        return selectedResultId;
    }

    /**
     * Setter for selectedResultId.
     * @param selectedResultId - the selectedResultId to set
     */
    public void setSelectedResultId(Long selectedResultId) {
        this.selectedResultId = selectedResultId;
    }

    /**
     * Getter for tabName.
     * @return the tabName as String
     */
    public String getTabName() {
        return tabName;
    }

    /**
     * Setter for tabName.
     * @param tabName - the tabName to set
     */
    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

}
