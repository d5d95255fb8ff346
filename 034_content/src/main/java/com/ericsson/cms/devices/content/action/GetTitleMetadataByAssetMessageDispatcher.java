/*
 * Exports a title's metadata as XML, limited to the assets chosen by lookup keys, and answers the
 * workflow message with the title version. performOperation loads the title, using the last
 * committed revision for drafts. It clears content URLs on required assets whose content is not
 * kept and loads an optional custom-field removal profile. It then runs the handlers named in the
 * title asset, prunes first-level assets that are not required, strips the configured custom
 * fields, and renders the title through a specification into a file. The order matters: profile
 * targets are resolved and handlers run before pruning, and a profile error turns the reply into a
 * nack and skips writing the file.
 */
package com.ericsson.cms.devices.content.action;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.ericsson.cms.devices.content.action.entity.CustomField;
import com.ericsson.cms.devices.content.action.entity.CustomFieldsToRemove;
import com.ericsson.cms.devices.content.metadata.handler.MetadataHandlerBuilder;
import com.ericsson.cms.devices.content.util.AssetIdHelper;
import com.ericsson.cms.prepack.common.PrepackCommonUtil;
import com.ericsson.cms.prepack.common.util.JaxbMapper;
import com.ericsson.cms.prepack.common.util.RemoteContentNASFileUtil;
import com.ericsson.cms.prepack.ejbservices.EjbServicesProvider;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldName;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.core.TitlePersistenceException;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * Implements the 'GetTitleMetadata' message.
 *
 */
