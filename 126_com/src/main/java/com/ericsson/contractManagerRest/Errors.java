package com.ericsson.contractManagerRest;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The errors of a request.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "errors", namespace = "http://contracts.example/contractmanager")
@XmlRootElement(name = "Errors", namespace = "http://contracts.example/contractmanager")
public class Errors {

    @XmlElement(name = "Error", namespace = "http://contracts.example/contractmanager")
    protected List<String> error;

    /** The live list (made on first use); add to it to change the resource. */
    public List<String> getError() {
        if (error == null) {
            error = new ArrayList<String>();
        }
        return error;
    }
}
