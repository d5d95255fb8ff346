/*
 * Builds CIS notification XML for a title, one notification per qualified query entry that has
 * callout URLs. A JAXB-marshalled template is built first, in one of two layouts chosen by
 * CISMode, with placeholder values for message id, query ref and title metadata. The title XML is
 * then spliced in by string replacement on the serialized template, and the result is parsed back
 * into a DOM. getCISNotification reuses that single DOM for every qualified entry: it overwrites
 * the QueryResult queryRef attribute and serializes right away, so each response string carries
 * its own query id. The final strings get the core and ADI3 default namespaces added when they are
 * missing.
 */
package com.ericsson.cms.cis;

import com.ericsson.cms.cis.resources.CISNotificationResponse;
import com.ericsson.cms.cis.resources.CISQualifiedData;
import com.ericsson.cms.cis.util.XmlUtil;
import com.ericsson.cms.sites.core.entities.CISMode;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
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

public class CISNotification {
    /**
     * Root start-tag text expected when the core namespace is the default namespace; if a
     * serialized notification lacks it, getCISNotification inserts that declaration.
     */
    private static final String CISXMLNSCORE =
            "CISNotification xmlns=\"http://www.torvitro.org/schemas/130-2/2008a/core\"";

    /**
     * Same check for the ADI3 element of the spliced title; if it is missing, the ADI3 default
     * namespace is inserted before every existing "ADI3 xmlns" occurrence.
     */
    private static final String ADI3XMLNSCORE = "ADI3 xmlns=\"urn:cablelabs:md:xsd:core:3.0\"";

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(CISNotification.class));

    private static final String NOTICE_TYPE = "new";

    /**
     * Placeholder queryRef written into every template; getCISNotification overwrites it with each
     * qualified entry's query id before serializing.
     */
    private static final String QUERY_REF = "query_ref_missing";

    /**
     * Prefixed element name passed to XmlUtil.updateXmlAttribute, so the queryRef update depends
     * on QueryResult carrying the ns2 prefix in the marshalled template.
     */
    private static final String XML_QUERYRESULT_ELEMENT = "ns2:QueryResult";

    private static final String XML_QUERYREF_ATTRIBUTE = "queryRef";

    /**
     * Marker text placed in the template where the title metadata belongs; both splicing methods
     * search the serialized template for it.
     */
    private static final String ADIMETADATA = "ADI_METADATA";

    /**
     * In the VOD30 layout the whole placeholder element, tags included, is replaced, so the
     * title's own root element takes the ADI3 element's place; a prefix or whitespace inside these
     * tags would leave it unmatched and unreplaced.
     */
    private static final String ADI3_REPLACE_STRING = "<ADI3>" + ADIMETADATA + "</ADI3>";

    /**
     * In the VOD11 layout only the bare marker is replaced, so the title XML lands where the
     * marker stood in the content entry's ext value; every occurrence of the marker in the
     * template is replaced.
     */
    private static final String ADI11_REPLACE_STRING = ADIMETADATA;

    /**
     * Each notification carries a single title, so resultSetSize is fixed at 1.
     */
    private static final BigInteger RESULT_SET_SIZE = BigInteger.valueOf(1);

    /**
     * Fixed messageId written into both template layouts.
     */
    private static final String MESSAGE_UID = "msg_uid_missing";

    /**
     * Static-only helper; the private constructor prevents instances.
     */
    private CISNotification() {

    }

    /**
     * This method generates multiple CIS notifications for a title.
     * 
     * @param qualifiedDataList
     * @param titleXmlAsString
     * @param siteId
     * @param cisMode
     * @return
     * @throws SAXException
     * @throws IOException
     * @throws TransformerFactoryConfigurationError
     * @throws TransformerException
     * @throws ParserConfigurationException
     * @throws JAXBException
     */
    public static List<CISNotificationResponse> getCISNotification(List<CISQualifiedData> qualifiedDataList,
            String titleXmlAsString, Integer siteId, CISMode cisMode) throws JAXBException, SAXException, IOException,
                    ParserConfigurationException, TransformerFactoryConfigurationError, TransformerException {

        // Validate if title metadata is not null, not empty as this is
        // important
        if (titleXmlAsString == null || titleXmlAsString.isEmpty()) {
            // A null or empty title string fails here, before any template is built.
            throw new IllegalArgumentException(
                    "Unable to get title metadata in Specification format: "
                            + CISConstants.SUPPORTED_METADATA_SPECS.CL3_0);
        }

        Document cisNotificatinResponseWithAdi3Doc;
        List<CISNotificationResponse> cisNotificationResponseList = new ArrayList<>();

        /*
         * return empty notification list if there are no qualifieddata list to
         * process
         */
        if (qualifiedDataList.isEmpty()) {
            // Only the empty case is handled; qualifiedDataList itself must be non-null, because
            // isEmpty is called on it directly.
            return cisNotificationResponseList;
        }

        // get generic cis notification template xml
        String cmsIdentity = qualifiedDataList.get(0).getCmsIdentity();
        // Identity and system id come from the first qualified entry only and go into the one
        // shared template, so every notification in the returned list carries those values.
        String cmsSystemId = qualifiedDataList.get(0).getCmsSystemId();

        // BLACKARROWADI30 selects the VOD11 template with the marker inside a content entry, plus
        // the ADI11 splice; every other mode, null included, uses the VOD30 template with an ADI3
        // placeholder.
        if (cisMode == CISMode.BLACKARROWADI30) {
            Document genericCISNotificationXmlDoc =
                    getCISNotificationResponseXMLVOD11(siteId, cmsIdentity, cmsSystemId);
            cisNotificatinResponseWithAdi3Doc =
                    addTitleAdi11InCISNotificationReponse(genericCISNotificationXmlDoc, titleXmlAsString);
        }
        else {
            Document genericCISNotificationXmlDoc = getCISNotificationResponseXML(siteId, cmsIdentity, cmsSystemId);
            cisNotificatinResponseWithAdi3Doc =
                    addTitleAdi3InCISNotificationReponse(genericCISNotificationXmlDoc, titleXmlAsString);
        }

        // get individual NotificationDataList and CallOutURL
        for (CISQualifiedData qData : qualifiedDataList) {
            CISNotificationResponse cisNotificationResponse;

            cisNotificationResponse = new CISNotificationResponse();
            List<String> calloutUrls = qData.getCallOutURLs();

            // Entries with null or empty callout URL lists produce no response, so the returned
            // list can be shorter than qualifiedDataList.
            if (calloutUrls != null && !calloutUrls.isEmpty()) {
                // The update below changes the shared DOM in place. Serializing immediately
                // afterwards is what gives each response its own queryRef, because the next
                // iteration overwrites the same attribute.
                cisNotificationResponse.setCalloutUrls(calloutUrls);

                // update query ref with qualified data Id
                XmlUtil.updateXmlAttribute(cisNotificatinResponseWithAdi3Doc, XML_QUERYRESULT_ELEMENT,
                        XML_QUERYREF_ATTRIBUTE, qData.getQueryId());

                // serialize the notification with the updated query ref
                String cisNotificatinResponseWithAdi3String =
                        XmlUtil.getDocumentAsString(cisNotificatinResponseWithAdi3Doc);

                // add cisxmlnscore if not present in input template
                if (!cisNotificatinResponseWithAdi3String.contains(CISXMLNSCORE)) {
                    // add cisnotification namespace
                    cisNotificatinResponseWithAdi3String =
                            cisNotificatinResponseWithAdi3String.replace("CISNotification xmlns",
                                    "CISNotification xmlns=\"http://www.torvitro.org/schemas/130-2/2008a/core\" xmlns");

                }

                // add ADI3XMLNSCORE if not present in input template
                if (!cisNotificatinResponseWithAdi3String.contains(ADI3XMLNSCORE)) {
                    // add ADI3 namespace
                    cisNotificatinResponseWithAdi3String =
                            cisNotificatinResponseWithAdi3String.replace("ADI3 xmlns",
                                    ADI3XMLNSCORE + " xmlns");
                }

                // The namespace patches act on this string only, not the DOM, so they are
                // reapplied on each iteration. Example: a serialized root <CISNotification
                // xmlns:ns2="…"> becomes <CISNotification xmlns="core namespace" xmlns:ns2="…">. A
                // root with no xmlns straight after its name is left as it was.
                cisNotificationResponse.setCisNotificationResponseXML(cisNotificatinResponseWithAdi3String);
                cisNotificationResponseList.add(cisNotificationResponse);

            }
        }

        // Holds one response per qualified entry with callout URLs, in input order.
        return cisNotificationResponseList;

    }

    /**
     * This method adds title metadata into generic CIS Notifications template.
     * 
     * @param cisNotificationXmlDoc
     * @param titleXmlAsString
     * @return
     * @throws SAXException
     * @throws IOException
     * @throws TransformerFactoryConfigurationError
     * @throws TransformerException
     * @throws ParserConfigurationException
     */
    public static Document addTitleAdi3InCISNotificationReponse(Document cisNotificationXmlDoc, 
            String titleXmlAsString) 
            throws SAXException, IOException, TransformerFactoryConfigurationError, TransformerException, 
            ParserConfigurationException {
        // The title is passed through XmlUtil.reformatXml with both flags true before splicing,
        // and the combined text with the first flag false afterwards. Splicing is plain text
        // replacement, so the result is well-formed only if the title string is.
        String titleAdi3WithoutXmlDeclaration = XmlUtil.reformatXml(titleXmlAsString, true, true);
        String cisNotificationXmlString = XmlUtil.getDocumentAsString(cisNotificationXmlDoc);
        // String.replace swaps every occurrence of the placeholder element; if the template
        // serializes it differently, nothing is replaced and the marker stays in the output.
        String cisNotificatinResponseWithAdi3String =
                cisNotificationXmlString.replace(ADI3_REPLACE_STRING, titleAdi3WithoutXmlDeclaration);
        String cisNotificatinResponseWithAdi3Formatted =
                XmlUtil.reformatXml(cisNotificatinResponseWithAdi3String, false, true);

        logger.debug("CISNotification template after appending title ADI3:\n"
                + cisNotificatinResponseWithAdi3Formatted);

        
        // Parsed back into a DOM so getCISNotification can set the queryRef attribute on it.
        return XmlUtil.getXmlStringAsDocument(cisNotificatinResponseWithAdi3Formatted);
    }

    /**
     * This method adds title metadata into generic CIS Notifications template.
     * 
     * @param cisNotificationXmlDoc
     * @param titleXmlAsString
     * @return
     * @throws SAXException
     * @throws IOException
     * @throws TransformerFactoryConfigurationError
     * @throws TransformerException
     * @throws ParserConfigurationException
     */
    public static Document addTitleAdi11InCISNotificationReponse(Document cisNotificationXmlDoc, 
            String titleXmlAsString) 
            throws SAXException, IOException, TransformerFactoryConfigurationError, TransformerException, 
            ParserConfigurationException {
        // Same flow as the ADI3 splice, except only the bare marker text is replaced. The
        // surrounding content entry from the VOD11 template therefore stays around the inserted
        // title XML.
        String titleAdi3WithoutXmlDeclaration = XmlUtil.reformatXml(titleXmlAsString, true, true);
        String cisNotificationXmlString = XmlUtil.getDocumentAsString(cisNotificationXmlDoc);
        String cisNotificatinResponseWithAdi3String =
                cisNotificationXmlString.replace(ADI11_REPLACE_STRING, titleAdi3WithoutXmlDeclaration);
        String cisNotificatinResponseWithAdi3Formatted =
                XmlUtil.reformatXml(cisNotificatinResponseWithAdi3String, false, true);

        logger.debug("CISNotification template after appending title ADI3:\n"
                + cisNotificatinResponseWithAdi3Formatted);
        return XmlUtil.getXmlStringAsDocument(cisNotificatinResponseWithAdi3Formatted);
    }

    /**
     * This is a utility method to generate generic CIS Notification
     * Response template XML with a placeholder for the title metadata, for
     * Blackarrow integration with ADI metadata format 3
     * 
     * @return
     * @throws JAXBException
     * @throws IOException
     */
    public static Document getCISNotificationResponseXML(Integer siteId, String identity, String systemId) 
            throws JAXBException, SAXException, IOException, ParserConfigurationException {

        org.torvitro.schemas._130_8._2011.gis.ObjectFactory gisFactory =
                new org.torvitro.schemas._130_8._2011.gis.ObjectFactory();
        org.torvitro.schemas._130_4._2011.cis.ObjectFactory cisFactory =
                new org.torvitro.schemas._130_4._2011.cis.ObjectFactory();
        org.torvitro.schemas._130_4._2011.cis.query.ObjectFactory queryObjectFactory =
                new org.torvitro.schemas._130_4._2011.cis.query.ObjectFactory();
        // Identity and system come from the caller; messageId, noticeType and version are fixed
        // values shared by every template.
        CISNotificationType cisNotification = cisFactory.createCISNotificationType();
        cisNotification.setIdentity(identity);
        cisNotification.setSystem(systemId);
        cisNotification.setMessageId(MESSAGE_UID);
        cisNotification.setNoticeType(NOTICE_TYPE);
        cisNotification.setVersion("1.0");

        QueryResultType queryResult = gisFactory.createQueryResultType();
        queryResult.setQueryRef(QUERY_REF);
        queryResult.setResultSetSize(RESULT_SET_SIZE);

        VOD30BasicQueryResultType vod30QueryResult = queryObjectFactory.createVOD30BasicQueryResultType();

        // getADI3 returns the live list held by the result object, so this adds one ADI3 entry
        // holding the marker text, which addTitleAdi3InCISNotificationReponse later replaces as a
        // whole element.
        List<String> adi3List = vod30QueryResult.getADI3();
        adi3List.add(ADIMETADATA);

        JAXBElement<VOD30BasicQueryResultType> vod30QueryResultType =
                queryObjectFactory.createVOD30BasicQueryResult(vod30QueryResult);

        queryResult.setBasicQueryResultAbstract(vod30QueryResultType);

        JAXBElement<CISNotificationType> cisNotificationType =
                cisFactory.createCISNotification(cisNotification);

        // The query result is attached after wrapping; it still reaches the output because the
        // JAXBElement wraps this same notification object.
        cisNotification.setQueryResult(queryResult);

        // The concrete VOD30 result type is registered with the notification type so the
        // marshaller can write the subtype held in the abstract basic query result slot.
        JAXBContext jaxbContext = JAXBContext
                .newInstance(CISNotificationType.class, VOD30BasicQueryResultType.class);

        Marshaller marshaller = jaxbContext.createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

        // this will convert marshall xml to string
        OutputStream outputStream = new ByteArrayOutputStream();
        marshaller.marshal(cisNotificationType, outputStream);
        String cisNotificationResponse = outputStream.toString();
        logger.debug("CISNotification template before appending title ADI3:\n" + cisNotificationResponse);

        // Returned as a DOM; the splicing methods serialize it back to text through XmlUtil.
        return XmlUtil.getXmlStringAsDocument(cisNotificationResponse);
    }

    /**
     * This is a utility method to generate generic CIS Notification
     * Response template XML with a placeholder for the title metadata, for
     * Blackarrow integration with ADI 1.1
     * 
     * @param siteId
     * @return
     * @throws JAXBException
     * @throws IOException
     */
    public static Document getCISNotificationResponseXMLVOD11(Integer siteId, String identity, String systemId) 
            throws JAXBException, SAXException, IOException, ParserConfigurationException {

        org.torvitro.schemas._130_8._2011.gis.ObjectFactory gisFactory =
                new org.torvitro.schemas._130_8._2011.gis.ObjectFactory();
        org.torvitro.schemas._130_4._2011.cis.ObjectFactory cisFactory =
                new org.torvitro.schemas._130_4._2011.cis.ObjectFactory();
        org.torvitro.schemas._130_4._2011.cis.query.ObjectFactory queryObjectFactory =
                new org.torvitro.schemas._130_4._2011.cis.query.ObjectFactory();
        org.torvitro.schemas._130_2._2008a.core.ObjectFactory coreFactory =
                new org.torvitro.schemas._130_2._2008a.core.ObjectFactory();

        CISNotificationType cisNotification = cisFactory.createCISNotificationType();
        cisNotification.setIdentity(identity);
        cisNotification.setSystem(systemId);
        cisNotification.setMessageId(MESSAGE_UID);
        cisNotification.setNoticeType(NOTICE_TYPE);
        cisNotification.setVersion("1.0");

        QueryResultType queryResult = gisFactory.createQueryResultType();
        queryResult.setQueryRef(QUERY_REF);
        queryResult.setResultSetSize(RESULT_SET_SIZE);

        VOD11BasicQueryResultType vod11QueryResult = queryObjectFactory.createVOD11BasicQueryResultType();

        // getContent returns the live list, so the content entry added below becomes part of the
        // result.
        List<ContentType> contentList = vod11QueryResult.getContent();

        ContentType ct = coreFactory.createContentType();
        // The marker goes into this entry's ext value, which addTitleAdi11InCISNotificationReponse
        // later replaces with the title XML.
        ct.setExt(ADIMETADATA);

        contentList.add(ct);

        JAXBElement<VOD11BasicQueryResultType> vod11QueryResultType =
                queryObjectFactory.createVOD11BasicQueryResult(vod11QueryResult);

        queryResult.setBasicQueryResultAbstract(vod11QueryResultType);

        JAXBElement<CISNotificationType> cisNotificationType =
                cisFactory.createCISNotification(cisNotification);

        cisNotification.setQueryResult(queryResult);

        // Registers the VOD11 result type for the abstract slot, in the same way the VOD30 builder
        // does for its type.
        JAXBContext jaxbContext = JAXBContext
                .newInstance(CISNotificationType.class, VOD11BasicQueryResultType.class);

        Marshaller marshaller = jaxbContext.createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

        // this will convert marshall xml to string
        OutputStream outputStream = new ByteArrayOutputStream();
        marshaller.marshal(cisNotificationType, outputStream);
        String cisNotificationResponse = outputStream.toString();
        logger.debug("CISNotification template before appending title ADI11:\n" + cisNotificationResponse);

        return XmlUtil.getXmlStringAsDocument(cisNotificationResponse);
    }
}
