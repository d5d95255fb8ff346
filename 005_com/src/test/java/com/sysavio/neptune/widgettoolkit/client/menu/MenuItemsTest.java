/*
 * Checks how menu items build URLs. MappingMenuItem joins its base URL with the path of the first
 * regular expression, in insertion order, that matches the given token, and otherwise with its
 * default path. WidgetMenuItem.buildToken appends a non-empty reverse anchor to the token after a
 * dot.
 */
package com.sysavio.neptune.widgettoolkit.client.menu;

import static org.junit.Assert.assertEquals;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class MenuItemsTest {

    @Test
    public void mappingItemPicksThePathOfTheMatchingPatternElseTheDefault() {
        Map<String, String> mappings = new LinkedHashMap<String, String>();
        // Keys are regular expressions; the escaped dot makes task.list match while partner does
        // not.
        mappings.put("task\\..*", "/tasks.jsp");
        MappingMenuItem item = new MappingMenuItem("epg", "EPG", "http://localhost/epg", "/index.jsp", mappings);
        assertEquals("http://localhost/epg/tasks.jsp", item.getUrl("task.list"));
        assertEquals("http://localhost/epg/index.jsp", item.getUrl("partner"));
    }

    @Test
    public void mappingItemTriesThePatternsInTheGivenOrder() {
        // LinkedHashMap keeps insertion order, so the catch-all comes second and only takes tokens
        // the partner pattern misses.
        Map<String, String> mappings = new LinkedHashMap<String, String>();
        mappings.put("partner\\..*", "/partners.jsp");
        mappings.put(".*", "/all.jsp");
        MappingMenuItem item = new MappingMenuItem("epg", "EPG", "http://localhost/epg", "/index.jsp", mappings);
        assertEquals("http://localhost/epg/partners.jsp", item.getUrl("partner.list"));
        assertEquals("http://localhost/epg/all.jsp", item.getUrl("task.list"));
    }

    @Test
    public void reverseAnchorGoesAfterTheEntrysToken() {
        assertEquals("Sites.View", WidgetMenuItem.buildToken("Sites.View", ""));
        assertEquals("Sites.View.id=3", WidgetMenuItem.buildToken("Sites.View", "id=3"));
    }
}
