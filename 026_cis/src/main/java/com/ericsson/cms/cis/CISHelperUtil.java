/*
 * Turns incoming registration XML into a JAXB request, checks it against the supported values,
 * maps it to a CISNotificationData record, and builds and serializes the XML reply. The expected
 * order is convertXMLNotificationRequest, then validateCISNotificationRegistrationRequest, then
 * convertToCISNotificationData, because the conversion reads callouts and the query without
 * checking them. convertToCISNotificationRegistrationResponse and getResponseXML take an error
 * code and an error list, so they can build a reply for success or failure. Each JAXB call builds
 * its own context, and the only shared state is the static logger.
 */
package com.ericsson.cms.cis;

import com.ericsson.cms.cis.CISConstants.SUPPORTED_CALLOUT_MESSAGES;
import com.ericsson.cms.cis.CISConstants.SUPPORTED_FIELD_ALIAS;
import com.ericsson.cms.cis.CISConstants.SUPPORTED_METADATA_SPECS;
import com.ericsson.cms.cis.CISConstants.SUPPORTED_PROTOCOLS;
import com.ericsson.cms.sites.core.entities.CISNotificationData;
import com.ericsson.cms.sites.core.entities.CISNotificationType;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.log4j.Logger;
import org.torvitro.schemas._130_2._2008a.core.AddressType;
import org.torvitro.schemas._130_2._2008a.core.CalloutType;
import org.torvitro.schemas._130_2._2008a.core.NoteType;
import org.torvitro.schemas._130_2._2008a.core.StatusCodeType;
import org.torvitro.schemas._130_4._2011.cis.CISNotificationRegistrationRequestType;
import org.torvitro.schemas._130_4._2011.cis.CISNotificationRegistrationResponseType;
import org.torvitro.schemas._130_8._2011.gis.BasicFilterElementType;
import org.torvitro.schemas._130_8._2011.gis.BasicQueryFilterType;
import org.torvitro.schemas._130_8._2011.gis.QueryAbstractType;
import org.torvitro.schemas._130_8._2011.gis.QueryType;

public class CISHelperUtil {

	/**
	 * Records marshalling failures; convertToCISNotificationData rethrows them, while
	 * getResponseXML logs them and goes on.
	 */
	private static final Logger logger = new TitleWoContextLogger(
			Logger.getLogger(CISHelperUtil.class));

	/**
	 * Parses through newStreamReader rather than the raw string. The cast is unchecked, so a
	 * different root type shows up only later, when validation compares getDeclaredType.
	 */
	public JAXBElement<CISNotificationRegistrationRequestType> convertXMLNotificationRequest(
			String inputXML) throws JAXBException {

		JAXBContext jc = JAXBContext
				.newInstance(CISNotificationRegistrationRequestType.class);
		Unmarshaller jaxbUnmarshaller = jc.createUnmarshaller();

		JAXBElement<CISNotificationRegistrationRequestType> unmarshalledRequest = (JAXBElement<CISNotificationRegistrationRequestType>) jaxbUnmarshaller
				.unmarshal(newStreamReader(inputXML));

		return unmarshalledRequest;

	}

