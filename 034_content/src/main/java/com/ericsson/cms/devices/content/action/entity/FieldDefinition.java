/*
 * Maps the JAXB root element fields, which holds a list of FieldDef entries, each written as a
 * field child element. A main method builds one custom-field definition and prints its XML.
 */
package com.ericsson.cms.devices.content.action.entity;

import com.ericsson.cms.prepack.common.util.JaxbMapper;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "fields")
@XmlAccessorType(XmlAccessType.FIELD)
public class FieldDefinition {

    @XmlElement(name = "field")
    public List<FieldDef> fields;

    public List<FieldDef> getFields() {
        return fields;
    }

    public void setFields(List<FieldDef> fields) {
        this.fields = fields;
    }
    
    /**
     * Builds one FieldDef for asset type TITLE, marked as custom with path QC_Require, and prints
     * the XML from JaxbMapper.toXml. The value stays null, so JAXB writes no value attribute.
     */
    public static void main(String[] args)
    		throws JAXBException {
    	FieldDefinition f = new FieldDefinition();
    	List<FieldDef> fields = new ArrayList<FieldDef>();
    	FieldDef d = new FieldDef();
    	d.setAssetTypes("TITLE");
    	d.setCustomField(true);
    	d.setPath("QC_Require");
    	fields.add(d);
    	f.setFields(fields);
        
    	System.out.println(JaxbMapper.toXml(f));
    }
}
