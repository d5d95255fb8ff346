package solrafen.xml.jobnet._2006._01.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/** The job the server made of a submit: its id, by which its statistics are asked for. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "JobResult", propOrder = {"id"})
public class JobResult {
    @XmlElement(name = "ID", required = true)
    protected String id;

    public String getID() { return id; }
    public void setID(String id) { this.id = id; }
}
