/*
 * JAXB type listing per-session statistics followed by per-file statistics; each list repeats and
 * may be empty.
 */
package solrafen.xml.faspsessionnet._2009._11.types;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/** The statistics of the sessions and files a request selected. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StatisticsResult", propOrder = {"sessionStatistics", "fileTransferStatistics"})
public class StatisticsResult {
    @XmlElement(name = "SessionStatistics")
    protected List<SessionStatistics> sessionStatistics;

    // Returns the live list and creates it empty when no SessionStatistics element was read, so
    // callers never get null.
    public List<SessionStatistics> getSessionStatistics() {
        if (sessionStatistics == null) { sessionStatistics = new ArrayList<SessionStatistics>(); }
        return sessionStatistics;
    }

    @XmlElement(name = "FileTransferStatistics")
    protected List<FileTransferStatistics> fileTransferStatistics;

    // Works like the session list: when there are no file elements, the caller gets an empty list,
    // not null.
    public List<FileTransferStatistics> getFileTransferStatistics() {
        if (fileTransferStatistics == null) { fileTransferStatistics = new ArrayList<FileTransferStatistics>(); }
        return fileTransferStatistics;
    }
}
