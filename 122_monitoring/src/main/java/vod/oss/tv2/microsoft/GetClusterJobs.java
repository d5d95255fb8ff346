/*
 * Builds the GetClusterJobs request element in the OSS namespace. It writes the start index, which
 * is 0 unless set, and the status filter only when one was given.
 */
package vod.oss.tv2.microsoft;

import com.microsoft.www.tv2.server.vod.JobStatusCode;
import com.microsoft.www.tv2.server.vod.Xml;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;

/**
 * Request of the branch's GetClusterJobs operation: the cluster jobs from a start index.
 */
public class GetClusterJobs {

    private long startIndex;
    private JobStatusCode statusFilter;

    public void setStartIndex(long startIndex) {
        this.startIndex = startIndex;
    }

    public void setStatusFilter(JobStatusCode statusFilter) {
        this.statusFilter = statusFilter;
    }

    public OMElement getOMElement(OMFactory factory) {
        OMElement request = Xml.element(factory, Xml.OSS_NS, "GetClusterJobs");
        // startIndex is written first and statusFilter after it, both in the parent's OSS
        // namespace.
        Xml.addText(factory, request, "startIndex", startIndex);
        // A null filter leaves the element out. A set filter is written as its code text, for
        // example Failed or Any.
        if (statusFilter != null) {
            Xml.addText(factory, request, "statusFilter", statusFilter);
        }
        return request;
    }
}
