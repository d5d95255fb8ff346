/*
 * Builds a portlet that asks the server for tool links over GWT RPC as soon as it is constructed,
 * and stays empty until the answer arrives. On success it adds one Anchor per link, each opening
 * in a new window. A null or empty list, or a failed call, adds a single no-data Label instead.
 */
package com.ericsson.cms.tools.ui.client.portlet;

import java.util.List;

import com.ericsson.cms.tools.ui.client.Link;
import com.ericsson.cms.tools.ui.client.ToolsConstants;
import com.ericsson.cms.tools.ui.client.UiToolsLinkFetcher;
import com.ericsson.cms.tools.ui.client.UiToolsLinkFetcherAsync;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Label;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.container.Portlet;

/**
 * The tools portlet: the links of the server's links file, each opening its tool in a new
 * window, or a note when there are none.
 */
public class ClickThrough extends Portlet {

    /**
     * GWT.create yields the generated constants for the client's locale, which supply both the
     * title and the no-data text.
     */
    private final ToolsConstants constants = (ToolsConstants) GWT.create(ToolsConstants.class);

    public ClickThrough() {
        super("TOOLS");
        setTitle(constants.portletTitle());
        setDisplayName(constants.portletTitle());
        UiToolsLinkFetcherAsync fetcher = (UiToolsLinkFetcherAsync) GWT.create(UiToolsLinkFetcher.class);
        fetcher.getLinks(new NeptuneAsyncCallback<List<Link>>() {
            @Override
            public void onNeptuneSuccess(List<Link> links) {
                // Null and empty answers both show the no-data label rather than leaving the
                // portlet blank.
                if (links == null || links.isEmpty()) {
                    add(new Label(constants.portletNoData()));
                    return;
                }
                for (Link link : links) {
                    // Links are added in the order the server returned them, each with the target
                    // "_blank".
                    add(new Anchor(link.getDisplayName(), link.getHref(), "_blank"));
                }
            }

            @Override
            public void onNeptuneFailure(Throwable caught) {
                add(new Label(constants.portletNoData()));
            }
        });
    }
}
