package com.ericsson.cms.test.jaxb;

import com.ericsson.cms.test.TestResults;
import com.ericsson.cms.test.jaxb.model.ObjectFactory;
import com.ericsson.cms.test.jaxb.model.TestResultsType;

import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.apache.log4j.Logger;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Marshals TestResults to XML and unmarshals it back, with a new JAXB context for each call.
 */
public class TesterJaxbService {
  
  /** The JAXB context path. */
  private final String JAXB_CONTEXT_PATH = "com.ericsson.cms.test.jaxb.model";
  
  private static Logger logger =  Logger.getLogger(TesterJaxbService.class);

  /**
   * JAXB marshal test results object into a string.
   * 
   * @param results test results object
   * @return string representation
   * @throws Exception on marshalling error
   */
  public String marshalTestResults(TestResults results)throws Exception{
    // Null input yields null instead of an empty document.
    if (results == null) return null;
    StringWriter writer = new StringWriter();
    marshalTestResults(results, writer);
    return writer.toString();
  }
  
  /**
   * JAXB marshal test results object into a writer.
   * 
   * @param results test results object
   * @param writer the writer
   * @throws Exception on marshalling error
   */
  public void marshalTestResults(TestResults results, Writer writer)throws Exception{
    // Any failure is logged and rethrown wrapped in a plain Exception with the same message.
    try {
      TesterJaxbFactory jaxbFactory = new TesterJaxbFactory();
      TestResultsType type = jaxbFactory.createTestResultsType(results);
      ObjectFactory factory = new ObjectFactory();
      // The root element must be wrapped in a JAXBElement because TestResultsType carries no
      // XmlRootElement annotation.
      JAXBElement<TestResultsType> root = factory.createTestResults(type);
      Marshaller mar = createMarshaller(); 
      mar.marshal(root, writer);
      return;
    } catch (Exception ex) {
      String msg = "Unable to marshal test results";
      logger.error(msg, ex);
      throw new Exception(msg, ex);
    }
  }

  /**
   * JAXB unmarshal test results object from a reader. 
   * 
   * @param reader the reader
   * @return test results object
   * @throws Exception on unmarshalling error
   */
  @SuppressWarnings("unchecked")
  public TestResults unmarshalTestResults(Reader reader)throws Exception{
    try {
      Unmarshaller umar = createUnmarshaller();
      // Parse with external entities disabled
      SAXParserFactory spf = SAXParserFactory.newInstance();
      // Namespace awareness is needed for JAXB to match element names when reading through a SAX
      // source.
      spf.setNamespaceAware(true);
      // These three features keep the parser from fetching external entities or DTDs named in the
      // input.
      spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      XMLReader xmlReader = spf.newSAXParser().getXMLReader();
      // Unmarshal the test results.
      JAXBElement<TestResultsType> root = (JAXBElement<TestResultsType>)umar.unmarshal(new SAXSource(xmlReader, new InputSource(reader)));
      TestResultsType results = root.getValue();
      TesterJaxbFactory jaxbFactory = new TesterJaxbFactory();
      return jaxbFactory.createTestResults(results);
    }
    // Let's log any unmarshalling exceptions
    catch (Exception ex) {
      // Unlike the marshal path, the cause's message is appended to the logged and rethrown
      // message.
      String msg = "Unable to unmarshal test results: " + ex.getMessage();
      logger.error(msg, ex);
      throw new Exception(msg, ex);
    }
  }
  
  /**
   * JAXB unmarshal test results object from an XML string.
   * 
   * @param xml xml string
   * @return test results object
   * @throws Exception on unmarshalling error
   */
  public TestResults unmarshalTestResults(String xml)throws Exception{
    // Null input yields null without calling the parser.
    if (xml == null) return null;
    StringReader reader = new StringReader(xml);
    return unmarshalTestResults(reader);
  }
  
  /*
   * Create JAXB marshaller
   */
  private Marshaller createMarshaller() throws JAXBException{
    // The context is built from the package name, so this package must keep its ObjectFactory.
    JAXBContext jc = JAXBContext.newInstance(JAXB_CONTEXT_PATH);
    Marshaller mar = jc.createMarshaller();
    // Output is indented, so the XML string contains line breaks and spacing.
    mar.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
    return mar;
  }
  
  /*
   * Create JAXB unmarshaller
   */
  private Unmarshaller createUnmarshaller() throws JAXBException{
    // Create a new instance of the JAXBContext
    JAXBContext jc = JAXBContext.newInstance(JAXB_CONTEXT_PATH);
    // Create a new JAXB unmarshaller
    return jc.createUnmarshaller();
  }


}
