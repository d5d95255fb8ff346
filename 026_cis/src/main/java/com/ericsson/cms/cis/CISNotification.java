/*
 * Builds CIS notification XML messages that carry one title's metadata to each qualified CIS
 * entry. getCISNotification picks a template builder by CISMode and marshals a CISNotification
 * with JAXB. The template's query result holds the ADI_METADATA marker, which is replaced with the
 * title XML by plain string replacement before the text is parsed again. One resulting Document is
 * shared by every qualified entry: for each entry with callout URLs the QueryResult queryRef is
 * set from that entry's query id and the Document is serialized. Default namespace declarations
 * are patched into the serialized text when they are absent.
 */
package com.ericsson.cms.cis;

import com.ericsson.cms.cis.resources.CISNotificationResponse;
import com.ericsson.cms.cis.resources.CISQualifiedData;
import com.ericsson.cms.cis.util.CISUtil;
import com.ericsson.cms.cis.util.XmlUtil;
import com.ericsson.cms.sites.core.entities.CISMode;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.apache.log4j.Logger;
import org.torvitro.schemas._130_2._2008a.core.ContentType;
import org.torvitro.schemas._130_4._2011.cis.CISNotificationType;
import org.torvitro.schemas._130_4._2011.cis.query.VOD11BasicQueryResultType;
import org.torvitro.schemas._130_4._2011.cis.query.VOD30BasicQueryResultType;
import org.torvitro.schemas._130_8._2011.gis.QueryResultType;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * This class provides method to get CIS Notification
 * For given TITLE provide List<CISQualifiedData> as input and return list of CISNotificationResponse, each holding a CIS Notification xml string, as output.
 */

public class CISNotification {

