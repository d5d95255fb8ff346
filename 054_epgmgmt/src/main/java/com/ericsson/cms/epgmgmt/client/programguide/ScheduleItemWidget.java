/*
 * Renders one schedule as a cell in the program guide grid: a title line and a start/end time line
 * sized to the grid width, plus warning icons that addOverlapProgram adds later for overlapping
 * schedules. Clicking a title or icon (unless this schedule is an update schedule) first asks the
 * server which fields are editable. It then fetches the schedule and program generics, and only
 * after both calls succeed opens a ScheduleDetailsTabbedPanel. overlapCount and lastRight carry
 * over between addOverlapProgram calls, so icon stacking and the cell's minimum height depend on
 * the order in which overlaps are added.
 */
package com.ericsson.cms.epgmgmt.client.programguide;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.model.UiProgram;
import com.ericsson.cms.epgmgmt.client.model.UiSchedule;
import com.ericsson.cms.epgmgmt.client.rpc.EPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.UIHandler;
import com.ericsson.cms.epgmgmt.client.utils.CollectionUtils;
import com.ericsson.cms.epgmgmt.client.widget.table.ElementUtils;
import com.ericsson.cms.epgmgmt.shared.GenericsResult;
import com.ericsson.cms.epgmgmt.shared.GetEditablePgFieldsAction;
import com.ericsson.cms.epgmgmt.shared.GetScheduleProgramGenericsAction;
import com.ericsson.cms.epgmgmt.shared.MapResult;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;

import java.util.HashMap;
import java.util.Map;

class ScheduleItemWidget extends Composite {
    private static final String MIN_HEIGHT = "min-height:"; //$NON-NLS-1
    private static final String STYLE = "style"; //$NON-NLS-1
    private static final int ICON_SIZE = 16;
    private static final String PG_CELL_ELLIPSIS = "epg-programguide-ellipsis-text";
    private static final String PG_CELL_ANCHOR = "epg-programguide-anchor-style";
    private static final String TABLENAMESPIT = ",";
    @SuppressWarnings("unused")
    private static final boolean DEBUG_ON = false;
    /**
     * BORDER and HORIZON_PADDING are both subtracted from the grid width to get the inner content
     * width.
     */
    private static final int BORDER = 4;
    private static final int HORIZON_PADDING = 4;
    private final UiSchedule schedule;
    private final Panel simpleContainer = new FlowPanel();
    private final Long gridRatio;
    private final EPGProgramGuideTableView parent;
    /**
     * Number of overlap icons pushed down a row so far; it is only ever incremented, so the stack
     * height only grows over the widget's life.
     */
    private int overlapCount = 0;
    /**
     * Right offset of the previously placed overlap icon; -1 means none yet, and the "> 0" test in
     * addOverlapProgram treats it as having no neighbour.
     */
    private long lastRight = -1L;
    private VerticalPanel mainProgramContainer;
    private MessageBuilder message;
    private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();
    private final IEPGDispatchServiceAsync rpc = EPGDispatchServiceAsync.getInstance();

    /**
     * gridRatio is the cell width in pixels; it is unboxed in initContainer, so it must not be
     * null.
     */
    public ScheduleItemWidget(EPGProgramGuideTableView epgProgramGuideTableView, UiSchedule schedule, Long gridRatio) {
        this.parent = epgProgramGuideTableView;
        this.gridRatio = gridRatio;
        this.schedule = schedule;
        simpleContainer.addStyleName( //
                "epg-table-column" + " epg-table-program-guide-border"); //$NON-NLS-1
        simpleContainer.addStyleName("epg-table-program-guide-schedule-item-box "); // $NON-NLS-1
        // message must exist before initContainer runs, because that method builds the title, time
        // and tooltip texts from it.
        message = new MessageBuilder();
        // initWidget wraps the empty simpleContainer first; initContainer then fills it with the
        // program content.
        initWidget(simpleContainer);
        initContainer();
    }

