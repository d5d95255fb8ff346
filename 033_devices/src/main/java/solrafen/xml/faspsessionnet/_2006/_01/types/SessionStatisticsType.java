/*
 * JAXB bean wrapping the File element with the current file's statistics; the field is null when
 * the element is absent.
 */
package solrafen.xml.faspsessionnet._2006._01.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/** Statistics of a session: the current file. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SessionStatisticsType", propOrder = {"file"})
public class SessionStatisticsType {
    @XmlElement(name = "File")
    protected FileStatisticsType file;

    public FileStatisticsType getFile() { return file; }
    public void setFile(FileStatisticsType value) { this.file = value; }
}