  /**
   * Text expected when the CISNotification root already declares the core namespace as its
   * default; its absence triggers the insertion below.
   */
  private static final String CISXMLNSCORE = "CISNotification xmlns=\"http://www.torvitro.org/schemas/130-2/2008a/core\"";
  /**
   * Same check for the ADI3 element and the CableLabs core 3.0 namespace.
   */
  private static final String ADI3XMLNSCORE = "ADI3 xmlns=\"urn:cablelabs:md:xsd:core:3.0\"";
  private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(CISNotification.class));
  private static final String NOTICE_TYPE = "new";
  /**
   * Placeholder queryRef written into the template; getCISNotification sets the QueryResult
   * queryRef to each entry's query id before serializing.
   */
  private static final String QUERY_REF = "query_ref_missing";
  /**
   * Prefixed name used to find the QueryResult element in the serialized template, so it only
   * matches while the template uses the ns2 prefix for that element.
   */
  private static final String XML_QUERYRESULT_ELEMENT = "ns2:QueryResult";
  private static final String XML_QUERYREF_ATTRIBUTE = "queryRef";
  /**
   * Marker placed in the template where the title metadata goes; String.replace substitutes every
   * occurrence, so the text must not appear elsewhere in the template.
   */
  private static final String ADIMETADATA = "ADI_METADATA";
  /**
   * In VOD 3.0 templates the marker is the only ADI3 item, so the whole ADI3 element, not just its
   * text, is replaced by the title XML; this needs the element serialized unprefixed and exactly
   * like this.
   */
  private static final String ADI3_REPLACE_STRING = "<ADI3>" + ADIMETADATA + "</ADI3>";
  /**
   * In VOD 1.1 templates only the bare marker text is replaced, leaving whatever markup surrounds
   * it.
   */
  private static final String ADI11_REPLACE_STRING =  ADIMETADATA ;
  /**
   * Each notification reports a single result, since it carries one title.
   */
  private static final BigInteger RESULT_SET_SIZE = BigInteger.valueOf(1);
  /**
   * Fixed message id placeholder; nothing in this class replaces it.
   */
  private static final String MESSAGE_UID = "msg_uid_missing";

  /**
   * All members are static, so instances are not created.
   */
  private CISNotification(){}

  /**
   *
   * @param qualifiedDataList - List of CISQualifiedData
   * @param titleXmlAsString - Title metadata in CISMode specification format.
   * @param siteId - Site Id.
   * @param cisMode - cis mode.
   * @return List of CISNotificationResponse
   * @throws JAXBException
   * @throws SAXException
   * @throws IOException
   * @throws ParserConfigurationException
   * @throws TransformerFactoryConfigurationError
   * @throws TransformerException
   */
  public static List<CISNotificationResponse> getCISNotification(List<CISQualifiedData> qualifiedDataList, String  titleXmlAsString, Integer siteId, CISMode cisMode ) throws JAXBException,
      SAXException, IOException, ParserConfigurationException, TransformerFactoryConfigurationError, TransformerException {

    // fail when title metadata in Specification format not found.
    if (titleXmlAsString == null || titleXmlAsString.isEmpty()) {
      // The specification name is looked up only so the error message says which format was
      // missing.
      String specificationName = CISUtil.getSpecificationNameByCisMode(cisMode);
      throw new IllegalArgumentException("Unable to get title metadata in Specification format: " + specificationName);
    }

    // Stays empty when the input list is empty or no entry has callout URLs; qualifiedDataList
    // itself must not be null.
    List<CISNotificationResponse> cisNotificationResponseList = new ArrayList<>();

    if (!qualifiedDataList.isEmpty()) {
      // CMS identity and system id come from the first entry only and go into the single shared
      // template, so every entry gets the same values.
      String cmsIdentity = qualifiedDataList.get(0).getCmsIdentity();
      String cmsSystemId = qualifiedDataList.get(0).getCmsSystemId();

      Document cisNotificatinResponseWithAdi3Doc;
      // BLACKARROWADI30 and STDADI11 get the VOD 1.1 template; every other mode, null included,
      // gets the VOD 3.0 one. Each builder must be paired with its own splice method, since each
      // replace target exists only in its own template.
      if (cisMode == CISMode.BLACKARROWADI30 || cisMode == CISMode.STDADI11) {
        Document genericCISNotificationXmlDoc = getCISNotificationResponseXMLVOD11(siteId, cmsIdentity, cmsSystemId);
        cisNotificatinResponseWithAdi3Doc = addTitleAdi11InCISNotificationReponse(genericCISNotificationXmlDoc, titleXmlAsString);
      } else {
        Document genericCISNotificationXmlDoc = getCISNotificationResponseXML(siteId, cmsIdentity, cmsSystemId);
        cisNotificatinResponseWithAdi3Doc = addTitleAdi3InCISNotificationReponse(genericCISNotificationXmlDoc, titleXmlAsString);
      }

      // Entries without callout URLs are skipped, so the output can be shorter than the input.
      for (CISQualifiedData qData: qualifiedDataList) {
        CISNotificationResponse cisNotificationResponse = new CISNotificationResponse();
        List<String> calloutUrls = qData.getCallOutURLs();
        if (calloutUrls != null && !calloutUrls.isEmpty()) {
          cisNotificationResponse.setCalloutUrls(calloutUrls);
          cisNotificationResponse.setCisId(qData.getCisId());

          // The same Document is reused across iterations: the current entry's query id is set
          // before serializing, so each string carries its own id, and strings already built are
          // not affected.
          XmlUtil.updateXmlAttribute(cisNotificatinResponseWithAdi3Doc, XML_QUERYRESULT_ELEMENT, XML_QUERYREF_ATTRIBUTE, qData.getQueryId());
          String cisNotificatinResponseWithAdi3String =  XmlUtil.getDocumentAsString(cisNotificatinResponseWithAdi3Doc);

          if (!cisNotificatinResponseWithAdi3String.contains(CISXMLNSCORE)) {
            cisNotificatinResponseWithAdi3String = cisNotificatinResponseWithAdi3String.replace("CISNotification xmlns", "CISNotification xmlns=\"http://www.torvitro.org/schemas/130-2/2008a/core\" xmlns");
          }

          // Same patch for the spliced ADI3 element; VOD 1.1 output without the text "ADI3 xmlns"
          // passes through unchanged.
          if (!cisNotificatinResponseWithAdi3String.contains(ADI3XMLNSCORE)) {
            cisNotificatinResponseWithAdi3String = cisNotificatinResponseWithAdi3String.replace("ADI3 xmlns", "ADI3 xmlns=\"urn:cablelabs:md:xsd:core:3.0\" xmlns");
          }

          cisNotificationResponse.setCisNotificationResponseXML(cisNotificatinResponseWithAdi3String);
          cisNotificationResponseList.add(cisNotificationResponse);
        }
      }
    }

    return cisNotificationResponseList;
  }

  /**
   * Serializes the VOD 3.0 template, replaces "<ADI3>ADI_METADATA</ADI3>" with the reformatted
   * title XML, reformats the result and parses it into a new Document. If the target text is
   * absent, the template comes back without the title. If the splice breaks well-formedness,
   * parsing throws SAXException.
   */
  public static Document addTitleAdi3InCISNotificationReponse(Document cisNotificationXmlDoc, String titleXmlAsString) throws SAXException, IOException, TransformerFactoryConfigurationError, TransformerException, ParserConfigurationException {
    String titleAdi3WithoutXmlDeclaration = XmlUtil.reformatXml(titleXmlAsString, true, true);
    String cisNotificationXmlString = XmlUtil.getDocumentAsString(cisNotificationXmlDoc);
    String cisNotificatinResponseWithAdi3String =  cisNotificationXmlString.replace(ADI3_REPLACE_STRING, titleAdi3WithoutXmlDeclaration);
    String cisNotificatinResponseWithAdi3Formatted = XmlUtil.reformatXml(cisNotificatinResponseWithAdi3String, false, true);
    logger.debug("CISNotification template after appending title ADI3:\n" + cisNotificatinResponseWithAdi3Formatted);
    return XmlUtil.getXmlStringAsDocument(cisNotificatinResponseWithAdi3Formatted);
  }

  /**
   * Same steps for the VOD 1.1 template, but only the bare marker is replaced, so the title XML
   * lands inside the markup that held the marker.
   */
  public static Document addTitleAdi11InCISNotificationReponse(Document cisNotificationXmlDoc, String titleXmlAsString) throws SAXException, IOException, TransformerFactoryConfigurationError, TransformerException, ParserConfigurationException {
    String titleAdi3WithoutXmlDeclaration = XmlUtil.reformatXml(titleXmlAsString, true, true);
    String cisNotificationXmlString = XmlUtil.getDocumentAsString(cisNotificationXmlDoc);
    String cisNotificatinResponseWithAdi3String =  cisNotificationXmlString.replace(ADI11_REPLACE_STRING, titleAdi3WithoutXmlDeclaration);
    String cisNotificatinResponseWithAdi3Formatted = XmlUtil.reformatXml(cisNotificatinResponseWithAdi3String, false, true);
    logger.debug("CISNotification template after appending title ADI3:\n" + cisNotificatinResponseWithAdi3Formatted);
    return XmlUtil.getXmlStringAsDocument(cisNotificatinResponseWithAdi3Formatted);
  }

  /**
   * For CISModes other than BLACKARROWADI30 and STDADI11 (VOD 3.0 query result).
   * @param siteId
   * @param identity
   * @param systemId
   * @return CISNotificationResponse xml as Document
   * @throws JAXBException
   * @throws SAXException
   * @throws IOException
   * @throws ParserConfigurationException
   */
  public static Document getCISNotificationResponseXML(Integer siteId, String identity, String systemId) throws JAXBException, SAXException, IOException, ParserConfigurationException {
    // Three factories are needed because the notification, the query result and the VOD 3.0 result
    // type live in different schema packages.
    org.torvitro.schemas._130_8._2011.gis.ObjectFactory gisObjectFactory = new org.torvitro.schemas._130_8._2011.gis.ObjectFactory();
    org.torvitro.schemas._130_4._2011.cis.ObjectFactory cisObjectFactory = new org.torvitro.schemas._130_4._2011.cis.ObjectFactory();
    org.torvitro.schemas._130_4._2011.cis.query.ObjectFactory queryObjectFactory = new org.torvitro.schemas._130_4._2011.cis.query.ObjectFactory();

    CISNotificationType cisNotification = cisObjectFactory.createCISNotificationType();
    cisNotification.setIdentity(identity);
    cisNotification.setSystem(systemId);
    cisNotification.setMessageId(MESSAGE_UID);
    cisNotification.setNoticeType(NOTICE_TYPE);
    cisNotification.setVersion("1.0");

    QueryResultType queryResult = gisObjectFactory.createQueryResultType();
    queryResult.setQueryRef(QUERY_REF);
    queryResult.setResultSetSize(RESULT_SET_SIZE);
    VOD30BasicQueryResultType vod30QueryResult = queryObjectFactory.createVOD30BasicQueryResultType();
    List<String> adi3List = vod30QueryResult.getADI3();
    // The marker is the only ADI3 entry, so the marshalled template holds one ADI3 element whose
    // text addTitleAdi3InCISNotificationReponse looks for.
    adi3List.add(ADIMETADATA);
    // The JAXBElement gives the concrete result its element name for the abstract
    // BasicQueryResultAbstract slot.
    JAXBElement<VOD30BasicQueryResultType> vod30QueryResultType = queryObjectFactory.createVOD30BasicQueryResult(vod30QueryResult);
    queryResult.setBasicQueryResultAbstract(vod30QueryResultType);
    JAXBElement<CISNotificationType> cisNotificationElement = cisObjectFactory.createCISNotification(cisNotification);
    // The element built just above wraps this same object, so a query result set afterwards is
    // still marshalled.
    cisNotification.setQueryResult(queryResult);

    // The VOD 3.0 result class is listed beside the root so the context knows the concrete type
    // placed in the abstract slot.
    JAXBContext jaxbContext = JAXBContext.newInstance(CISNotificationType.class, VOD30BasicQueryResultType.class);
    Marshaller marshaller = jaxbContext.createMarshaller();
    marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    marshaller.marshal(cisNotificationElement, outputStream);
    // The marshaller's default output encoding is UTF-8, so the bytes are decoded with the same
    // charset.
    String cisNotificationResponse = outputStream.toString("UTF-8");
    logger.debug("CISNotification template before appending title ADI3:\n" + cisNotificationResponse);
    return XmlUtil.getXmlStringAsDocument(cisNotificationResponse);
  }

  /**
   * For CISMode BLACKARROWADI30 and STDADI11 (VOD 1.1 query result).
   * @param siteId
   * @param identity
   * @param systemId
   * @return CISNotificationResponse xml as Document
   * @throws JAXBException
   * @throws SAXException
   * @throws IOException
   * @throws ParserConfigurationException
   */
  public static Document getCISNotificationResponseXMLVOD11(Integer siteId, String identity, String systemId) throws JAXBException, SAXException, IOException, ParserConfigurationException {
    org.torvitro.schemas._130_8._2011.gis.ObjectFactory gisObjectFactory = new org.torvitro.schemas._130_8._2011.gis.ObjectFactory();
    org.torvitro.schemas._130_4._2011.cis.ObjectFactory cisObjectFactory = new org.torvitro.schemas._130_4._2011.cis.ObjectFactory();
    org.torvitro.schemas._130_4._2011.cis.query.ObjectFactory queryObjectFactory = new org.torvitro.schemas._130_4._2011.cis.query.ObjectFactory();
    // The core factory supplies the ContentType that carries the marker.
    org.torvitro.schemas._130_2._2008a.core.ObjectFactory coreObjectFactory = new org.torvitro.schemas._130_2._2008a.core.ObjectFactory();
    CISNotificationType cisNotification = cisObjectFactory.createCISNotificationType();
    cisNotification.setIdentity(identity);
    cisNotification.setSystem(systemId);
    cisNotification.setMessageId(MESSAGE_UID);
    cisNotification.setNoticeType(NOTICE_TYPE);
    cisNotification.setVersion("1.0");

    QueryResultType queryResult = gisObjectFactory.createQueryResultType();
    queryResult.setQueryRef(QUERY_REF);
    queryResult.setResultSetSize(RESULT_SET_SIZE);
    VOD11BasicQueryResultType vod11QueryResult = queryObjectFactory.createVOD11BasicQueryResultType();
    List<ContentType> contentList = vod11QueryResult.getContent();
    ContentType ct = coreObjectFactory.createContentType();
    // The marker goes into the content's ext value, which addTitleAdi11InCISNotificationReponse
    // later replaces as bare text.
    ct.setExt(ADIMETADATA);
    contentList.add(ct);
    JAXBElement<VOD11BasicQueryResultType> vod11QueryResultType = queryObjectFactory.createVOD11BasicQueryResult(vod11QueryResult);
    queryResult.setBasicQueryResultAbstract(vod11QueryResultType);
    JAXBElement<CISNotificationType> cisNotificationElement = cisObjectFactory.createCISNotification(cisNotification);
    cisNotification.setQueryResult(queryResult);

    // The VOD 1.1 result class is registered for the same reason as the VOD 3.0 class in the other
    // builder.
    JAXBContext jaxbContext = JAXBContext.newInstance(CISNotificationType.class, VOD11BasicQueryResultType.class);
    Marshaller marshaller = jaxbContext.createMarshaller();
    marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    marshaller.marshal(cisNotificationElement, outputStream);
    String cisNotificationResponse = outputStream.toString("UTF-8");
    logger.debug("CISNotification template before appending title ADI11:\n" + cisNotificationResponse);
    return XmlUtil.getXmlStringAsDocument(cisNotificationResponse);
  }

}
