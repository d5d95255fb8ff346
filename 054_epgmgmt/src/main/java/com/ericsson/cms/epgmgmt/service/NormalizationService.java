/*
 * Implements the normalization rule-group REST endpoints on top of an injected
 * INormalizationGroupManager. The two reads run their bodies as Callables through a
 * ServiceExecutor. They turn stored groups into NormalizationRuleGroupVO entries whose self links
 * are derived from the request URL, and render them as JSON or XML according to the Accept header
 * with caching disabled. The import parses a raw body as JSON or XML by its Content-Type, converts
 * it with a NormalizationVOConverter fetched from the Spring context, and upserts each group by
 * UUID, reporting any failure as 400. The manager must be injected before any endpoint is called.
 */
package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.data.HTTPErrorInfo;
import com.ericsson.cms.epgmgmt.data.NormalizationRuleGroupListVO;
import com.ericsson.cms.epgmgmt.data.NormalizationRuleGroupVO;
import com.ericsson.cms.epgmgmt.data.NormalizationVOConverter;
import com.ericsson.cms.epgmgmt.entity.Partner;
import com.ericsson.cms.epgmgmt.entity.rule.NormalizationGroup;
import com.ericsson.cms.epgmgmt.lifecycle.ApplicationContextUtil;
import com.ericsson.cms.epgmgmt.utility.json.JsonUtil;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.persistence.EntityNotFoundException;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.http.HttpStatus;
import org.springframework.util.CollectionUtils;

/**
 * This is the implementation class of the rest service. It is used to access
 * iEPG resources.
 */
public class NormalizationService implements INormalizationService {
	private static Logger LOG = LoggerFactory.getLogger(NormalizationService.class);
	/**
	 * Source and sink of normalization groups for all three endpoints; it is set through
	 * setNormalizationGroupManager.
	 */
	private INormalizationGroupManager normalizationGroupManager;
	private ITaskManager taskManager;
	/**
	 * Each query hands this executor a resource label, a method label and the Callable that holds
	 * the real work.
	 */
	private final ServiceExecutor executor = new ServiceExecutor();
	/**
	 * Spring bean name of the converter that getVOConverter looks up on every import.
	 */
	private static final String CONVERTOR_ID = "normalizationVOConverter";

	@Override
	public Response getAllNormalizationGroups(final HttpServletRequest request, final String accept) {
		return executor.executeQuery("Normalization Group", "getAllNormalizationGroups()", new Callable<Response>() {
			@Override
			public Response call() {
				List<NormalizationGroup> normGroups = new ArrayList<NormalizationGroup>();
				normGroups.addAll(normalizationGroupManager.getAllNormalizationGroups());
				// The rule sets are built before the emptiness check. For an empty list,
				// buildRuleSets returns a wrapper with no entries, and that wrapper is dropped
				// when the 404 below is returned.
				NormalizationRuleGroupListVO ruleSets = buildRuleSets(normGroups, request.getRequestURL().toString());
				// No groups at all yields a 404 in the Accept format, carrying the URL from
				// getFullRequestUrl.
				if (CollectionUtils.isEmpty(normGroups)) {
					String msg = "Normalization Rule not found.";
					LOG.error(msg);
					HTTPErrorInfo errorInfo = new HTTPErrorInfo(HttpStatus.NOT_FOUND.value(), msg, RestResponseWrapper.getFullRequestUrl(request));
					return RestResponseWrapper.buildErrorResponse(errorInfo, accept);
				}

				Response.ResponseBuilder builder = null;
				if (RestResponseWrapper.isJson(accept)) {
					// Wrapping the VO in a JAXBElement gives the JSON converter the root name
					// normalization_rule_groups.
					String json = ConverterUtil.convertToJson(convertToJAXBElement(ruleSets));
					builder = Response.ok(json, MediaType.APPLICATION_JSON_TYPE);
				} else {
					String xml = ConverterUtil.convertToXml(NormalizationRuleGroupListVO.class, ruleSets);
					// An empty XML string counts as a conversion failure and is answered with a
					// 500, always as XML and with an empty path, whatever the Accept header said.
					if (StringUtils.isEmpty(xml)) {
						HTTPErrorInfo errorInfo = new HTTPErrorInfo(HttpStatus.INTERNAL_SERVER_ERROR.value(), "Convert to Xml failed", "");
						return RestResponseWrapper.buildErrorResponse(errorInfo, MediaType.APPLICATION_XML_TYPE.toString());
					}
					builder = Response.ok(xml, MediaType.APPLICATION_XML_TYPE);
				}
				// No-cache is set only on successful replies, because every error path above has
				// already returned.
				CacheControl cc = new CacheControl();
				cc.setNoCache(true);
				builder.cacheControl(cc);
				return builder.build();
			}
		});
	}