    private void initContainer() {
        mainProgramContainer = new VerticalPanel();
        // The content width is the grid width minus border and padding, clamped to at least 1px. A
        // width of 100 gives 92px; 5 gives -3 and so 1px; any negative width gives 0 and then 1px.
        Long ratio = gridRatio < 0 ? 0 : (gridRatio - BORDER - HORIZON_PADDING);
        ratio = ratio <= 0 ? 1 : ratio;
        String ratioStr = ratio + "px";
        mainProgramContainer.setWidth(ratioStr);
        String programTitle = message.buildProgramTitle(schedule);
        Widget titleLink;
        // Update schedules get a plain, non-clickable label; other schedules get a link whose
        // click opens the details panel.
        if (schedule.isUpdateSchedule()) {
            titleLink = new LabelWidget(programTitle);
        } else {
            // Anchor(true) gives the element a default href, so it acts as a link while the click
            // handler does the real work.
            Anchor a = new Anchor(true);
            a.setText(programTitle);
            a.addClickHandler(getTitleClickerHandler(schedule));
            titleLink = a;
        }
        titleLink.setWidth(ratioStr);
        titleLink.addStyleName(PG_CELL_ELLIPSIS);
        titleLink.addStyleName(PG_CELL_ANCHOR);
        LabelWidget startEndTimeLabel = new LabelWidget(message.buildStartEndTime(schedule));
        startEndTimeLabel.addStyleName(PG_CELL_ELLIPSIS);
        startEndTimeLabel.setWidth(ratioStr);
        // The whole program container carries the schedule's detailed tooltip, not just the title.
        updateText(mainProgramContainer, schedule);
        mainProgramContainer.add(titleLink);
        // The title is aligned to the bottom of its cell and the time to the top, so the two lines
        // meet in the middle.
        mainProgramContainer.setCellVerticalAlignment(titleLink, HasVerticalAlignment.ALIGN_BOTTOM);
        mainProgramContainer.add(startEndTimeLabel);
        mainProgramContainer.setCellVerticalAlignment(startEndTimeLabel, HasVerticalAlignment.ALIGN_TOP);
        simpleContainer.add(mainProgramContainer);
    }

    /**
     * Shows a warning icon for an overlapping program at the given distance from the right side. Icons
     * that are too close to each other are stacked vertically. When the item is close to the left
     * border, icons lying outside the visible area are hidden.
     *
     * @param uiSchedule the overlapping schedule
     * @param right the distance from the right side in pixels
     */
    public void addOverlapProgram(UiSchedule uiSchedule, long right) {
        Panel p = new FlowPanel();
        // The icon panel is positioned from the right edge of the cell, so a larger right value
        // places it further left.
        p.getElement().getStyle().setRight(right, Style.Unit.PX);

        long top = 0;
        // An icon moves down only when the previous icon sits within one icon width of it. With
        // right=50 then right=40, the second call sees 50 < 56, so overlapCount becomes 1 and top
        // becomes 16px. A third call with right=10 sees 40 < 26 is false and stays at top 0, while
        // overlapCount stays 1.
        if (lastRight > 0 && lastRight < (right + ICON_SIZE)) {
            overlapCount++;
            top = overlapCount * ICON_SIZE;
        }
        // lastRight is stored after the test, so the next call compares against this icon.
        lastRight = right;
        p.getElement().getStyle().setTop(top, Style.Unit.PX);
        p.addStyleName("epg-table-overlaping-row");
        Widget w = new Image("cms_epgmgmt_ui/images/warning.png");
        // The link decision uses this cell's schedule, not the overlapping one; inside an update
        // schedule the icon stays a bare image.
        if (!schedule.isUpdateSchedule()) {
            Anchor a = new Anchor(true);
            a.addClickHandler(getTitleClickerHandler(uiSchedule));
            a.getElement().appendChild(w.getElement());
            w = a;
        }
        p.add(w);
        // The icon's tooltip describes the overlapping schedule, not this cell's own schedule.
        updateText(w, uiSchedule);

        // Both containers grow to fit the stacked icons: 16px with no stacking, 32px after one
        // stacked icon, and so on.
        replaceMinHeight(mainProgramContainer, (overlapCount + 1) * ICON_SIZE);
        replaceMinHeight(simpleContainer, (overlapCount + 1) * ICON_SIZE);

        simpleContainer.add(p);

        // Icons are hidden only when the cell starts within 2px of the left edge and the icon's
        // right offset exceeds the content width, meaning it would fall outside the visible part
        // of the cell.
        boolean isCloseToLeftBorder = ElementUtils.findStyleLeftPx(simpleContainer) < 2;
        boolean spillVisibleArea = (right > ElementUtils.findStyleWidthPx(mainProgramContainer));
        if (isCloseToLeftBorder && spillVisibleArea) {
            p.setVisible(false);
        }
    }

