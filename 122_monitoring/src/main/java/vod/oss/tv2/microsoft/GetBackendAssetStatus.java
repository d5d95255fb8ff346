/*
 * Builds the GetBackendAssetStatus request element. The setters store the paging index and the
 * filter options, and getOMElement writes them as children in the OSS namespace. Booleans that
 * were never set are written as false, and a start index that was never set is written as 0.
 */
package vod.oss.tv2.microsoft;

import com.microsoft.www.tv2.server.vod.AssetStatus;
import com.microsoft.www.tv2.server.vod.Xml;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;

/**
 * Request of the back end's GetBackendAssetStatus operation: the asset statuses from a start index.
 */
public class GetBackendAssetStatus {

    private boolean filterByStatus;
    private boolean includeExpiredAssets;
    private AssetStatus filterStatus;
    private long startIndex;

    public void setFilterByStatus(boolean filterByStatus) {
        this.filterByStatus = filterByStatus;
    }

    public void setIncludeExpiredAssets(boolean includeExpiredAssets) {
        this.includeExpiredAssets = includeExpiredAssets;
    }

    public void setFilterStatus(AssetStatus filterStatus) {
        this.filterStatus = filterStatus;
    }

    public void setStartIndex(long startIndex) {
        this.startIndex = startIndex;
    }

    public OMElement getOMElement(OMFactory factory) {
        OMElement request = Xml.element(factory, Xml.OSS_NS, "GetBackendAssetStatus");
        // The children are written in this order: startIndex, includeExpiredAssets,
        // filterByStatus, filterStatus. Each value goes through String.valueOf, so 0 becomes "0"
        // and true becomes "true". addText uses the parent's namespace, so every child is in the
        // OSS namespace.
        Xml.addText(factory, request, "startIndex", startIndex);
        Xml.addText(factory, request, "includeExpiredAssets", includeExpiredAssets);
        Xml.addText(factory, request, "filterByStatus", filterByStatus);
        // filterStatus is left out when it is null, even if filterByStatus is true. When it is
        // set, it is written as its code text, such as Succeeded.
        if (filterStatus != null) {
            Xml.addText(factory, request, "filterStatus", filterStatus);
        }
        return request;
    }
}