	@Override
	public Response getAllNormalizationGroupById(final HttpServletRequest request, final String groupUuid, final String accept) {
		return executor.executeQuery("Normalization Group", "getAllNormalizationGroups()", new Callable<Response>() {
			@Override
			public Response call() {
				NormalizationGroup normGroup = normalizationGroupManager.getGroupByUuid(groupUuid);
				// The request URL already ends in /normalizations/<uuid>, so it is used unchanged
				// as the group's self link.
				NormalizationRuleGroupListVO ruleSets = buildRuleSets(normGroup, request.getRequestURL().toString());
				// An unknown UUID yields a 404 in the Accept format.
				if (normGroup == null) {
					String msg = "Normalization Rule not found.";
					LOG.error(msg);
					HTTPErrorInfo errorInfo = new HTTPErrorInfo(HttpStatus.NOT_FOUND.value(), msg, RestResponseWrapper.getFullRequestUrl(request));
					return RestResponseWrapper.buildErrorResponse(errorInfo, accept);
				}
				Response.ResponseBuilder builder = null;
				if (RestResponseWrapper.isJson(accept)) {
					String json = ConverterUtil.convertToJson(convertToJAXBElement(ruleSets));
					builder = Response.ok(json, MediaType.APPLICATION_JSON_TYPE);
				} else {
					String xml = ConverterUtil.convertToXml(NormalizationRuleGroupListVO.class, ruleSets);
					if (StringUtils.isEmpty(xml)) {
						HTTPErrorInfo errorInfo = new HTTPErrorInfo(HttpStatus.INTERNAL_SERVER_ERROR.value(), "Convert to Xml failed", "");
						return RestResponseWrapper.buildErrorResponse(errorInfo, MediaType.APPLICATION_XML_TYPE.toString());
					}
					builder = Response.ok(xml, MediaType.APPLICATION_XML_TYPE);
				}
				CacheControl cc = new CacheControl();
				cc.setNoCache(true);
				builder.cacheControl(cc);
				return builder.build();
			}
		});
	}

	/**
	 * Builds each group's self link by cutting the URL at its last /normalizations and appending
	 * /normalizations/ plus the UUID. For a URL ending in /rulesets/normalizations/ and groups a1
	 * and b2, the links end in /rulesets/normalizations/a1 and /rulesets/normalizations/b2.
	 * Reusing the reassigned URL works because every rewrite keeps the same prefix. A URL without
	 * /normalizations gives index -1, and substring then throws StringIndexOutOfBoundsException,
	 * though only when the list is non-empty.
	 */
	protected NormalizationRuleGroupListVO buildRuleSets(final List<NormalizationGroup> normGroups, String ruleSetsUrl) {
		List<NormalizationRuleGroupVO> ruleSets = new ArrayList<>();
		for (NormalizationGroup normGroup : normGroups) {
			int index = ruleSetsUrl.lastIndexOf("/normalizations");
			ruleSetsUrl = ruleSetsUrl.substring(0, index) + "/normalizations/" + normGroup.getUuid();
			NormalizationRuleGroupVO ruleSet = new NormalizationRuleGroupVO(normGroup, ruleSetsUrl);
			ruleSets.add(ruleSet);
		}
		return new NormalizationRuleGroupListVO(ruleSets);
	}

	protected NormalizationRuleGroupListVO buildRuleSets(final NormalizationGroup normGroup, final String ruleSetsUrl) {
		List<NormalizationRuleGroupVO> ruleSets = new ArrayList<>();
		ruleSets.add(new NormalizationRuleGroupVO(normGroup, ruleSetsUrl));
		return new NormalizationRuleGroupListVO(ruleSets);
	}

	/**
	 * The element has no namespace and a null scope, and its declared type is the list VO.
	 */
	protected JAXBElement<NormalizationRuleGroupListVO> convertToJAXBElement(NormalizationRuleGroupListVO ruleSets) {
		QName normGroupQname = new QName("", "normalization_rule_groups");
		return new JAXBElement<NormalizationRuleGroupListVO>(normGroupQname, NormalizationRuleGroupListVO.class, null, ruleSets);
	}

	/**
	 * The Content-Type alone picks the parser: JSON when isJson accepts it, XML for any other
	 * value.
	 */
	private NormalizationRuleGroupListVO convertContentToNormalizationGroupListVO(String textContent, String contentType) throws Exception {
		NormalizationRuleGroupListVO ngVOList = null;
		if (RestResponseWrapper.isJson(contentType)) {
			ngVOList = parseJson(textContent);
		} else {
			ngVOList = parseXml(textContent);
		}
		return ngVOList;
	}

	private NormalizationRuleGroupListVO parseJson(String textContent) {
		// The anonymous TypeReference subclass keeps the generic target type available to Jackson
		// at runtime.
		TypeReference<NormalizationRuleGroupListVO> type = new TypeReference<NormalizationRuleGroupListVO>() {
		};
		NormalizationRuleGroupListVO ngVOList;
		try {
			ngVOList = (NormalizationRuleGroupListVO) JsonUtil.readObject(textContent, type);
		} catch (Exception e) {
			// Any reading failure becomes an IllegalArgumentException, which
			// importNormalizationRule reports as a 400 prefixed with Could not parse the content.
			throw new IllegalArgumentException("Malformat input JSON.", e);
		}
		return ngVOList;
	}

