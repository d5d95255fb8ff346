/*
 * Parses the GetClusterJobs answer element. The jobs list is optional and becomes an array;
 * nextIndex is required and becomes a long.
 */
package vod.oss.tv2.microsoft;

import com.microsoft.www.tv2.server.vod.Xml;

import org.apache.axiom.om.OMElement;

/**
 * Answer of GetClusterJobs: the jobs and the index to ask from next time.
 */
public class GetClusterJobsResponse {

    private ArrayOfClusterJobStatus result;
    private long nextIndex;

    public ArrayOfClusterJobStatus getGetClusterJobsResult() {
        return result;
    }

    public long getNextIndex() {
        return nextIndex;
    }

    public static GetClusterJobsResponse parse(OMElement element) {
        GetClusterJobsResponse response = new GetClusterJobsResponse();
        // If GetClusterJobsResult is missing, the result stays null. If it is present but empty,
        // the result is an empty array.
        OMElement result = Xml.child(element, "GetClusterJobsResult");
        if (result != null) {
            response.result = ArrayOfClusterJobStatus.parse(result);
        }
        // Missing or non-numeric nextIndex text makes Long.parseLong throw NumberFormatException,
        // and the whole answer fails.
        response.nextIndex = Long.parseLong(Xml.text(element, "nextIndex"));
        return response;
    }
}
