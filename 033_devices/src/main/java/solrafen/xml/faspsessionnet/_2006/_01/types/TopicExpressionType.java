/*
 * JAXB bean holding the topic names as repeated Topic elements, one element per list entry.
 */
package solrafen.xml.faspsessionnet._2006._01.types;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/** The session event topics a subscription asks for (e.g. FileStop, SessionError). */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TopicExpressionType", propOrder = {"topic"})
public class TopicExpressionType {
    @XmlElement(name = "Topic")
    protected List<String> topic;

    // The list is created lazily and stored, so every call returns the same live list; callers add
    // topics to it, since there is no setter.
    public List<String> getTopic() {
        if (topic == null) { topic = new ArrayList<String>(); }
        return topic;
    }
}
