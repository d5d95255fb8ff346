/*
 * Exercises the table feature implementations on their own. Paging clamps invalid page numbers and
 * sizes, and the more-pages flag holds what the provider set until reset clears it. Sorting flips
 * direction on a repeated column and ignores columns never added as sortable. The anchor tokenizer
 * escapes delimiters so that parameters survive a round trip.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.SortOrder;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;

public class TableFeaturesTest {

    /**
     * A column stub whose name and title are the same; the tests only need its name, so its view
     * is null.
     */
    private static ColumnBase<String, Object> column(String name) {
        return new ColumnBase<String, Object>(name, name) {
            @Override
            public View<String> getView(Object record) {
                return null;
            }
        };
    }

    @Test
    public void pagingClampsPageAndSizeAndStartsWithoutARecordCount() {
        PageFeatureImpl p = new PageFeatureImpl(20);
        // Here 20 is the fallback page size, so page 0 becomes 1, size -5 becomes 20, and a record
        // count of -1 means none is known yet. A constructor size of 0 yields DEFAULT_PAGE_SIZE
        // instead.
        p.setPageNumber(0);
        p.setPageSize(-5);
        assertEquals(1, p.getPageNumber());
        assertEquals(20, p.getPageSize());
        assertEquals(-1, p.getRecordCount());
        assertEquals(PageFeatureImpl.DEFAULT_PAGE_SIZE, new PageFeatureImpl(0).getPageSize());
    }

    @Test
    public void morePagesIsWhatTheProviderToldUntilReset() {
        PageFeatureImpl p = new PageFeatureImpl();
        assertFalse(p.hasMorePages());
        p.setHasMorePages(true);
        assertTrue(p.hasMorePages());
        p.reset();
        assertFalse(p.hasMorePages());
    }

    @Test
    public void sortingTogglesOnTheSameColumnAndIgnoresUnsortableOnes() {
        // Sorting starts ascending on name, so sortBy name flips it to descending; switching to a
        // new column starts it ascending.
        SortFeatureImpl<Long, Object> s = new SortFeatureImpl<Long, Object>(column("name"), SortOrder.ASCENDING);
        s.addSortableColumn(column("date"));
        s.sortBy("name");
        assertEquals("name", s.getSortColumnName());
        assertFalse(s.isAscending());
        s.sortBy("date");
        assertEquals("date", s.getSortColumnName());
        assertTrue(s.isAscending());
        // size was never added as sortable, so both sortBy and setSort leave date sorted
        // ascending.
        s.sortBy("size");
        s.setSort("size", false);
        assertEquals("date", s.getSortColumnName());
        assertTrue(s.isAscending());
    }

    @Test
    public void anchorParametersSurviveARoundTripWithDelimitersInValues() {
        AnchorTokenizer t = new AnchorTokenizer();
        Map<String, String> in = new LinkedHashMap<String, String>();
        in.put("Id", "7");
        in.put("returnAnchor", "Sites.View.id=3&tab=2%");
        String anchor = t.buildAnchor(in);
        // Inside values, '=', '&' and '%' become %3D, %26 and %25. Escaping '%' as well keeps
        // decoding unambiguous, and keys keep their map order.
        assertEquals("Id=7&returnAnchor=Sites.View.id%3D3%26tab%3D2%25", anchor);
        assertEquals(in, t.parseAnchor(anchor));
        // A parameter without '=' is read back with an empty value.
        Map<String, String> bare = t.parseAnchor("list&id=5");
        assertEquals("", bare.get("list"));
        assertEquals("5", bare.get("id"));
    }
}
