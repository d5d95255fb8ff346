/*
 * JAXB root element for a statistics request, carrying an optional session filter and an optional
 * file transfer filter, which are marshalled in that order as propOrder fixes.
 */
package solrafen.xml.faspsessionnet._2009._11.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/** Asks for the statistics of the sessions or file transfers a filter selects. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"sessionFilter", "fileTransferFilter"})
@XmlRootElement(name = "GetStatisticsRequest")
public class GetStatisticsRequest {
    // Marshalled as the SessionFilter element; when left null, JAXB writes no element for it.
    @XmlElement(name = "SessionFilter")
    protected SessionFilter sessionFilter;

    public SessionFilter getSessionFilter() { return sessionFilter; }
    public void setSessionFilter(SessionFilter value) { this.sessionFilter = value; }

    // Marshalled after SessionFilter. Either filter may be null, and nothing in this class
    // requires one to be set.
    @XmlElement(name = "FileTransferFilter")
    protected FileTransferFilter fileTransferFilter;

    public FileTransferFilter getFileTransferFilter() { return fileTransferFilter; }
    public void setFileTransferFilter(FileTransferFilter value) { this.fileTransferFilter = value; }
}