public class GetTitleMetadataByAssetMessageDispatcher extends ContentMessageDispatcher
{
    /**
     * Static and shared by every instance; the log4j logger is wrapped in the title work-order
     * context logger.
     */
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(GetTitleMetadataByAssetMessageDispatcher.class));

    /**
     * Parameter names read from the incoming message; titleId, this one and SPECIFICATION are
     * mandatory, and the rest are optional.
     */
    private static final String FILE_PATH = "outputMetadataFilePath";
    private static final String SPECIFICATION = "spec";
    private static final String ASSET_LOOKUP_KEY_TYPE = "assetLookupKeyType";
    private static final String ASSET_LOOKUP_KEYS = "assetLookupKeys";
    private static final String ASSET_CONTENT_KEPT_LOOKUP_KEY_TYPE = "assetContentKeptLookupKeyType";
    private static final String ASSET_CONTENT_KEPT_LOOKUP_KEYS = "assetContentKeptLookupKeys";
    private static final String REMOVE_CUSTOM_FIELDS_PROFILE = "removeCustomFieldsProfile";
    private static final String REFERENCE_TITLE_LIST = "refTitleList";
    private static final String IS_EMPTY_REFERENCE_TITLE_LIST = "isRefTitleEmpty";
    /**
     * Asset types that restructTitleAssetsByLookupKey never prunes, so the TITLE asset stays even
     * when the lookup keys do not select it.
     */
    private static final List<String> RESERVED_ASSET_TYPES = Arrays.asList(AssetType.TITLE.name());
    private static final String IS_CURRENT_VERSION = "isCurrentVersion";
    /**
     * VERSION and IS_CURRENT_VERSION are keys written into the reply on both success and failure.
     */
    private static final String VERSION = "version";
    /**
     * Base directory for removal profiles; the profile name from the message plus ".xml" is
     * appended, so "basic" resolves to this directory's basic.xml.
     */
    private static final String REMOVE_CUSTOM_FIELDS_PROFILE_PATH = "/opt/sysavio/cms/workflow/preferences/custom-fields-profile/";
    /**
     * Custom field on the title asset whose value is a comma-separated list of handler names for
     * processMetadataByCustomizeHandlers.
     */
    private static final String FIELD_XPATH_TITLE_METADATA_HANDLER = "/Fields/CustomFields/CustomField[@name=MetadataHandlers]/@value";

    @Override
    protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception
    {
        // Fails before any title is loaded if titleId, the output path or the specification alias
        // is missing.
        Util.validateRequired(message, new String[] { "titleId", FILE_PATH, SPECIFICATION });

        // The asset key type and the content-kept key type are resolved separately, so the two
        // selections can use different kinds of key.
        long titleId = Util.getLongValue(message, "titleId");
        String specification = Util.getStringValueTrimmed(message, SPECIFICATION);
        String outputFilePath = Util.getStringValueTrimmed(message, FILE_PATH);
        String assetLookupKeyType = AssetIdHelper.getLookupKeyType(message, ASSET_LOOKUP_KEY_TYPE);
        String assetLookupKeys = Util.getStringValueTrimmed(message, ASSET_LOOKUP_KEYS);
        String assetContentKeptLookupKeyType = AssetIdHelper.getLookupKeyType(message, ASSET_CONTENT_KEPT_LOOKUP_KEY_TYPE);
        String assetContentKeptLookupKeys = Util.getStringValueTrimmed(message, ASSET_CONTENT_KEPT_LOOKUP_KEYS);
        String removeCustomFieldsProfile = Util.getStringValueTrimmed(message, REMOVE_CUSTOM_FIELDS_PROFILE);

        // Defaults to an empty list when the parameter is absent; a present value is cast without
        // checking its element type.
        List<String> refTitleList = new ArrayList<>();
        if (message.getParameterValue(REFERENCE_TITLE_LIST) != null)
        {
            refTitleList = (List<String>) message.getParameterValue(REFERENCE_TITLE_LIST);
        }

        boolean isEmptyRefTitles = false;
        if (message.getParameterValue(IS_EMPTY_REFERENCE_TITLE_LIST) != null)
        {
            isEmptyRefTitles = Util.getBooleanValue(message, IS_EMPTY_REFERENCE_TITLE_LIST);
        }

        // Built even without a profile name; a path that names no file is handled below by
        // skipping the removal step with a warning.
        File configFile = new File(REMOVE_CUSTOM_FIELDS_PROFILE_PATH + removeCustomFieldsProfile + ".xml");

        // Goes through the overridden getTitle, so a draft title is replaced by its last committed
        // revision.
        Title title = getTitle(titleId);

        // We only keep assets referenced in assetLookupKeys, find them in
        // advance for further process
        List<Asset> allRequiredAsset = AssetIdHelper.findAllAssetsByLookupKeys(title, assetLookupKeyType, assetLookupKeys);

        // It is not necessary to remove content in metadata, when all the
        // content is required to be kept.
        if (!"ALL".equals(assetContentKeptLookupKeys))
        {
            // A null keep list means no required asset keeps its content, so every required
            // first-level asset has its URL cleared.
            if (assetContentKeptLookupKeys == null)
            {
                removeContentInMetadata(title, allRequiredAsset, Collections.<Asset> emptyList());
            }
            else
            {
                // Only required assets missing from this list lose their URL; for example,
                // required {A, B} and kept {B} clears only A.
                List<Asset> allAssetsThatHaveFiles = AssetIdHelper.findAllAssetsByLookupKeys(title, assetContentKeptLookupKeyType, assetContentKeptLookupKeys);
                removeContentInMetadata(title, allRequiredAsset, allAssetsThatHaveFiles);
            }
        }
        // A null config and an empty map make removeCustomFieldsValue return without changes when
        // the profile is absent or fails to load.
        CustomFieldsToRemove removeFieldsConfig = null;
        Map<String, List<Asset>> assetsToRemoveCfs = new HashMap<>();
        // An empty string means success; any profile or lookup error is stored here and later
        // turns the reply into a nack.
        String errorMsg = "";
        logger.debug("To be removed custom fields config path is: " + configFile.getAbsolutePath());
        if (configFile.exists())
        {
            try
            {
                removeFieldsConfig = getRemoveFieldsConfig(configFile);
                // Target assets are resolved now, before handlers and pruning run, so the lookups
                // see the complete title.
                assetsToRemoveCfs = getAssets(title, removeFieldsConfig);
            }
            catch (Exception e)
            {
                // Falls back to toString for exceptions without a message, so errorMsg is never
                // empty after a failure.
                errorMsg = e.getMessage() != null ? e.getMessage() : e.toString();
                logger.error(errorMsg, e);
            }
        }
        else
        {
            logger.warn(configFile.getAbsolutePath() + " dose not exist! Remove predefined custom fields processing will be skipped...");
        }

        // Need to process metadata by customize handlers before remove
        // unnecessary asset, otherwise some references will lost
        logger.debug("Process title metadata by customize handlers");
        processMetadataByCustomizeHandlers(title);

        // "ALL" keeps every asset, so no pruning happens and no derived reference is reset.
        if (!"ALL".equals(assetLookupKeys))
        {
            restructTitleAssetsByLookupKey(title, allRequiredAsset);
        }
        logger.debug("Start to remove predefined custom fields.");
        // Uses the asset lists gathered before handlers and pruning ran, matched to config entries
        // through their assetList key.
        removeCustomFieldsValue(removeFieldsConfig, assetsToRemoveCfs);

        WorkflowMessage resp = WorkflowMessageFactory.createAckMessage(message);
        String version = title.getVersion();
        // Any status other than DRAFT counts as current; a draft is exported from its previous
        // committed revision and so is reported as not current.
        boolean isCurrentVersion = !title.getStatus().equals(TitleStatus.DRAFT);
        resp.putValue(VERSION, getOutputValue(version));
        resp.putValue(IS_CURRENT_VERSION, getOutputValue(isCurrentVersion));
        // On error no document is built and no file is written, but version and isCurrentVersion
        // are still returned.
        if (!StringUtils.isEmpty(errorMsg))
        {
            resp.setType(WorkflowMessage.MessageType.nack);
            resp.putValue("error-message", errorMsg);
            resp.putValue("result", "FAILURE");
        }
        else
        {
            // An unknown alias throws FileNotFoundException out of performOperation instead of
            // producing a nack reply.
            Document document = getDocumentBySpecification(specification, title);
            saveXMLDocument(document, outputFilePath);
            resp.putValue("result", "SUCCESS");
        }
        return resp;
    }

    /**
     * Run the handlers specified in the title metadata
     * @param title the title to check for handlers and modify
     */
    private void processMetadataByCustomizeHandlers(Title title)
    {
        // Expects at least one TITLE asset and reads handler names from the first one.
        Asset titleAsset = title.getAssets(AssetType.TITLE.name()).get(0);
        Field metaField = titleAsset.getField(FIELD_XPATH_TITLE_METADATA_HANDLER);
        // A missing handler field counts as an empty list, so the title is left unchanged.
        String handleSteps = metaField == null ? StringUtils.EMPTY : metaField.getValue();
        logger.debug("Title Metadata processing steps: " + handleSteps);
        if (handleSteps.isEmpty())
        {
            return;
        }

        // The regex splits on commas and swallows the whitespace around them, and trim removes
        // leading or trailing spaces; " a , b,c" runs a, b, then c in that order on the same
        // title.
        for (String handleStep : handleSteps.split("\\s*,\\s*"))
        {
            logger.debug("Processing title metadata by handler " + handleStep);
            MetadataHandlerBuilder.getHandler(handleStep.trim()).processTitleMetadata(title);
        }
    }

    /**
     * Returns map which key is the value of customfield [assetList], and value
     * is matching assets.
     * 
     * @param title title
     * @param removeFieldsConfig remove fields config in memory
     * @return assets to process for [assetList]
     */
    private Map<String, List<Asset>> getAssets(Title title, CustomFieldsToRemove removeFieldsConfig)
    {
        // Keyed by each entry's assetList string, so two entries with the same assetList but
        // different criteria share one key and the later entry's assets win.
        Map<String, List<Asset>> assetsToRemoveCfs = new HashMap<>();
        if (removeFieldsConfig == null)
        {
            return assetsToRemoveCfs;
        }
        for (CustomField removeField : removeFieldsConfig.getCustomFields())
        {
            List<Asset> assets = getTargetAssetsByLookupCriteria(title, removeField.getLookUpCriteria(), removeField.getAssetList());
            assetsToRemoveCfs.put(removeField.getAssetList(), assets);
        }
        return assetsToRemoveCfs;
    }

    /**
     * Applies each config entry to the assets that getAssets stored under its assetList, so both
     * calls must receive the same config object.
     */
    private void removeCustomFieldsValue(CustomFieldsToRemove removeFieldsConfig, Map<String, List<Asset>> assetsToRemoveCfs)
    {
        // A missing config or an empty profile removes nothing.
        if (removeFieldsConfig == null || removeFieldsConfig.getCustomFields() == null)
        {
            return;
        }
        for (CustomField removeField : removeFieldsConfig.getCustomFields())
        {
            logger.debug("Lookup custom fields basing on critera: " + removeField.getLookUpCriteria() + ", value: " + removeField.getAssetList());
            // Can be null when getAssets was skipped because the profile failed to load;
            // removeFieldValues returns early in that case.
            List<Asset> assets = assetsToRemoveCfs.get(removeField.getAssetList());
            removeFieldValues(assets, removeField.getCustomFieldNameList());
        }
    }

    /**
     * Remove unnecessary assets from title, and update references for kept
     * assets.
     * 
     * @param title title
     * @param allRequiredAsset all assets to process
     */
    private void restructTitleAssetsByLookupKey(Title title, List<Asset> allRequiredAsset)
    {
        // Removal is deferred until after updateAssetReference, so parent lookups run against the
        // title before any asset is taken out.
        Deque<Asset> toBeRemovedAssets = new LinkedList<Asset>();
        for (Asset asset : getAssetsInFirstLevel(title.getAsset()))
        {
            // Only first-level children are checked; they are matched to required assets by id,
            // and reserved types are always kept.
            if (!assetContained(asset, allRequiredAsset) && !RESERVED_ASSET_TYPES.contains(asset.getType()))
            {
                // push and pop remove the assets in the reverse order of discovery.
                toBeRemovedAssets.push(asset);
            }
        }
        updateAssetReference(title, allRequiredAsset);

        // remove assets
        while (!toBeRemovedAssets.isEmpty())
        {
            title.removeAsset(toBeRemovedAssets.pop());
        }
    }

    /**
     * Copies the immediate children in iteration order and drops repeats by equals, giving a
     * separate list to iterate over.
     */
    private List<Asset> getAssetsInFirstLevel(Asset asset)
    {
        List<Asset> result = new ArrayList<Asset>();
        Iterator<Asset> childIterator = asset.getImmediateChildren().iterator();
        while (childIterator.hasNext())
        {
            Asset childAsset = childIterator.next();
            if (!result.contains(childAsset))
            {
                result.add(childAsset);
            }
        }
        return result;
    }

    /**
     * Linear scan by id; an empty list always gives false.
     */
    private boolean assetContained(Asset asset, List<Asset> assetList)
    {
        for (Asset requiredAsset : assetList)
        {
            if (asset.getId() == requiredAsset.getId())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Only first-level children are examined, and each that is in the "remove content" set has its
     * URL field cleared.
     */
    private void removeContentInMetadata(Title title, List<Asset> allRequiredAsset, List<Asset> allAssetsThatHaveFiles)
    {
        List<Asset> toBeRemoveContentAssets = getToBeRemoveContentAssets(allRequiredAsset, allAssetsThatHaveFiles);
        for (Asset asset : getAssetsInFirstLevel(title.getAsset()))
        {
            if (assetContained(asset, toBeRemoveContentAssets))
            {
                // Assets without a URL field are skipped rather than given a new one.
                Field contentLocatorUriField = asset.getField(FieldName.URL.toString());
                if (contentLocatorUriField != null)
                {
                    contentLocatorUriField.setValue(null);
                }
            }
        }
    }

    private void removeFieldValues(List<Asset> targetAssets, List<String> customFieldNames)
    {
        // A config entry without names, or without resolved target assets, removes nothing.
        if (customFieldNames == null || targetAssets == null)
        {
            return;
        }
        for (Asset asset : targetAssets)
        {
            for (String name : customFieldNames)
            {
                // The name goes unquoted into the same XPath pattern used for the handler field,
                // so profile names are used exactly as written.
                String customFieldXpath = String.format("/Fields/CustomFields/CustomField[@name=%s]/@value", name);
                logger.debug("Query relevant to be removed custom fields by xpath: " + customFieldXpath);
                List<Field> toBeRemovedFields = asset.getFields(customFieldXpath);
                if (toBeRemovedFields == null || toBeRemovedFields.isEmpty())
                {
                    continue;
                }

                // The matched Field objects are taken out of the list that getFields returns for
                // the asset.
                List<Field> all = asset.getFields();
                all.removeAll(toBeRemovedFields);
            }
        }
    }

    /**
     * The required assets which are not among the assets whose content is
     * kept should have their content removed; this method returns a list of
     * such assets.
     * 
     * @param allRequiredAsset A list of required assets.
     * @param allAssetsThatHaveFiles A list of assets with content file
     * @return The assets to be removed.
     */
    private List<Asset> getToBeRemoveContentAssets(List<Asset> allRequiredAsset, List<Asset> allAssetsThatHaveFiles)
    {
        // Set difference by id in O(n*m), keeping the order of the required list; an empty keep
        // list returns every required asset.
        List<Asset> toBeRemoveContentAssets = new ArrayList<Asset>();
        for (Asset requiredAsset : allRequiredAsset)
        {
            boolean isFound = false;
            for (Asset assetThatHasFiles : allAssetsThatHaveFiles)
            {
                if (requiredAsset.getId() == assetThatHasFiles.getId())
                {
                    isFound = true;
                    break;
                }
            }
            if (!isFound)
            {
                toBeRemoveContentAssets.add(requiredAsset);
            }
        }
        return toBeRemoveContentAssets;
    }

    /**
     * "platformKey" looks up each comma-separated value as a PLATFORM_KEY, "assetType" upper-cases
     * each value and takes every asset of that type, and any other criterion yields an empty list.
     * Values are not trimmed or deduplicated, so "video,VIDEO" adds the video assets twice.
     */
    private List<Asset> getTargetAssetsByLookupCriteria(Title title, String lookUpCriteria, String values)
    {
        List<Asset> result = new ArrayList<>();
        if (lookUpCriteria.equalsIgnoreCase("platformKey"))
        {
            String[] platformKeyValues = values.split(",");
            for (String keyValues : platformKeyValues)
            {
                result.addAll(AssetIdHelper.findAllAssetsByLookupKeys(title, "PLATFORM_KEY", keyValues));
            }
            return result;
        }
        if (lookUpCriteria.equalsIgnoreCase("assetType"))
        {
            String[] assetTypesValues = values.split(",");
            for (String typeValue : assetTypesValues)
            {
                typeValue = typeValue.toUpperCase();
                result.addAll(title.getAssets(typeValue));
            }
        }
        return result;

    }

    /**
     * Change reference of derived assets. Original title may has multiple
     * levels of derived sources. When rebuild title by one or some assets. The
     * reference of derived asset should be updated.
     * 
     * @param title the source title
     * @param requiredAssets A list of required assets.
     */

    private void updateAssetReference(Title title, List<Asset> requiredAssets)
    {
        // With no required assets there is nothing to re-point.
        if (requiredAssets == null || requiredAssets.isEmpty())
            return;

        for (Asset asset : requiredAssets)
        {
            // Assets with no parent, or with a parent that is also required, keep their derived
            // and encryption references.
            Asset parentAsset = PrepackCommonUtil.getParent(title, asset);
            if (parentAsset != null && !assetContained(parentAsset, requiredAssets))
            {
                // We have to reset these reference fields to undefined
                // if the source asset of a asset is not in the generated
                // title.
                Field field = asset.getField("/Fields/Derived/SourceAssetId");
                if (field != null)
                {
                    field.setValue(null);
                }
                field = asset.getField("/Fields/Derived/SourceProviderId");
                if (field != null)
                {
                    field.setValue(null);
                }
                field = asset.getField("/Fields/Encryption/Asset/Id");
                if (field != null)
                {
                    field.setValue(null);
                }
            }
        }
    }

    /**
     * Get the last committed version if the title is in draft.
     */
    @Override
    protected Title getTitle(long titleId)
    {
        Title title = super.getTitle(titleId);
        if (title.getStatus().equals(TitleStatus.DRAFT))
        {
            // The latest revision of a draft is the uncommitted one, so one less is the last
            // committed revision; latest 3 loads "2", while latest 1 gives 0 and throws.
            int revisionNumber = title.getAsset().getLatestRevisionNumber() - 1;
            if (revisionNumber <= 0)
            {
                String message = new StringBuilder().append("Metadata for title[").append(titleId).append("] has never been committed, cannot get metadata.").toString();
                throw new IllegalStateException(message);
            }
            String version = Integer.toString(revisionNumber);
            try
            {
                title = EjbServicesProvider.getTitleManager().get(Long.valueOf(titleId), version);
            }
            catch (TitlePersistenceException e)
            {
                logger.error("Failed to get last committed version(" + version + ") of title[" + titleId + "], error: " + e.getLocalizedMessage(), e);
                // Logged with the version and rethrown, so the whole message fails.
                throw e;
            }
        }
        return title;
    }

    /**
     * Transforms the title based on the specification with the given alias.
     * 
     * @param specificationAlias The alias of the specification.
     */
    private Document getDocumentBySpecification(String specificationAlias, Title title) throws FileNotFoundException
    {
        ISpecificationManager manager = EjbServicesProvider.getSpecificationManager();
        // Looked up by alias through the specification manager; null means no such specification.
        Specification specification = manager.getSpecificationByAlias(specificationAlias);
        if (specification == null)
        {
            String message = new StringBuilder().append("The specification[").append(specificationAlias).append("] does not exist.").toString();
            throw new FileNotFoundException(message);
        }
        return EjbServicesProvider.getTitleManager().getDocument(title, specification);
    }

    private CustomFieldsToRemove getRemoveFieldsConfig(File file) throws JAXBException
    {
        CustomFieldsToRemove customFieldsToRemove = null;
        try
        {
            // The profile XML is unmarshalled into CustomFieldsToRemove; a parse failure is logged
            // with the path and rethrown to the caller in performOperation.
            customFieldsToRemove = JaxbMapper.fromXml(file, CustomFieldsToRemove.class);

        }
        catch (JAXBException e)
        {
            logger.error("Failed to convert xml(" + file.getPath() + ") to object(" + CustomFieldsToRemove.class.getName() + ")", e);
            throw e;
        }

        return customFieldsToRemove;
    }

    /**
     * Save the passed XML document into a file
     * @param document The XML document to be written
     * @param xmlFile The location of the Metadata File
     * @throws TransformerException
     * @throws IOException
     */
    private void saveXMLDocument(Document document, String xmlFile) throws TransformerException, IOException
    {
        try
        {
            StringWriter sw = new StringWriter();
            // Asks for the XSLTC factory by class name through this class's loader; with no
            // stylesheet, the transformer serializes the DOM as it is.
            TransformerFactory factory = TransformerFactory.newInstance("org.apache.xalan.xsltc.trax.TransformerFactoryImpl", this.getClass().getClassLoader());
            Transformer transformer = factory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // Indentation of 4 spaces, set through the Xalan-specific output property.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            // Keeps the document's declared encoding, otherwise the transformer default applies.
            String xmlEncoding = document.getXmlEncoding();
            if (xmlEncoding != null)
            {
                transformer.setOutputProperty(OutputKeys.ENCODING, xmlEncoding);
            }
            transformer.transform(new DOMSource(document), new StreamResult(sw));
            logger.debug("Output metadata content: " + sw.toString());
            // The full XML is built in memory, logged at debug level, and then written in one
            // call.
            RemoteContentNASFileUtil.writeFile(xmlFile, sw.toString());
        }
        catch (Exception e)
        {
            // Every failure, whether in the transform or the write, is logged with the target path
            // and rethrown.
            String message = new StringBuilder().append("Failed to write XML document to file: ").append(xmlFile).toString();
            logger.error(message, e);
            throw e;
        }
    }

}
