/*
 * Removes one tracking site's status entry from a title's document in the SITE index. run fetches
 * the document and its version, strips the entry from the raw JSON text with updateSource, and
 * writes the result back with that version. If the entry is absent, nothing is written.
 */
package com.ericsson.cms.search.cmd;

import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.util.ElasticSearchConnection;
import com.ericsson.cms.search.util.ElasticSearchUtil;

import org.apache.log4j.Logger;
import org.elasticsearch.action.get.GetRequestBuilder;
import org.elasticsearch.action.get.GetResponse;
import org.elasticsearch.action.index.IndexRequestBuilder;
import org.elasticsearch.client.transport.TransportClient;

public class DeleteTrackingSiteTitleCommand
    extends BaseTitleCommand
{
    private static Logger logger = Logger.getLogger(DeleteTrackingSiteTitleCommand.class);

    private String strTitleId;
    private int siteId;

    public DeleteTrackingSiteTitleCommand(int trackingSiteId)
    {
        super(ElasticSearchIndexType.SITE);
        siteId = trackingSiteId;

    }

    public DeleteTrackingSiteTitleCommand(long titleId, int trackingSiteId)
    {
        this(trackingSiteId);
        strTitleId = String.valueOf(titleId);
    }

    /**
     * The single-argument constructor leaves the title id unset, so it has to be supplied here
     * before run.
     */
    public void setTitleId(long titleId)
    {
        strTitleId = String.valueOf(titleId);
    }

    @Override
    public boolean run(final ElasticSearchConnection esConnection)
    {
        TransportClient client = esConnection.getTransportClient();
        try
        {
            GetRequestBuilder request = client.prepareGet(indexName,
                                                          typeName,
                                                          strTitleId);
            GetResponse response = request.execute().actionGet(esConnection
                .getReadTimeoutMs());

            // This version is sent with the write, so if the document changed after the read the
            // index request fails with a version conflict and run returns false.
            long version = response.getVersion();
            String source = response.getSourceAsString();

            String newSource = updateSource(source, siteId);
            // A null result means there is no entry to remove, and that counts as success.
            if (newSource == null)
                return true;

            IndexRequestBuilder saveRequest = client
                .prepareIndex(indexName, "title", strTitleId);
            saveRequest.setSource(newSource);
            saveRequest.setVersion(version);

            saveRequest.execute().actionGet(esConnection.getWriteTimeoutMs());
            return (true);
        }
        catch (Exception ex)
        {
            logger.error("Could not delete tracking site title " + strTitleId, ex);
            return (false);
        }
    }

    /**
     * Removes the site status entry of the given site from the JSON source.
     * Returns null if the entry is not present.
     */
    public static String updateSource(String source, int siteId)
    {
        String key = ElasticSearchUtil.createSiteStatusKey(siteId);
        int startIndex = source.indexOf("\"" + key);
        if (startIndex < 0)
            return (null);
        // The comma found at 14 ends the cut, giving {"x":1,"y":2}. If no comma follows the key,
        // the entry is the last property, so the cut runs from the preceding comma to the closing
        // brace.
        int endIndex = source.indexOf(',', startIndex + key.length() + 2);
        // Worked case with key k on {"a":1,"k":2,"b":3}: startIndex is 7, the comma search starts
        // at 10 and finds 12, which becomes 13 after the increment, leaving {"a":1,"b":3}.
        if (endIndex < 0)
        {
            // For {"a":1,"k":2}, the brace is at 12 and the preceding comma at 6, giving {"a":1}.
            // With no comma before the key, the cut starts at the key itself. A last brace before
            // the key yields null.
            int closeIndex = source.lastIndexOf('}');
            if (closeIndex < startIndex)
                return (null);
            int commaIndex = source.lastIndexOf(',', startIndex);
            return (source.substring(0, commaIndex < 0 ? startIndex : commaIndex)
                + source.substring(closeIndex));
        }
        endIndex++;
        // A newline right after the comma is removed as well, so pretty-printed source is left
        // without a blank line.
        if (source.charAt(endIndex) == '\n')
            endIndex++;
        return (source.substring(0, startIndex) + source.substring(endIndex));
    }
}
