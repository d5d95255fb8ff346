/*
 * Draws a numbered page-link bar for a DataTable and moves the table's visible range when a link
 * is clicked. The bar shows up to pageBarNum page numbers starting at startPage, laid out in a row
 * of a FlexTable. Styles 2 and 3 add arrow labels around the numbers, and style 3 adds first and
 * last arrows too. The number links and arrows recolor the labels and call setPageStart, which
 * sets the table's visible range. Clicking an arrow changes startPage and rebuilds the bar in the
 * style-3 layout, whatever style was given to the constructor. Each rebuild swaps the new table
 * into row 1 of the outer floorTabel.
 */
package com.ericsson.cms.epgmgmt.client.widget.filter;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentMessagesWrapper;
import com.ericsson.cms.epgmgmt.client.utils.WidgetUtils;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.view.client.Range;

public class SimplePagerLinkBar extends Composite {
    private static final EPGComponentMessagesWrapper MSG = new EPGComponentMessagesWrapper();
    private static final String COLOR_ATTRIBUTE_NAME = "color";
    private static final String EPG_TABLE_DATA_TEXT = "epg-table-data-text";
    /**
     * Values for the constructor's style argument; any value other than 1 or 2 picks the full
     * layout with first and last arrows.
     */
    public static final int JUST_PAGER_LINK = 1;
    public static final int FAST_JUMP_PAGER_LINK = 2;
    public static final int END_FAST_JUMP_PAGER_LINK = 3;

    /**
     * Number of page links per block, which is also the step the previous and next arrows move by.
     */
    private int pageBarNum = 10;
    /**
     * One-based page number of the first link in the current block; getStartRowIndex derives a row
     * offset from it.
     */
    private int startPage = 1;
    /**
     * When true and the table reports an exact row count, setPageStart clamps the start so the
     * last page is shown full.
     */
    private boolean isRangeLimited = false;

    private final DataTable cellTable;
    private final int dataCount;
    private final int width;
    private FlexTable barTable;
    private static final int FLEX_TABLE_ROW_INDEX = 1;
    private static final String DEFAULT_LINK_COLOR = "#1874CD";
    /**
     * When true, a bar for one page or none is built empty, with no links or arrows.
     */
    private boolean createAsMorePage = false;
    /**
     * Running column cursor shared by the builders and createPageLink, so arrows and numbers fill
     * one row in order; it is reset to 0 at the start of each build.
     */
    private int columnCount = 0;
    /**
     * Outer wrapper whose row 1 holds the current bar; refreshBar replaces that cell in place, so
     * the composite's root widget never changes.
     */
    private final FlexTable floorTabel = new FlexTable();

    /**
     * Registrations from the last arrow labels built; each label factory removes the old one
     * before it creates a new label.
     */
    private HandlerRegistration preBarHandlerReg;
    private HandlerRegistration beginBarHandlerReg;
    private HandlerRegistration endBarHandlerReg;
    private HandlerRegistration nextBarHandlerReg;

    /**
     * Row offset last applied by setPageStart after clamping.
     */
    private int startRowIndex;
    private int currentPage = 1;

    public SimplePagerLinkBar(DataTable cellTable, int dataCount, int width, boolean createAsMorePage, int style) {
        this.cellTable = cellTable;
        this.dataCount = dataCount;
        this.width = width;
        this.createAsMorePage = createAsMorePage;
        // The bar must exist before it is placed into the wrapper, and the table is moved to row 0
        // before initWidget makes the wrapper the composite's widget.
        createTabelBar(style);
        floorTabel.setWidget(FLEX_TABLE_ROW_INDEX, 0, barTable);
        setPageStart(0);
        initWidget(floorTabel);
    }

    private void createTabelBar(int style) {
        if (JUST_PAGER_LINK == style) {
            barTable = createJustPageLinkBar(startPage);
        } else if (FAST_JUMP_PAGER_LINK == style) {
            barTable = createFastPageLinkBar(startPage);
        } else {
            barTable = createEndFastPageLinkBar(startPage);
        }
    }

    private void refreshBar(FlexTable newBarTable) {
        floorTabel.setWidget(FLEX_TABLE_ROW_INDEX, 0, newBarTable);
    }

