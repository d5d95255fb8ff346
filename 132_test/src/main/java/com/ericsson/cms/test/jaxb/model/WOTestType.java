/*
 * Root element WOTest describing one test to run. templateName and timeoutSecs come from
 * attributes bound through the setters, and parameters come from Parameter elements nested in a
 * ParameterList wrapper. toString renders all of it on one line.
 */
package com.ericsson.cms.test.jaxb.model;

import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="WOTest")
public class WOTestType {
    String templateName;
    /**
     * Kept as text rather than a number, so no conversion or range check happens when the XML is
     * bound.
     */
    String timeoutSecs;
    /**
     * The wrapper maps XML shaped like <ParameterList><Parameter .../></ParameterList>, and each
     * Parameter becomes a ParameterType.
     */
    @XmlElementWrapper(name="ParameterList") 
    @XmlElement(name="Parameter",type=ParameterType.class)
    List<ParameterType> ParameterList;
    public WOTestType() {}
    @XmlAttribute
    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }
    public String getTemplateName() {
        return templateName;
    }
    @XmlAttribute
    public void setTimeoutSecs(String timeoutSecs) {
        this.timeoutSecs = timeoutSecs;
    }
    public String getTimeoutSecs() {
        return timeoutSecs;
    }
    public void setParameterList (List<ParameterType> ParameterList) {
        this.ParameterList = ParameterList;
    }
    public List<ParameterType> getParameterList () {
        return ParameterList;
    }
    /**
     * If no ParameterList element was present, the list is null and no parameters are
     * printed.
     */
    public String toString() {
        StringBuffer tmp = new StringBuffer();
        // For example, this gives "templateName=t1 timeoutSecs=30", followed by each parameter's
        // own string, separated by spaces.
        tmp.append("templateName="+templateName);
        tmp.append(" timeoutSecs="+timeoutSecs);
        if(ParameterList != null) for(ParameterType parm : ParameterList) {
            tmp.append(" "+parm.toString()); 
        }
        return tmp.toString();
    }
}
