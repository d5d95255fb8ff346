/*
 * Fetches program guide search results for the program guide display, one page at a time.
 * getRecords reads the page size and page number from the parent page feature and asks the remote
 * program guide service for that slice, using the stored filter. It then updates the page
 * feature's record count and hands the first returned result, stamped with the filter's duration,
 * time, time key and headend, to the caller's callback. An optional busy notifier is told when
 * each request starts and ends. The filter and the page feature must be set before getRecords is
 * called.
 */
package com.ericsson.cms.epgmgmt.client.programguide;

import com.ericsson.cms.epgmgmt.client.i18n.EPGComponentConstants;
import com.ericsson.cms.epgmgmt.client.model.ProgramGuideSearchResult;
import com.ericsson.cms.epgmgmt.client.model.UiProgramGuideFilter;
import com.ericsson.cms.epgmgmt.client.model.UiProgramGuideResult;
import com.ericsson.cms.epgmgmt.client.rpc.IProgramGuideService;
import com.ericsson.cms.epgmgmt.client.rpc.IProgramGuideServiceAsync;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.PageFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.SortFeatureImpl;

import java.util.ArrayList;
import java.util.List;

public class ProgramGuideDataProvider {
    /**
     * Read at request time, not copied, so changes made to the same filter object affect the next
     * search.
     */
    private UiProgramGuideFilter uiProgramGuideFilter;
    private EPGComponentConstants constants = GWT.create(EPGComponentConstants.class);
    private IProgramGuideServiceAsync programGuideManagerService = GWT.create(IProgramGuideService.class);
    private PageFeature parentPageFeature;
    private SortFeatureImpl<Long, UiProgramGuideRecord> parentSortFeature;
    private ProgramGuideDisplayPanel display;
    private IBusyNotifier busyNotifier;

    public ProgramGuideDataProvider(ProgramGuideDisplayPanel programGuideDisplayPanel) {
        display = programGuideDisplayPanel;
    }

    public void getRecord(Long key, final AsyncCallback<UiProgramGuideResult> callback) {

    }

    public void getRecords(final AsyncCallback<UiProgramGuideResult> callback) {
        // Page numbers start at 1: page 3 with a page size of 20 gives start 40 and length 20.
        int length = getParentPageFeature().getPageSize();
        int start = (getParentPageFeature().getPageNumber() - 1) * length;
        notifyBusyStart();
        // The sort type's toString is sent as the sort argument, alongside the whole filter.
        programGuideManagerService.findProgramsByFilter(start, length, uiProgramGuideFilter.getSortType().toString(),
                uiProgramGuideFilter, new NeptuneAsyncCallback<ProgramGuideSearchResult>() {

                    // The error reaches the caller first, and only then does the busy state end.
                    public void onNeptuneFailure(Throwable caught) {
                        callback.onFailure(caught);
                        notifyBusyFinish();
                    }

                    @Override
                    public void onNeptuneSuccess(ProgramGuideSearchResult result) {
                        // The server's total count, not the size of this page, becomes the page
                        // feature's record count.
                        getParentPageFeature().setRecordCount(result.getTotalCount());

                        List<UiProgramGuideResult> uiProgramGuideResultList = new ArrayList<UiProgramGuideResult>();
                        // Only the first result is used. An empty result list ends the busy state
                        // and delivers null to the callback.
                        uiProgramGuideResultList.addAll(result.getUiProgramGuideResultList());
                        if (uiProgramGuideResultList.isEmpty()) {
                            notifyBusyFinish();
                            callback.onSuccess(null);
                            return;
                        }
                        // The filter's settings are written onto the result so the display
                        // receives them with it; on this path the callback runs before the busy
                        // state ends.
                        uiProgramGuideResultList.get(0).setDuration(uiProgramGuideFilter.getDuration());
                        uiProgramGuideResultList.get(0).setStartTime(uiProgramGuideFilter.getTime());
                        uiProgramGuideResultList.get(0).setStartTimeKey(uiProgramGuideFilter.getTimeKey());
                        uiProgramGuideResultList.get(0).setHeadend(uiProgramGuideFilter.getHeadend());
                        callback.onSuccess(uiProgramGuideResultList.get(0));
                        notifyBusyFinish();

                    }
                });
    }

    /**
     * Nothing has to be loaded up front, so initialization succeeds at once.
     */
    public void initialize(AsyncCallback<Void> callback) {
        callback.onSuccess(null);
    }

    /**
     * Both the checkbox and the record count features are always on for this provider.
     */
    public boolean isCheckboxEnabled() {
        return true;
    }

    public boolean isRecordCountEnabled() {
        return true;
    }

    public PageFeature getParentPageFeature() {
        return parentPageFeature;
    }

    public void setParentPageFeature(PageFeature parentPageFeature) {
        this.parentPageFeature = parentPageFeature;
    }

    public SortFeatureImpl<Long, UiProgramGuideRecord> getParentSortFeature() {
        return parentSortFeature;
    }

    public void setParentSortFeature(SortFeatureImpl<Long, UiProgramGuideRecord> parentSortFeature) {
        this.parentSortFeature = parentSortFeature;
    }

    /**
     * Lets the display show a busy state; each getRecords request calls startingToBeBusy once and
     * doneBeingBusy once, whichever path the response takes.
     */
    public static interface IBusyNotifier {
        void startingToBeBusy();

        void doneBeingBusy();
    }

    /**
     * Sets the busy notifier, which is told when a program guide search
     * starts and finishes.
     * 
     * @param busyNotifier
     *            the busy notifier implementation; may be null
     */
    public void setBusyNotifier(IBusyNotifier busyNotifier) {
        this.busyNotifier = busyNotifier;
    }

    /**
     * The notifier may be null, so both notifications are skipped when none is set.
     */
    private void notifyBusyStart() {
        if (this.busyNotifier != null) {
            this.busyNotifier.startingToBeBusy();
        }
    }

    private void notifyBusyFinish() {
        if (this.busyNotifier != null) {
            this.busyNotifier.doneBeingBusy();
        }
    }

    public UiProgramGuideFilter getUiProgramGuideFilter() {
        return uiProgramGuideFilter;
    }

    public void setUiProgramGuideFilter(UiProgramGuideFilter uiProgramGuideFilter) {
        this.uiProgramGuideFilter = uiProgramGuideFilter;
    }
}
