/*
 * JAXB bean for a session, marshalled as ApplicationData, Server, Statistics and Error in that
 * order. Each part is its own nested bean and stays null when its element is missing. A reader
 * walking from an event down to the cookie or to the file's bytes written has to allow for a null
 * at each step.
 */
package solrafen.xml.faspsessionnet._2006._01.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/** A transfer session as an event reports it. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SessionType", propOrder = {"applicationData", "server", "statistics", "error"})
public class SessionType {
    @XmlElement(name = "ApplicationData")
    protected ApplicationDataType applicationData;

    public ApplicationDataType getApplicationData() { return applicationData; }
    public void setApplicationData(ApplicationDataType value) { this.applicationData = value; }

    @XmlElement(name = "Server")
    protected HostType server;

    public HostType getServer() { return server; }
    public void setServer(HostType value) { this.server = value; }

    @XmlElement(name = "Statistics")
    protected SessionStatisticsType statistics;

    public SessionStatisticsType getStatistics() { return statistics; }
    public void setStatistics(SessionStatisticsType value) { this.statistics = value; }

    @XmlElement(name = "Error")
    protected ErrorType error;

    public ErrorType getError() { return error; }
    public void setError(ErrorType value) { this.error = value; }
}
