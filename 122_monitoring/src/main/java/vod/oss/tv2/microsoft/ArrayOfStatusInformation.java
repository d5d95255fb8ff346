/*
 * Reads a list element into an array of StatusInformation, one for each child named
 * StatusInformation, kept in document order. Other children are skipped, and a list with no
 * matching children gives an empty array rather than null.
 */
package vod.oss.tv2.microsoft;

import com.microsoft.www.tv2.server.vod.StatusInformation;
import com.microsoft.www.tv2.server.vod.Xml;

import java.util.List;

import org.apache.axiom.om.OMElement;

public class ArrayOfStatusInformation {

    private StatusInformation[] statusInformation;

    public StatusInformation[] getStatusInformation() {
        return statusInformation;
    }

    public static ArrayOfStatusInformation parse(OMElement element) {
        List<OMElement> items = Xml.children(element, "StatusInformation");
        ArrayOfStatusInformation array = new ArrayOfStatusInformation();
        array.statusInformation = new StatusInformation[items.size()];
        for (int i = 0; i < items.size(); i++) {
            // If one item has an unknown Status or a bad date, the exception ends the parse of the
            // whole list.
            array.statusInformation[i] = StatusInformation.parse(items.get(i));
        }
        return array;
    }
}
