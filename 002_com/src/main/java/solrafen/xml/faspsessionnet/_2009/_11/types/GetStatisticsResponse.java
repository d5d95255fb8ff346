/*
 * JAXB root element that wraps the single StatisticsResult returned by a statistics call.
 */
package solrafen.xml.faspsessionnet._2009._11.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/** The statistics a GetStatisticsRequest asked for. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"statisticsResult"})
@XmlRootElement(name = "GetStatisticsResponse")
public class GetStatisticsResponse {
    // Stays null when the reply has no StatisticsResult element, so check it before reading its
    // lists.
    @XmlElement(name = "StatisticsResult")
    protected StatisticsResult statisticsResult;

    public StatisticsResult getStatisticsResult() { return statisticsResult; }
    public void setStatisticsResult(StatisticsResult value) { this.statisticsResult = value; }
}
