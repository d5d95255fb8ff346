package solrafen.xml.jobnet._2006._01.types;

import javax.xml.bind.annotation.XmlRegistry;

/** The JobNET 2006/01 types, for JAXB contexts made from the package (XFire's JAXB binding). */
@XmlRegistry
public class ObjectFactory {
    public JobResult createJobResult() { return new JobResult(); }
    public SubmitRequest createSubmitRequest() { return new SubmitRequest(); }
    public SubmitResponse createSubmitResponse() { return new SubmitResponse(); }
}
