/*
 * Root element WOTestList holding WOTest entries as repeated WOTest children with no wrapper.
 * toString prints one line per test, and main unmarshals a file with a context built from this
 * class and prints the result.
 */
package com.ericsson.cms.test.jaxb.model;

import java.io.File;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "WOTestList")
public class WOTestsType {
	/**
	 * Bound on the field, and the name must match the child elements: with no WOTest children the
	 * list is not filled in and stays null.
	 */
	@XmlElement(name="WOTest", type=WOTestType.class)
	List<WOTestType> woTestList;
	
	public void setWOTestList (List<WOTestType> woTestList) {
		this.woTestList = woTestList;
	}
	
	public List<WOTestType> getWOTestList () {
		return woTestList;
	}
	
	public String toString() {
	    StringBuffer tmp = new StringBuffer();
        List<WOTestType> woTestList = getWOTestList();
        // Each test's line ends with a newline, so two tests give two lines.
        for (WOTestType test : woTestList) {
            tmp.append(test.toString()+"\n");
        }
        return tmp.toString();
	}
	
	public static void main(String[] args) throws Exception {
		try {
			File file = new File("C:/eclipse/workspaces/cms2_5/cms_tester/wotests_contentmgmt.xml");
			// The context is built from this class alone; WOTestType and ParameterType are reached
			// through its annotations.
			JAXBContext jaxbContext = JAXBContext.newInstance(WOTestsType.class);
			
			Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
			WOTestsType woTests = (WOTestsType) jaxbUnmarshaller.unmarshal(file);
			System.out.println(woTests.toString());
		} catch (JAXBException e) {
			e.printStackTrace();
		}

	}
}
