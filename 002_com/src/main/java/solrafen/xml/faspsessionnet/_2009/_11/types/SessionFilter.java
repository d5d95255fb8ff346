/*
 * JAXB type holding a repeatable JobId element, one for each job id to select.
 */
package solrafen.xml.faspsessionnet._2009._11.types;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/** Selects the sessions of the given job ids. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SessionFilter", propOrder = {"jobId"})
public class SessionFilter {
    @XmlElement(name = "JobId")
    protected List<String> jobId;

    // Creates the list on first use and returns the live list, so callers add ids to it directly;
    // there is no setter, and an empty list marshals no JobId element.
    public List<String> getJobId() {
        if (jobId == null) { jobId = new ArrayList<String>(); }
        return jobId;
    }
}
