/*
 * Reads a list element into an array of ClusterJobStatus, one for each child named
 * ClusterJobStatus, kept in document order. Children with other names are skipped, and a list with
 * no matching children gives an empty array, not null.
 */
package vod.oss.tv2.microsoft;

import com.microsoft.www.tv2.server.vod.Xml;

import java.util.List;

import org.apache.axiom.om.OMElement;

public class ArrayOfClusterJobStatus {

    private ClusterJobStatus[] clusterJobStatus;

    public ClusterJobStatus[] getClusterJobStatus() {
        return clusterJobStatus;
    }

    public static ArrayOfClusterJobStatus parse(OMElement element) {
        List<OMElement> items = Xml.children(element, "ClusterJobStatus");
        ArrayOfClusterJobStatus array = new ArrayOfClusterJobStatus();
        array.clusterJobStatus = new ClusterJobStatus[items.size()];
        for (int i = 0; i < items.size(); i++) {
            // If any item fails to parse, the exception leaves the loop and no partial array is
            // returned.
            array.clusterJobStatus[i] = ClusterJobStatus.parse(items.get(i));
        }
        return array;
    }
}