    private FlexTable createEndFastPageLinkBar(int pageNo) {
        startPage = pageNo;
        barTable = new FlexTable();
        // Four extra column slots leave room for the four arrows; for example a width of 700 with
        // 10 links gives 700 / 14 = 50 px per number.
        int columnWidth = width / (pageBarNum + 4);
        columnCount = 0;
        // The early return leaves columnCount at 0, so getColunmCount reports an empty bar.
        if (createAsMorePage && getPageCount() <= 1) {
            return barTable;
        }
        // Back arrows are live only past the first block; startPage 11 with pageBarNum 10 enables
        // them, and startPage 1 does not.
        boolean hasPreviousPage = startPage > pageBarNum;
        barTable.setWidget(FLEX_TABLE_ROW_INDEX, columnCount++, switchDecorate(createBeginBarLabel(), hasPreviousPage));
        barTable.setWidget(FLEX_TABLE_ROW_INDEX, columnCount++, switchDecorate(createPreBarLabel(), hasPreviousPage));
        createPageLink(startPage, columnWidth);
        // With 25 pages and 10 links per block, startPage 11 leaves 14 pages and enables the
        // forward arrows, but startPage 21 leaves 4 and disables them.
        boolean hasNextPage = getPageCount() - startPage >= pageBarNum;
        barTable.setWidget(FLEX_TABLE_ROW_INDEX, columnCount++, switchDecorate(createNextBarLabel(), hasNextPage));
        barTable.setWidget(FLEX_TABLE_ROW_INDEX, columnCount++, switchDecorate(createEndBarLabel(), hasNextPage));
        return barTable;
    }

    /**
     * A label that should not be active is disabled, which drops its click handler, and gets a
     * tooltip built from pageBarNum; the same label is returned either way.
     */
    private Widget switchDecorate(LinkLabel label, boolean hasSwitch){
        if (hasSwitch) {
            return label;
        } else {
            label.disable();
            label.setTitle(MSG.disableFilterPaging(pageBarNum));
            return label;
        }
    }

    /**
     * Builds previous arrow, numbers, next arrow, with the same column width rule as the full
     * layout; the parameter shadows the startPage field and does not change it.
     */
    private FlexTable createFastPageLinkBar(int startPage) {
        barTable = new FlexTable();
        int columnWidth = width / (pageBarNum + 4);
        columnCount = 0;
        if (createAsMorePage && getPageCount() <= 1) {
            return barTable;
        }
        barTable.setWidget(FLEX_TABLE_ROW_INDEX, columnCount++, createPreBarLabel());
        createPageLink(startPage, columnWidth);
        barTable.setWidget(FLEX_TABLE_ROW_INDEX, columnCount++, createNextBarLabel());
        return barTable;
    }

    /**
     * Numbers only, so the whole width is split among pageBarNum columns with no arrow slots.
     */
    private FlexTable createJustPageLinkBar(int startPage) {
        barTable = new FlexTable();
        int columnWidth = width / pageBarNum;

        columnCount = 0;
        if (createAsMorePage && getPageCount() <= 1) {
            return barTable;
        }
        createPageLink(startPage, columnWidth);
        return barTable;
    }

    private void createPageLink(int startPage, int columnWidth) {
        // Stops at whichever comes first, the block size or the last page, so the final block can
        // be short; 25 pages from startPage 21 gives links 21 to 25.
        for (int page = startPage; page < startPage + pageBarNum && page <= getPageCount(); page++) {
            Label pageLabel = new Label(String.valueOf(page));
            pageLabel.setStylePrimaryName(EPG_TABLE_DATA_TEXT);
            pageLabel.setWidth(WidgetUtils.parsePX(columnWidth));
            setLabelClickStyle(pageLabel);
            // Each link is bound to the first row of its page when built; page 12 with page size
            // 10 jumps to row 110.
            int currStartRowIndex = (page - 1) * getPageSize();
            pageLabel.addClickHandler(createLinkClickHandler(currStartRowIndex));

            barTable.setWidget(FLEX_TABLE_ROW_INDEX, columnCount++, pageLabel);
            barTable.getElement().getStyle().setProperty("align", "center");
        }
    }

