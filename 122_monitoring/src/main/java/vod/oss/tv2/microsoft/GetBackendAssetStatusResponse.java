/*
 * Parses the GetBackendAssetStatus answer element. It reads the optional result list and the
 * required nextIndex, matching child elements by local name.
 */
package vod.oss.tv2.microsoft;

import com.microsoft.www.tv2.server.vod.Xml;

import org.apache.axiom.om.OMElement;

/**
 * Answer of GetBackendAssetStatus: the statuses and the index to ask from next time.
 */
public class GetBackendAssetStatusResponse {

    private ArrayOfStatusInformation result;
    private long nextIndex;

    public ArrayOfStatusInformation getGetBackendAssetStatusResult() {
        return result;
    }

    public long getNextIndex() {
        return nextIndex;
    }

    public static GetBackendAssetStatusResponse parse(OMElement element) {
        GetBackendAssetStatusResponse response = new GetBackendAssetStatusResponse();
        // If the result element is missing, the result stays null, so callers must check for null.
        // An empty result element gives an empty array instead.
        OMElement result = Xml.child(element, "GetBackendAssetStatusResult");
        if (result != null) {
            response.result = ArrayOfStatusInformation.parse(result);
        }
        // nextIndex is required. A missing element passes null to Long.parseLong, which throws
        // NumberFormatException, and non-numeric text does the same.
        response.nextIndex = Long.parseLong(Xml.text(element, "nextIndex"));
        return response;
    }
}