    /**
     * Each call builds a new handler bound to the given schedule, so title links and overlap icons
     * open the details of their own schedule.
     */
    private ClickHandler getTitleClickerHandler(final UiSchedule uiSchedule) {
        return new ClickHandler() {
            public void onClick(ClickEvent event) {
                // The two table names go to the server comma-separated, and the same two keys are
                // read back from the result map.
                String tableNames = "scheduleLabel,programLabel";
                GetEditablePgFieldsAction action = new GetEditablePgFieldsAction(Long.valueOf(uiSchedule.getProviderId()),
                        tableNames);
                rpc.execute(action, new UIHandler<MapResult>() {
                    // On failure the details panel still opens, but with a single entry that maps
                    // the localized error label to the exception's localized message instead of
                    // field settings.
                    public boolean handleFailure(Throwable caught) {
                        Map<String, Object> errors = new HashMap<String, Object>();
                        errors.put(constants.errorMessage(), caught.getLocalizedMessage());
                        popupScheduleDetailsTabbedPanel(uiSchedule, errors);
                        return true;
                    }

                    @SuppressWarnings("unchecked")
                    public void onSuccess(MapResult result) {
                        // The result is keyed by raw table names. Each outer key is replaced by
                        // its localized label, and the inner maps have their keys translated by
                        // convert.
                        Map<String, Object> fieldKeySettings = result.getMap();
                        Map<String, Object> fieldLabelSettings = new HashMap<String, Object>();
                        fieldLabelSettings.put(constants.scheduleLabel(),
                                this.convert((Map<String, Object>) fieldKeySettings.get("scheduleLabel")));
                        fieldLabelSettings.put(constants.programLabel(),
                                this.convert((Map<String, Object>) fieldKeySettings.get("programLabel")));

                        popupScheduleDetailsTabbedPanel(uiSchedule, fieldLabelSettings);
                    }

                    // An empty input returns an empty map. Otherwise each key is translated
                    // through constants.getString and its value is kept unchanged.
                    private Map<String, Object> convert(Map<String, Object> pgFieldsSettings) {
                        Map<String, Object> pgFieldLabelSettings = new HashMap<String, Object>();
                        if (CollectionUtils.isEmpty(pgFieldsSettings)) {
                            return pgFieldLabelSettings;
                        }

                        for (Map.Entry<String, Object> entry : pgFieldsSettings.entrySet()) {
                            pgFieldLabelSettings.put(constants.getString(entry.getKey()), entry.getValue());
                        }
                        return pgFieldLabelSettings;
                    }
                });
            }
        };
    }

    /**
     * The generics are attached to the schedule, and to its program when one exists, before the
     * panel is built, so the panel sees them when it is constructed.
     */
    private void popupScheduleDetailsTabbedPanel(final UiSchedule uiSchedule, final Map<String, Object> editableConfigs) {
        GetScheduleProgramGenericsAction getGenericsAction = new GetScheduleProgramGenericsAction(
                uiSchedule.getProviderId(), uiSchedule.getScheduleId(), uiSchedule.getProgramId());
        rpc.executeImmediate(getGenericsAction, new UIHandler<GenericsResult>() {
            public void onSuccess(GenericsResult genericsResult) {
                uiSchedule.setGenerics(genericsResult.getScheduleGenerics());
                UiProgram uiProgram = uiSchedule.getUiProgram();
                if (uiProgram != null) {
                    uiProgram.setGenerics(genericsResult.getProgramGenerics());
                }
                new ScheduleDetailsTabbedPanel(parent, uiSchedule, editableConfigs).center();
            }
        });
    }

    /**
     * For example, a style of "width: 92px" becomes "width: 92px;min-height:32px"; a later call
     * with 48 rewrites only the min-height value.
     */
    private void replaceMinHeight(Widget widget, int minHeight) {
        // The whole style attribute is lowercased and written back, so every declaration in it
        // ends up lowercase.
        String str = widget.getElement().getAttribute(STYLE).toLowerCase();
        if (str.indexOf(MIN_HEIGHT) == -1) {
            widget.getElement().setAttribute(STYLE, str + ";" + MIN_HEIGHT + minHeight + "px");
        } else {
            // The pattern replaces everything from min-height: up to the next semicolon, so only
            // the existing min-height value is swapped.
            widget.getElement().setAttribute(STYLE,
                    str.replaceAll("min-height:[^;]*", MIN_HEIGHT + minHeight + "px")); // $NON-NLS-1
        }
    }

    /**
     * Sets the widget's browser tooltip to the detailed schedule text built by MessageBuilder.
     */
    private void updateText(Widget widget, UiSchedule uiSchedule) {
        StringBuilder toolTip = new StringBuilder(message.buildDetailScheduleTip(uiSchedule));
        widget.setTitle(toolTip.toString());
    }

    /**
     * Hides the cell with display:none, so it takes no layout space, unlike visibility hiding.
     */
    public void setDisplayNoneMode() {
        getElement().getStyle().setDisplay(Style.Display.NONE);
    }
}
