package com.ericsson.cms.prepack.workflow.lock.dispatcher;

import com.ericsson.cms.action.client.routing.AdaptorRouterFactory;
import com.ericsson.cms.action.client.routing.IRouter;
import com.ericsson.cms.prepack.workflow.lock.entity.FileSystemLockException;
import com.ericsson.cms.prepack.workflow.lock.entity.LockOwer;
import com.ericsson.cms.prepack.workflow.lock.properties.WorkflowLockProperties;
import com.ericsson.cms.taskcomplete.monitor.workflowmessage.builder.WorkflowMessageBuilder;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.comm.routing.CommunicationException;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Base for dispatchers that lock a whole title. The lock name is built from the title's identifier
 * metadata values, so every request for the same title maps to the same lock file no matter which
 * asset starts it.
 */
public abstract class TitleLockDispatcherBase extends WorkflowLockMessageDispatcherBase {
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(TitleLockDispatcherBase.class));

    /**
     * Request parameter name to specify TITLE ID
     */
    private static final String TITLE_ID = "titleId";
    /**
     * Request parameter name for the asset id
     */
    private static final String ASSET_ID = "assetId";
    /**
     * Response parameter name for the asset id
     */
    private static final String ASSET_ID1 = "assetId1";
    /**
     * Request parameter name for the asset type
     */
    private static final String ASSET_TYPE1 = "assetType1";
    /**
     * Request parameter value for the asset type
     */
    private static final String PACKAGE_ASSET_TYPE = "PACKAGE";

    /**
     * This message generate the title metadata by ttv path
     */
    private static final String GET_ASSET_METADATA_MESSAGE_UID = "01CM32";

    /**
     * This message will generate the list of assetId for a given title
     */
    private static final String GET_ASSET_IDS_MESSAGE_UID = "01CM30";
    /**
     * This message can retrieve the identifier ttv xpaths
     */
    private static final String GET_TITLE_IDENTIFIER_UID = "01MA23";

    /**
     * This xpath is used to get the metadata spec version of title
     */
    private static final String METADATA_SPEC_VERSION_XPATH = "/Fields/MetadataSpecVersion";
    /**
     * Field Name for field parameter 
     */
    private static final String FIELD = "field";
    /**
     * Response value name 
     */
    private static final String FIELD_VALUE = "value";
    /**
     * The name of alias property in request
     */
    private static final String SPEC_ALIAS = "specAlias";
    /**
     * Identifier ttv xpath from response message
     */
    private static final String IDENTIFIER_TTV_XPATHS = "identifierTtvXpaths";

    protected TitleLockDispatcherBase(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    /**
     * Flow: resolve the package asset, read its spec version, map it to an alias, fetch the
     * identifier xpaths for that alias, read each value, then lock or unlock. A nack or
     * communication failure at any step becomes a FileSystemLockException, which send turns into a
     * nack response.
     */
    public WorkflowMessage doGenerateResponse(WorkflowMessage request, String acquiredOrReleased) {
        Util.validateRequired(request, new String[] { TITLE_ID });
        String titleId = Util.getStringValueTrimmed(request, TITLE_ID);
        // Every metadata lookup below is keyed by this package asset id, so it has to be resolved
        // first.
        String packageDbId = retrieveTitlePackageAssetId(titleId);

        // 1. first we want to get the metadata spec version and the spec alias from the title metadata of the title
        // 2.  then we want to make the request message to title manager to get -vp part in ttv then build the lock file name

        // To get the metadata spec version from title metadata, use 01CM32 to get vp value
        String metadataSpecVersion = getMetadataSpecVersion(titleId, packageDbId);

        // To get the spec alias from property file, where {property key: metadata specification version, property value: alias}
        String specAlias = getSpecAlias(metadataSpecVersion);
        logger.debug(String.format("metadata spec version is %s, alias is %s.", metadataSpecVersion, specAlias));

        // Get -vp part of ttv xpaths by spec alias in request payload, and then put it to lock file name 
        List<String> identifierTtvXpaths = getIdentifierTtvXpaths(specAlias);

        // Without at least one xpath the lock name would be just "TITLE" and all titles would
        // share one lock, so the request fails instead.
        if (identifierTtvXpaths == null || identifierTtvXpaths.isEmpty())
            throw new IllegalStateException("Get empty ttv xpath and can't construct the lock key.");

        List<String> identifierValues = new ArrayList<String>();
        for (String ttvXpath : identifierTtvXpaths) {
            // A null value from the metadata service is kept in the list and appears as "null" in
            // the lock name.
            String identifieValue = getTitleMetadataByTtvPath(String.valueOf(titleId), packageDbId, ttvXpath);
            logger.debug("Identifer values from title metadata: " + identifieValue);
            identifierValues.add(identifieValue);
        }
        // Sorting makes the lock name independent of the order in which xpaths are returned. For
        // example, values [B7, A3] always give TITLE_A3_B7; a null value sorts first.
        Collections.sort(identifierValues, Comparator.nullsFirst(Comparator.naturalOrder()));

        String lockFileName = getTitleLockFileName(identifierValues);

        logger.debug("lockFileName: " + lockFileName + " for title:  " + titleId);

        // getOwner may return null when no owner can be derived. The null is passed through
        // unchanged.
        boolean lockFlag = doRequestLockOrUnlock(lockFileName, getOwner(request));

        WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(request);
        // The response key is PARAM_ACQUIRED or PARAM_RELEASED, chosen by the caller.
        responseMessage.putValue(acquiredOrReleased, Boolean.toString(lockFlag));
        return responseMessage;

    }

    /**
     * Get alias from property file, where {property key: metadata specification version, property value: alias}
     * @param metadataSpecVersion
     * @return
     */
    private String getSpecAlias(String metadataSpecVersion) {
        // A title with no spec version falls back to the default alias, CL1_1.
        if (StringUtils.isBlank(metadataSpecVersion))
            return DEFAULT_SPEC_ALIAS;

        // The properties are read again on every call, so the whole request fails if
        // "metadata.specification.version" is blank, even when this version's alias is the only
        // one needed.
        String specAliasInProperties = loadPropertiesToMap().get(metadataSpecVersion);

        // A version that is not listed in the properties, or that has a blank alias, is used as
        // its own alias.
        if (StringUtils.isBlank(specAliasInProperties))
            return metadataSpecVersion;
        else
            return specAliasInProperties;
    }

    /**
     *  Reads the comma separated versions of "metadata.specification.version" and, for each version,
     *  the property "&lt;version&gt;.alias".
     *  Convert related properties to be map
     * @return a metadata Spec Alias map, key is metadata version, value is spec alias
     */
    private Map<String, String> loadPropertiesToMap() {
        Map<String, String> metadataSpecAliasMap = new HashMap<String, String>();
        String metadataSpecificationVersions = WorkflowLockProperties.getProperty("metadata.specification.version");

        if (StringUtils.isBlank(metadataSpecificationVersions))
            throw new IllegalStateException("The entry metadata.specification.version is empty in FileSystemLock.properties");

        // Entries are trimmed, so "v1, v2" yields keys "v1" and "v2". Each version's alias is then
        // looked up under "<version>.alias".
        List<String> metadataSpecificationVersionList = Stream.of(metadataSpecificationVersions.split(",")).map(String::trim)
                        .collect(Collectors.toList());

        for (String metadataSpecificationVersion : metadataSpecificationVersionList) {
            metadataSpecAliasMap.put(metadataSpecificationVersion,
                            WorkflowLockProperties.getProperty(metadataSpecificationVersion.concat(".").concat("alias")));
        }
        return metadataSpecAliasMap;
    }

    /**
     * Performs the actual lock or unlock for the computed name. It returns true on success, and
     * that value is reported in the ack.
     */
    public abstract boolean doRequestLockOrUnlock(String lockFileName, LockOwer owner);

    /**
     * Get ttv for identifier in title metadata to construct lock file name
     * @param specAlias
     * @return the list of ttv strings for the identifier
     */
    private List<String> getIdentifierTtvXpaths(String specAlias) {
        WorkflowMessage response = null;

        IRouter msgSender = getSender(GET_TITLE_IDENTIFIER_UID);

        Map<String, String> params = new HashMap<String, String>();

        params.put(SPEC_ALIAS, specAlias);

        try {
            response = msgSender.send(constructRequest(GET_TITLE_IDENTIFIER_UID, params));
        } catch (CommunicationException e) {
            throw new FileSystemLockException(e.getMessage(), e);
        }

        if (WorkflowMessage.MessageType.nack == response.getType()) {
            throw new FileSystemLockException("Fail to retrieve title identifier ttv path, error: "
                            + response.getParameterValue("error-message"));
        }

        // This is an unchecked cast. The response is expected to carry a List of strings under
        // identifierTtvXpaths, and a null or empty result is rejected by the caller.
        return (List<String>) response.getParameterValue(IDENTIFIER_TTV_XPATHS);
    }

    /**
     * Get the title metadata value at the given ttv xpath.
     * @param titleId
     * @param packageDbId
     * @param ttvXpath
     * @return
     */
    private String getTitleMetadataByTtvPath(String titleId, String packageDbId, String ttvXpath) {
        WorkflowMessage response = null;

        IRouter msgSender = getSender(GET_ASSET_METADATA_MESSAGE_UID);

        Map<String, String> params = new HashMap<String, String>();

        params.put(TITLE_ID, titleId);
        params.put(ASSET_ID, packageDbId);
        params.put(FIELD, ttvXpath);

        try {
            response = msgSender.send(constructRequest(GET_ASSET_METADATA_MESSAGE_UID, params));
        } catch (CommunicationException e) {
            throw new FileSystemLockException(e.getMessage(), e);
        }

        if (WorkflowMessage.MessageType.nack == response.getType()) {
            throw new FileSystemLockException("Fail to get title metadata value by ttvXpath: " + ttvXpath + " , error: "
                            + response.getParameterValue("error-message"));
        }

        // The field value is read at the given xpath from the package asset of the title.
        return (String) response.getParameterValue(FIELD_VALUE);
    }

    /**
     * Get metadata spec version from title metadata
     * @param titleId
     * @param packageDbId
     * @return
     */
    private String getMetadataSpecVersion(String titleId, String packageDbId) {
        WorkflowMessage response = null;

        IRouter msgSender = getSender(GET_ASSET_METADATA_MESSAGE_UID);

        Map<String, String> params = new HashMap<String, String>();

        params.put(TITLE_ID, titleId);
        params.put(ASSET_ID, packageDbId);
        params.put(FIELD, METADATA_SPEC_VERSION_XPATH);

        try {
            response = msgSender.send(constructRequest(GET_ASSET_METADATA_MESSAGE_UID, params));
        } catch (CommunicationException e) {
            throw new FileSystemLockException(e.getMessage(), e);
        }

        if (WorkflowMessage.MessageType.nack == response.getType()) {
            throw new FileSystemLockException("Fail to get title metadata value by ttvXpath: " + METADATA_SPEC_VERSION_XPATH + " , error: "
                            + response.getParameterValue("error-message"));
        }

        // This may be null or blank when the title has no MetadataSpecVersion. getSpecAlias
        // handles that case with the default alias.
        return (String) response.getParameterValue(FIELD_VALUE);
    }

    /**
     * Construct request
     * @param msgUid
     * @param params
     * @return
     */
    private WorkflowMessage constructRequest(String msgUid, Map<String, String> params) {
        // construct the request
        WorkflowMessageBuilder msgBuilder = new WorkflowMessageBuilder();
        msgBuilder = msgBuilder.createWorkflowMessage(msgUid);

        WorkflowMessage request = msgBuilder.build();

        Set<Map.Entry<String, String>> paramSet = params.entrySet();
        Iterator<Map.Entry<String, String>> it = paramSet.iterator();
        // Every parameter is copied into the built message as a top-level value.
        while (it.hasNext()) {
            Map.Entry<String, String> en = it.next();
            request.putValue(en.getKey(), en.getValue());
        }
        return request;
    }

    /**
     * Get PACKAGE type assetId from title list
     * @param titleId
     * @return
     */
    private String retrieveTitlePackageAssetId(String titleId) {
        WorkflowMessage response = null;

        IRouter msgSender = getSender(GET_ASSET_IDS_MESSAGE_UID);

        Map<String, String> params = new HashMap<String, String>();
        params.put(TITLE_ID, titleId);
        params.put(ASSET_TYPE1, PACKAGE_ASSET_TYPE);

        try {
            response = msgSender.send(constructRequest(GET_ASSET_IDS_MESSAGE_UID, params));
        } catch (CommunicationException e) {
            throw new FileSystemLockException(e.getMessage(), e);
        }

        if (WorkflowMessage.MessageType.nack == response.getType()) {
            throw new FileSystemLockException("Fail to retrieve package asset id, error: "
                            + response.getParameterValue("error-message"));
        }

        // The PACKAGE asset id is returned under assetId1 in the response, not under assetId.
        return (String) response.getParameterValue(ASSET_ID1);
    }

    /**
     * Get a message router for a given message UID
     * @param msgUID is the given message UID
     * @return a message router
     */
    private IRouter getSender(String msgUID) {
        IRouter msgSender = null;
        try {
            // Any failure to create a router is wrapped, so that callers only have to deal with
            // FileSystemLockException.
            msgSender = AdaptorRouterFactory.createAdaptorRouter(msgUID);
        } catch (Exception e) {
            throw new FileSystemLockException(e.getMessage(), e);
        }
        return msgSender;
    }

}