	/**
	 * A stream reader over the given XML with DTDs and external entities disabled, to prevent XXE.
	 */
	static XMLStreamReader newStreamReader(String xml) throws JAXBException {
		StringReader requestReader = new StringReader(xml);

		// DTDs and external entities are disabled to prevent XXE
		XMLInputFactory inputFactory = XMLInputFactory.newFactory();
		inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		inputFactory.setProperty(
				XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		// A failure to create the reader is wrapped in JAXBException, so callers handle one
		// exception type for both parsing stages.
		try {
			return inputFactory.createXMLStreamReader(requestReader);
		} catch (XMLStreamException e) {
			throw new JAXBException(e);
		}
	}

	/**
	 * Collects every rule violation as text and throws one CISException with
	 * ERRORCODE_INCOMPLETE_MESSAGE if any were found, so the caller sees all problems at once.
	 * Only a wrong declared type fails at once, with ERRORCODE_NOT_SUPPORTED. Returning normally
	 * means the request passed.
	 */
	public void validateCISNotificationRegistrationRequest(
			JAXBElement<CISNotificationRegistrationRequestType> registrationRequestType)
			throws CISException {

		List<String> errorList = new ArrayList<String>();

		// Checked first because every later check reads fields of the registration request type.
		if (registrationRequestType.getDeclaredType() != CISNotificationRegistrationRequestType.class) {
			throw new CISException(CISConstants.ERRORCODE_NOT_SUPPORTED, Arrays
					.asList("Not Supported, request should be registration request type."));
		}

		CISNotificationRegistrationRequestType registrationRequest = registrationRequestType
				.getValue();

		// check for identity and messageId
		if ((registrationRequest.getIdentity() == null)
				|| (registrationRequest.getIdentity().isEmpty())) {
			errorList.add("Identity is required.");
		}
		if ((registrationRequest.getMessageId() == null)
				|| (registrationRequest.getMessageId().isEmpty())) {
			errorList.add("Message Id is required.");
		}
		if (!(registrationRequest.getCallout().isEmpty())) {
			for (CalloutType calloutType : registrationRequest.getCallout()) {
				// A callout with no message is allowed; only a message that is present and is not
				// exactly CISNotification is rejected.
				if ((calloutType.getMessage() != null) && !(isSupportedCallOutMessage(calloutType.getMessage()))) {
					errorList.add("Callout message is not CISNotification.");
				}
				// Each address is checked for both a URL and a SOAP-prefixed type, so one bad
				// address can add two messages.
				if (!(calloutType.getAddress().isEmpty())) {
					for (AddressType addressType : calloutType.getAddress()) {
						if (addressType.getValue() == null) {
							errorList
									.add("Address URL is required for AddressType.");
						}
						if (!(isSupportedProtocol(addressType.getType()))) {
							errorList
									.add("AddressType is not supported. Only SOAP AddressType is supported.");
						}
					}
				} else {
					errorList.add("AddressType is required for callout.");
				}
			}
		} else {
			errorList.add("Callout is required.");
		}
		if (registrationRequest.getQueryAbstract() == null) {
			errorList.add("Query is required.");
		} else {
			// The query element is read once as the abstract type for its id, and then cast to
			// QueryType for the filter checks.
			if (((QueryAbstractType) (registrationRequest.getQueryAbstract()
					.getValue())).getQueryId() == null) {
				errorList.add("Query Id is required.");
			}
			QueryType query = (QueryType) (registrationRequest
					.getQueryAbstract().getValue());
			// Only basic filters are accepted, so advanced filters and a unique qualifier each add
			// their own error.
			if (!query.getAdvancedQueryFilter().isEmpty()) {
				errorList.add("Advance Query is not supported.");
			}
			if (query.getUniqueQualifier() != null) {
				errorList.add("Unique Qualifier is not supported.");
			}
			if (!query.getBasicQueryFilter().isEmpty()) {
				// The service data model is optional, but when present it must equal a
				// SUPPORTED_METADATA_SPECS name exactly: CL3_0 passes, CL3.0 fails.
				if (query.getServiceDataModel() != null) {
					if (!isSupportedSpec(query.getServiceDataModel()
							.getValue())) {
						errorList.add("Unsupported Service Data Model.");
					}
				}
				List<BasicQueryFilterType> basicQueryFilters = query
						.getBasicQueryFilter();
				for (BasicQueryFilterType basicQueryFilter : basicQueryFilters) {
					// The check runs for each filter, so three empty filters give three identical
					// messages.
					if (basicQueryFilter.getBasicFilterElement().isEmpty()) {
						errorList.add("BasicFilterElement is required.");
					} else {
						List<BasicFilterElementType> basicFilterElements = basicQueryFilter
								.getBasicFilterElement();
						for (BasicFilterElementType basicFilterElement : basicFilterElements) {
							// A null or unlisted name adds an error that lists all accepted
							// aliases. The value check runs separately, so one element can add two
							// errors.
							if ((basicFilterElement.getName() == null)
									|| (!isSupportedAlias(basicFilterElement
											.getName()))) {
								errorList
										.add("Unsupported BasicFilterElement name. Only support: "
												+ Arrays.toString(CISConstants.SUPPORTED_FIELD_ALIAS
														.values()) + ".");
							}
							if (basicFilterElement.getValue() == null) {
								errorList
										.add("BasicFilterElement value is required.");
							}
						}
					}

				}

			} else {
				// A query with no basic filter is rejected, since basic filters are the only kind
				// accepted.
				errorList.add("Basic Query Filter is required.");
			}

		}

		if (!errorList.isEmpty()) {
			throw new CISException(CISConstants.ERRORCODE_INCOMPLETE_MESSAGE,
					errorList);
		}
	}

	/**
	 * Copies identity and message id from the request, gets the CMS system id and identity for the
	 * site, and stores the callout URLs and the query as XML text. It does no validation itself.
	 */
	public CISNotificationData convertToCISNotificationData(int siteId,
			JAXBElement<CISNotificationRegistrationRequestType> registrationRequestType)
			throws CISException {

		CISServiceHelper helper = new CISServiceHelper();

		CISNotificationData cisData = new CISNotificationData();

		CISNotificationRegistrationRequestType registrationRequest = registrationRequestType
				.getValue();
		cisData.setSiteId(siteId);
		cisData.setNotificationType(CISNotificationType.CIS_NOTIFICATION);
		cisData.setIdentity(registrationRequest.getIdentity());
		cisData.setMessageId(registrationRequest.getMessageId());
		// Both values come from CISServiceHelper for the given siteId, not from the request.
		cisData.setCmsSystemId(helper.getCmsSystemId(siteId));
		cisData.setCmsIdentity(helper.getCmsIdentity(siteId));
		List<CalloutType> callOutTypes = registrationRequest.getCallout();

		List<String> calloutUrls = getUrls(callOutTypes);
		// setCallOutURLs declares UnsupportedEncodingException; it is logged and turned into
		// ERRORCODE_GENERAL_ERROR, so callers deal only with CISException.
		try {
			cisData.setCallOutURLs(calloutUrls);
		} catch (UnsupportedEncodingException e) {
			logger.error("Failed to set callout urls. " + e, e);
			throw new CISException(CISConstants.ERRORCODE_GENERAL_ERROR,
					"General error, error in saving the callout urls.");
		}

		JAXBElement<? extends QueryAbstractType> queryAbstract = registrationRequest
				.getQueryAbstract();
		String query = null;
		// The query is kept as formatted XML text; a marshalling failure becomes
		// ERRORCODE_QUERY_FAILED.
		try {
			query = getQuery(queryAbstract);
		} catch (JAXBException e) {
			logger.error("Failed to parse query" + e, e);
			throw new CISException(CISConstants.ERRORCODE_QUERY_FAILED,
					"Query failed, exception while parsing the query.");
		}

		cisData.setQuery(query);

		return cisData;
	}

	/**
	 * Builds the reply for success and for errors alike. messageUid becomes the message id,
	 * errorCode the status class, and each errorList entry a note, in list order; a null list
	 * gives a status with no notes.
	 */
	public CISNotificationRegistrationResponseType convertToCISNotificationRegistrationResponse(
			String identity, String messageUid, String messageRef,
			int errorCode, List<String> errorList) {

		org.torvitro.schemas._130_4._2011.cis.ObjectFactory requestFactory = new org.torvitro.schemas._130_4._2011.cis.ObjectFactory();
		org.torvitro.schemas._130_2._2008a.core.ObjectFactory coreFactory = new org.torvitro.schemas._130_2._2008a.core.ObjectFactory();
		CISNotificationRegistrationResponseType response = requestFactory
				.createCISNotificationRegistrationResponseType();

		response.setIdentity(identity);
		response.setMessageId(messageUid);
		// A null reference is replaced by an empty string, so the reference field is always set.
		if (messageRef == null) {
			messageRef = "";
		}
		response.setMessageRef(messageRef);

		response.setVersion(CISConstants.VERSION);
		StatusCodeType statusCode = new StatusCodeType();
		// For example, ERRORCODE_INCOMPLETE_MESSAGE gives class 1 and SUCCESS gives class 0.
		statusCode.setClazz(BigInteger.valueOf(errorCode));
		if (errorList != null) {
			for (String error : errorList) {
				NoteType note = coreFactory.createNoteType();
				note.setValue(error);
				statusCode.getNote().add(note);
			}
		}

		response.setStatusCode(statusCode);
		return response;
	}

	/**
	 * Wraps the response in its root element through the object factory so it can be marshalled as
	 * a document, then renders it as formatted text. On JAXBException the error is only logged and
	 * null is returned, so callers must handle a null result.
	 */
	public String getResponseXML(
			CISNotificationRegistrationResponseType response) {

		String responseXML = null;
		org.torvitro.schemas._130_4._2011.cis.ObjectFactory requestFactory = new org.torvitro.schemas._130_4._2011.cis.ObjectFactory();
		JAXBElement<CISNotificationRegistrationResponseType> registrationResponse =
				requestFactory.createCISNotificationRegistrationResponse(
						response);

		try {
			JAXBContext jc = JAXBContext
					.newInstance(CISNotificationRegistrationResponseType.class);

			Marshaller marshaller = jc.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			marshaller.marshal(registrationResponse, outputStream);
			// Decoded as UTF-8, the marshaller's default output encoding.
			responseXML = new String(outputStream.toByteArray(),
					StandardCharsets.UTF_8);

		} catch (JAXBException e) {
			logger.error(
					"JAXBException while trying to generate response xml" + e,
					e);
		}
		return responseXML;
	}

	/**
	 * Flattens the addresses of all callouts into one list in callout order, skipping null address
	 * entries; an address whose URL value is null is still added.
	 */
	private List<String> getUrls(List<CalloutType> callOutTypes) {
		List<String> callOutUrls = new ArrayList<String>();
		for (CalloutType callout : callOutTypes) {
			List<AddressType> addressTypes = callout.getAddress();
			for (AddressType address : addressTypes) {
				if (address != null) {
					callOutUrls.add(address.getValue());
				}
			}
		}
		return callOutUrls;
	}

	/**
	 * Marshals the query element under its own element name into formatted UTF-8 text; this is the
	 * string convertToCISNotificationData stores.
	 */
	private String getQuery(
			JAXBElement<? extends QueryAbstractType> queryAbstract)
			throws JAXBException {

		JAXBContext jc = JAXBContext.newInstance(QueryAbstractType.class);
		Marshaller marshaller = jc.createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		marshaller.marshal(queryAbstract, outputStream);
		String query = new String(outputStream.toByteArray(),
				StandardCharsets.UTF_8);
		return query;
	}

	/**
	 * A prefix match, so any type beginning with SOAP passes; null never matches.
	 */
	private boolean isSupportedProtocol(String addressType) {
		for (SUPPORTED_PROTOCOLS protocol : SUPPORTED_PROTOCOLS.values()) {
			if ((addressType != null)
					&& (addressType.startsWith(protocol.name()))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * An exact, case-sensitive match on the constant name; null never matches, because equals on a
	 * constant's string returns false.
	 */
	private boolean isSupportedCallOutMessage(String message) {
		for (SUPPORTED_CALLOUT_MESSAGES calloutMessage : SUPPORTED_CALLOUT_MESSAGES
				.values()) {
			if (calloutMessage.toString().equals(message)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same exact, case-sensitive rule as the callout check, so provider or PROVIDER fails where
	 * Provider passes.
	 */
	private boolean isSupportedAlias(String inputAlias) {
		for (SUPPORTED_FIELD_ALIAS alias : SUPPORTED_FIELD_ALIAS.values()) {
			if (alias.toString().equals(inputAlias)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Exact match on the constant name, so a null or absent spec value is rejected here.
	 */
	private boolean isSupportedSpec(String inputSpec) {
		for (SUPPORTED_METADATA_SPECS spec : SUPPORTED_METADATA_SPECS.values()) {
			if (spec.toString().equals(inputSpec)) {
				return true;
			}
		}
		return false;
	}
}