	/**
	 * A new JAXBContext is built on each call. Every failure type is rewrapped under one message.
	 */
	private NormalizationRuleGroupListVO parseXml(String textContent) {
		try {
			JAXBContext jc;
			jc = JAXBContext.newInstance(NormalizationRuleGroupListVO.class);
			Unmarshaller unmarshaller = jc.createUnmarshaller();
			XMLInputFactory xif = XMLInputFactory.newInstance();
			// DTD processing and external entity resolution are turned off for the request body.
			// These settings apply because unmarshalling goes through this StAX reader rather than
			// reading the String directly.
			xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			return (NormalizationRuleGroupListVO) unmarshaller.unmarshal(xif.createXMLStreamReader(new StringReader(textContent)));
		} catch (JAXBException e) {
			throw new IllegalArgumentException("Malformat input XML.", e);
		} catch (XMLStreamException e) {
			throw new IllegalArgumentException("Malformat input XML.", e);
		} catch (IllegalArgumentException e) {
			throw new IllegalArgumentException("Malformat input XML.", e);
		}
	}

	@Override
	public Response importNormalizationRule(@Context final HttpServletRequest request, final String textContent,
			final String contentType) {
		Response response;
		try {
			NormalizationRuleGroupListVO ngVOList = convertContentToNormalizationGroupListVO(textContent, contentType);
			// Errors are collected on the converter rather than thrown, so getErrorMsg must be
			// read after convertNormalizationGroup on the same instance.
			NormalizationVOConverter converter = getVOConverter();
			List<NormalizationGroup> ngs = converter.convertNormalizationGroup(ngVOList);
			List<String> errorMsg = converter.getErrorMsg();
			// Any conversion error rejects the whole request with a 400 before a single group is
			// handed to the manager.
			if (!CollectionUtils.isEmpty(errorMsg)) {
				String msg = "Request Content is incorrect: " + errorMsg.toString();
				LOG.error(msg);
				response = RestResponseWrapper.buildBadRequestResponse(msg, request, contentType);
			} else {
				List<String> successMsg = new ArrayList<String>();
				int num = 0;	
				for (NormalizationGroup normalizationGroup : ngs) {
					// Upsert by UUID: a stored group with the same UUID lends its id, so update
					// targets that record. A new UUID keeps whatever id the converter set.
					NormalizationGroup existsNG = normalizationGroupManager.getGroupByUuid(normalizationGroup.getUuid());
					if (existsNG != null) {
						normalizationGroup.setId(existsNG.getId());
					}
					normalizationGroupManager.update(normalizationGroup);
					successMsg.add(String.format("Import the Normalization Rule[UUID:%s, Name:%s]", normalizationGroup.getUuid(),
							normalizationGroup.getName()));
					num++;
				}
				// These per-group messages only reach the log; the reply body reports just the
				// count.
				successMsg.add("updated successfully. ");
				String msg = WrapUtils.wrapXmlSuccess(successMsg);
				LOG.info(msg);
				
				// With three imported groups the text reads 3 Normalization Rule(s) is updated
				// suceessfully, wrapped as JSON or XML according to the request Content-Type
				// rather than the Accept header.
				String info = num + " Normalization Rule(s) is updated suceessfully";
				String body;
				if (RestResponseWrapper.isJson(contentType)) {
					body = WrapUtils.wrapJsonSuccess(info);
				} else {
					body = WrapUtils.wrapXmlSuccess(info);
				}
				response = Response.status(Response.Status.OK).entity(body).build();
			}
		} catch (Exception e) {
			String msg = "";
			// Entity lookup failures have the entity package prefix stripped, so a message naming
			// com.ericsson.cms.epgmgmt.entity.Partner shows just Partner.
			if (e instanceof EntityNotFoundException) {
				msg = e.getMessage().replace(Partner.class.getPackage().getName() + ".", "");
			} else {
				// Parse, conversion and save failures all land here. A failure partway through the
				// loop arrives after earlier groups were already passed to update.
				msg = "Could not parse the content. " + e.getMessage();
			}
			LOG.error(msg, e);
			response = RestResponseWrapper.buildBadRequestResponse(msg, request, contentType);
		}
		return response;
	}

	private NormalizationVOConverter getVOConverter() {
		// The converter is fetched from the application context on each call instead of being
		// injected.
		return ApplicationContextUtil.getBean(CONVERTOR_ID, NormalizationVOConverter.class);
	}

	@Autowired
	@Required
	public void setNormalizationGroupManager(final INormalizationGroupManager normalizationGroupManager) {
		this.normalizationGroupManager = normalizationGroupManager;
	}

	@Autowired
	@Required
	public void setTaskManager(ITaskManager taskManager) {
		this.taskManager = taskManager;
	}

	/**
	 * @return the taskManager
	 */
	public ITaskManager getTaskManager() {
		return taskManager;
	}

	
}