    /**
     * Moves the table to the page first, then reads the clicked label's text as the current page
     * number and highlights it.
     */
    private ClickHandler createLinkClickHandler(final int rowIndex) {
        return new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                setPageStart(rowIndex);
                String value = ((Label) event.getSource()).getText();
                currentPage = Integer.parseInt(value);
                setLinkColor(value);
            }
        };
    }

    /**
     * Every label in the bar row, arrows included, is set to the default link color except the one
     * whose text equals currentValue, which gets the highlight color.
     */
    private void setLinkColor(String currentValue) {
        if (barTable.getRowCount() < 1) {
            return;
        }
        // Each cell in row 1 is cast to Label, so the row must hold only Label widgets.
        for (int i = 0; i < barTable.getCellCount(FLEX_TABLE_ROW_INDEX); i++) {
            Label label = (Label) barTable.getWidget(FLEX_TABLE_ROW_INDEX, i);
            String value = label.getText();
            if (!value.equals(currentValue)) {
                label.getElement().getStyle().setProperty(COLOR_ATTRIBUTE_NAME, DEFAULT_LINK_COLOR);
            } else {
                label.getElement().getStyle().setProperty(COLOR_ATTRIBUTE_NAME, "#8B008B");
            }
        }
    }

    /**
     * Building this label also moves the table to the first row of the current block as a side
     * effect.
     */
    private LinkLabel createNextBarLabel() {
        LinkLabel nextBar = new LinkLabel("");
        nextBar.setStylePrimaryName("epg-pager-bar-to-next");
        setLabelClickStyle(nextBar);
        if (nextBarHandlerReg != null) {
            nextBarHandlerReg.removeHandler();
        }

        int startIndex = getStartRowIndex();
        setPageStart(startIndex);

        // Active only if a whole further block of rows fits; with 250 rows, page size 10 and
        // startPage 11, 100 + 100 <= 250 enables it.
        if (startIndex + pageBarNum * getPageSize() <= getRowCount()) {
            nextBarHandlerReg = nextBar.addClickHandler(createNextBarClickHandler());
        } else {
            setLabelDefaultStyle(nextBar);
        }
        return nextBar;
    }

    /**
     * Advances one block, rebuilds the bar, then moves the table to the new block's first row.
     */
    private ClickHandler createNextBarClickHandler() {
        return new ClickHandler() {
            public void onClick(ClickEvent event) {
                startPage = startPage + pageBarNum;
                refreshBar(startPage);
                int startIndex = getStartRowIndex();
                setPageStart(startIndex);
            }
        };
    }

    private LinkLabel createPreBarLabel() {
        LinkLabel preBar = new LinkLabel("");
        preBar.setStylePrimaryName("epg-pager-bar-to-pre");
        setLabelClickStyle(preBar);
        if (preBarHandlerReg != null) {
            preBarHandlerReg.removeHandler();
        }
        if (startPage > pageBarNum) {
            preBarHandlerReg = preBar.addClickHandler(createPreBarClickHandler());
        } else {
            setLabelDefaultStyle(preBar);
        }
        return preBar;
    }

    private ClickHandler createPreBarClickHandler() {
        return new ClickHandler() {
            public void onClick(ClickEvent event) {
                startPage = startPage - pageBarNum;
                refreshBar(startPage);
                int startIndex = getStartRowIndex();
                setPageStart(startIndex);
            }
        };
    }

    /**
     * Resets currentPage to the block's first page and always rebuilds with the full layout.
     */
    private void refreshBar(int startPage) {
        currentPage = startPage;
        refreshBar(createEndFastPageLinkBar(startPage));
    }

    private LinkLabel createEndBarLabel() {
        LinkLabel endBar = new LinkLabel("");
        endBar.setStylePrimaryName("epg-pager-bar-to-end");
        setLabelClickStyle(endBar);
        if (endBarHandlerReg != null) {
            endBarHandlerReg.removeHandler();
        }
        int startIndex = getStartRowIndex();
        setPageStart(startIndex);

        // Uses a strict less-than where the next arrow uses less-than-or-equal, so when the
        // remaining rows exactly fill one block only the next arrow stays live.
        if (startIndex + pageBarNum * getPageSize() < getRowCount()) {
            endBarHandlerReg = endBar.addClickHandler(createEndBarClickHandler());
        } else {
            setLabelDefaultStyle(endBar);
        }
        return endBar;
    }

    private ClickHandler createEndBarClickHandler() {
        return new ClickHandler() {
            public void onClick(ClickEvent event) {
                // Ceiling division gives the last page number, so 250 rows of 10 gives page 25.
                if (getRowCount() % getPageSize() == 0) {
                    startPage = getRowCount() / getPageSize();
                } else {
                    startPage = getRowCount() / getPageSize() + 1;
                }
                // Rounds down to the first page of the last block: page 25 with 10 links gives 21,
                // and page 30 gives 30 - 10 + 1 = 21.
                if (startPage % pageBarNum == 0) {
                    startPage = startPage - pageBarNum + 1;
                } else {
                    startPage = (startPage / pageBarNum) * pageBarNum + 1;
                }
                refreshBar(startPage);
                setPageStart(getStartRowIndex());
            }
        };
    }

    private LinkLabel createBeginBarLabel() {
        LinkLabel beginBar = new LinkLabel("");
        beginBar.setStylePrimaryName("epg-pager-bar-to-begin");
        setLabelClickStyle(beginBar);
        if (beginBarHandlerReg != null) {
            beginBarHandlerReg.removeHandler();
        }
        if (startPage > pageBarNum) {
            beginBarHandlerReg = beginBar.addClickHandler(createBeginBarClickHandler());
        } else {
            setLabelDefaultStyle(beginBar);
        }
        return beginBar;
    }

    private ClickHandler createBeginBarClickHandler() {
        return new ClickHandler() {
            public void onClick(ClickEvent event) {
                moveToFirstPage();
            }
        };
    }
    
    public void moveToFirstPage() {
    	startPage = 1;
        refreshBar(startPage);
        int startIndex = getStartRowIndex();
        setPageStart(startIndex);
    }

    private void setLabelClickStyle(Label pageLabel) {
        pageLabel.getElement().getStyle().setProperty("cursor", "pointer");
        pageLabel.getElement().getStyle().setProperty(COLOR_ATTRIBUTE_NAME, DEFAULT_LINK_COLOR);
    }

    private void setLabelDefaultStyle(Label beginBar) {
        beginBar.getElement().getStyle().setProperty("cursor", "default");
        beginBar.getElement().getStyle().setProperty(COLOR_ATTRIBUTE_NAME, "gray");
    }

    private int getStartRowIndex() {
        return (startPage - 1) * getPageSize();
    }
    
    public int getCurrentStartRowIndex() {
    	return startRowIndex;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Moves to the block start and rebuilds the bar, then moves again to currentPage's rows and
     * highlights it; the later steps override the block-start move and highlight.
     */
    public void setStartPage(int startPage, int currentPage) {
        this.startPage = startPage;
        setPageStart(getStartRowIndex());
        refreshBar(startPage);
        this.currentPage = currentPage;
        setPageStart((currentPage - 1) * getPageSize());
        setLinkColor(Integer.toString(currentPage));
    }

    /**
     * Does nothing without a table; otherwise clamps the index and changes the visible range only
     * if its start differs, keeping the range length.
     */
    private void setPageStart(int inIndex) {
        if (cellTable == null) {
            return;
        }
        startRowIndex = inIndex;
        Range range = cellTable.getVisibleRange();
        int pageSize = range.getLength();

        // With 250 rows and range length 10, an index of 245 is reduced to 240.
        if (isRangeLimited && cellTable.isRowCountExact()) {
            startRowIndex = Math.min(startRowIndex, getRowCount() - pageSize);
        }

        // Applied after the upper clamp, so a row count smaller than the range length still yields
        // 0 rather than a negative start.
        startRowIndex = Math.max(0, startRowIndex);
        if (startRowIndex != range.getStart()) {
            cellTable.setVisibleRange(startRowIndex, pageSize);
        }
        // Highlights the block's first page; number-link clicks and setStartPage override this
        // afterwards.
        setLinkColor(String.valueOf(startPage));
    }

    /**
     * Ceiling of row count over page size; the row count is the fixed dataCount given at
     * construction.
     */
    public int getPageCount() {
        if (cellTable == null) {
            return 0;
        }
        if (getRowCount() % getPageSize() == 0) {
            return getRowCount() / getPageSize();
        } else {
            return getRowCount() / getPageSize() + 1;
        }
    }

    public int getRowCount() {
        return dataCount;
    }

    public int getPageSize() {
        return cellTable.getPageSize();
    }

    public void setRangeLimited(boolean isRangeLimited) {
        this.isRangeLimited = isRangeLimited;
    }

    /**
     * Only stores the value, so it takes effect when the bar is next rebuilt.
     */
    public void setPageBarNum(int pageBarNum) {
        this.pageBarNum = pageBarNum;
    }

    public int getColunmCount() {
        return columnCount;
    }

    /**
     * Label that keeps the registration of its last click handler so disable can remove it;
     * earlier registrations on the same label are not kept.
     */
    class LinkLabel extends Label {
        private HandlerRegistration clickHandler;
        public LinkLabel(String label) {
            super(label);
        }

        public void disable() {
            WidgetUtils.disableWidget(this);
            removeClickHandler();
        }

        private void removeClickHandler() {
            if (clickHandler != null) {
                clickHandler.removeHandler();
            }
        }

        @Override
        public HandlerRegistration addClickHandler(ClickHandler handler) {
            clickHandler = super.addClickHandler(handler);
            return clickHandler;
        }
    }
}
