/*
 * JAXB root element carrying the JobResult of a submit; the id in that result names the new job.
 */
package solrafen.xml.jobnet._2006._01.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/** JobNET Submit answer: the job made. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"jobResult"})
@XmlRootElement(name = "SubmitResponse")
public class SubmitResponse {
    // required only shapes the schema; JAXB does not reject a reply without it, so this field can
    // still be null.
    @XmlElement(name = "JobResult", required = true)
    protected JobResult jobResult;

    public JobResult getJobResult() { return jobResult; }
    public void setJobResult(JobResult jobResult) { this.jobResult = jobResult; }
}
