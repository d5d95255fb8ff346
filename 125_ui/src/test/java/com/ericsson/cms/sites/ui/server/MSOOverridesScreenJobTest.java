/*
 * Tests paging and sorting in UIMSOOverridesService, with a mocked overrides bean that returns the
 * same stored list for any request. The first test sorts three unsorted overrides and takes a page
 * starting at index 1; the second asks for a page past the end.
 */
package com.ericsson.cms.sites.ui.server;

import static org.junit.Assert.assertEquals;
import static org.mockito.Matchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.ericsson.cms.sites.core.entities.mediapath.MSOOverride;
import com.ericsson.cms.sites.core.entities.mediapath.MSOOverridesRequest;
import com.ericsson.cms.sites.core.entities.mediapath.MSOOverridesResponse;
import com.ericsson.cms.sites.core.mediapath.IMSOOverridesManager;
import com.ericsson.cms.sites.ui.client.entities.msooverrides.UIMSOOverridesRequest;
import com.ericsson.cms.sites.ui.client.entities.msooverrides.UIMSOOverridesResponse;
import com.sysavio.cms.portal.ui.title.client.msooverrides.UIMSOOverride;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import stubs.jboss.HostNaming;

/**
 * The MSO overrides screen's service: the overrides of an MSO come from the MSO overrides
 * bean (cms/MSOOverridesManager/local); sorted by the field's display name (here the XPath: no
 * package UI specification is registered) they are sorted and paged by the screen's service.
 */
public class MSOOverridesScreenJobTest {

    @Test
    public void overridesAreSortedByFieldNameAndPaged() throws Exception {
        HostNaming.install();
        IMSOOverridesManager manager = mock(IMSOOverridesManager.class);
        MSOOverridesResponse stored = new MSOOverridesResponse();
        List<MSOOverride> overrides = new ArrayList<MSOOverride>();
        // The overrides are stored unsorted: Rating, Actor, Genre.
        for (String xpath : new String[] { "Title/Rating", "Title/Actor", "Title/Genre" }) {
            MSOOverride o = new MSOOverride();
            o.setFieldXPath(xpath);
            o.setSearchValue("x");
            o.setReplacementValue("y");
            overrides.add(o);
        }
        stored.setMSOOverrides(overrides);
        stored.setCount(3);
        // any(MSOOverridesRequest.class) makes the mock ignore the request's paging, so the page
        // size seen below comes from the screen's service.
        when(manager.getMSOOverrides(any(MSOOverridesRequest.class))).thenReturn(stored);
        HostNaming.bind("cms/MSOOverridesManager/local", manager);

        // msoId 5 is passed through, but the mock answers for any MSO.
        UIMSOOverridesRequest request = new UIMSOOverridesRequest();
        request.setMsoId(5);
        request.setSortColumnName("fieldDisplayName");
        request.setAscending(true);
        // The start index is a zero-based offset: sorted, the list is Actor, Genre, Rating, and
        // skipping one leaves Genre and Rating, fewer than the 5 asked for.
        request.setStartIndex(1);
        request.setNumRecords(5);
        UIMSOOverridesResponse page = new UIMSOOverridesService().getMSOOverrides(request);

        // The count is the total of 3 stored overrides, not the 2 on the page.
        assertEquals(3, page.getCount());
        List<String> names = new ArrayList<String>();
        for (UIMSOOverride o : page.getUiMSOOverrides()) {
            names.add(o.getFieldName());
        }
        assertEquals("[Title/Genre, Title/Rating]", names.toString());
    }

    @Test
    public void aPageBeyondTheOverridesIsEmpty() throws Exception {
        HostNaming.install();
        IMSOOverridesManager manager = mock(IMSOOverridesManager.class);
        MSOOverridesResponse stored = new MSOOverridesResponse();
        List<MSOOverride> overrides = new ArrayList<MSOOverride>();
        for (String xpath : new String[] { "Title/Rating", "Title/Actor" }) {
            MSOOverride o = new MSOOverride();
            o.setFieldXPath(xpath);
            overrides.add(o);
        }
        stored.setMSOOverrides(overrides);
        stored.setCount(2);
        when(manager.getMSOOverrides(any(MSOOverridesRequest.class))).thenReturn(stored);
        HostNaming.bind("cms/MSOOverridesManager/local", manager);

        UIMSOOverridesRequest request = new UIMSOOverridesRequest();
        request.setMsoId(5);
        request.setSortColumnName("fieldDisplayName");
        // Index 10 lies past both stored overrides, so the page is empty while the count stays 2;
        // ascending is left at its default.
        request.setStartIndex(10);
        request.setNumRecords(10);
        UIMSOOverridesResponse page = new UIMSOOverridesService().getMSOOverrides(request);

        assertEquals(2, page.getCount());
        assertEquals(0, page.getUiMSOOverrides().size());
    }
}
