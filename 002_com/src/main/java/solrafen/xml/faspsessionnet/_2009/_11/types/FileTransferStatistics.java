/*
 * Binds one file's statistics as optional Path and Status elements, written in that order.
 */
package solrafen.xml.faspsessionnet._2009._11.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/** Statistics of one file of a session: its path and status. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FileTransferStatistics", propOrder = {"path", "status"})
public class FileTransferStatistics {
    @XmlElement(name = "Path")
    protected String path;

    public String getPath() { return path; }
    public void setPath(String value) { this.path = value; }

    // Status is a plain string, so any value the server sends is accepted as is.
    @XmlElement(name = "Status")
    protected String status;

    public String getStatus() { return status; }
    public void setStatus(String value) { this.status = value; }
}
