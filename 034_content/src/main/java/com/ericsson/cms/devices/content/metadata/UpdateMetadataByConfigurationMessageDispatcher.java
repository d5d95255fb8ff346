/*
 * Resets metadata fields on the assets of a title from an XML field-definition file chosen by the
 * request. performOperation resolves the file under a fixed configuration directory with
 * getConfigPath. loadFieldConfiguraton turns that file into a map from asset type to field
 * definitions. updateAsset then applies each matching definition to each asset, and the title is
 * saved once at the end. Loading and saving failures are logged and rethrown as
 * CMAdditionalException.
 */
package com.ericsson.cms.devices.content.metadata;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.ericsson.cms.devices.content.action.entity.FieldDef;
import com.ericsson.cms.devices.content.action.entity.FieldDefinition;
import com.ericsson.cms.devices.content.exception.CMAdditionalException;
import com.ericsson.cms.prepack.common.util.JaxbMapper;
import com.ericsson.cms.prepack.ejbservices.EjbServicesProvider;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBException;

import org.apache.log4j.Logger;

public class UpdateMetadataByConfigurationMessageDispatcher extends ContentMessageDispatcher
{
    public static final String TITLE_ID = "titleId";
    public static final String CONFIG_PATH = "configPath";
    /**
     * Configuration directory, rooted at the com.sysavio.cms.product.dir system property or
     * /opt/sysavio/cms when that property is unset; the trailing slash lets file names be appended
     * directly.
     */
    public static final String BASE_CONF_PATH = System.getProperty("com.sysavio.cms.product.dir", "/opt/sysavio/cms") + "/workflow/plugins/subsystems/content-management-additional/resources/properties/";

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(UpdateMetadataByConfigurationMessageDispatcher.class));

    @Transactional
    protected WorkflowMessage performOperation(final WorkflowMessage request, final WorkflowMessage response) throws Exception
    {
        Util.validateRequired(request, new String[] { TITLE_ID });
        long titleId = Util.getLongValue(request, TITLE_ID);

        // configPath is optional; a missing or empty value selects the default file in
        // getConfigPath.
        String configName = Util.getStringValueTrimmed(request, CONFIG_PATH);
        String filePath = getConfigPath(configName);
        Title title = getTitleForUpdate(titleId);

        logger.info("Reset metadata fields for standalone content processing, title id = " + titleId);
        Map<String, List<FieldDef>> assetFieldMapping = null;
        try
        {
            assetFieldMapping = loadFieldConfiguraton(filePath);
        }
        catch (JAXBException e)
        {
            logger.error(e.getMessage(), e);
            throw new CMAdditionalException("Failed to load field mapping: " + filePath, e);
        }

        for (Asset asset : title.getAllAssets(false))
        {
            String assetType = asset.getAssetType();
            // Assets whose type appears in no definition are left untouched.
            if (assetFieldMapping.get(assetType) != null)
            {
                for (FieldDef fieldDef : assetFieldMapping.get(assetType))
                {
                    updateAsset(asset, fieldDef);
                }
            }
        }

        try
        {
            // An empty mapping means no field was changed, so the save is skipped. The map cannot
            // be null here because a load failure has already thrown.
            if (!assetFieldMapping.isEmpty())
            {
                ITitleActionSource actionSource = this.getActionSource(request);
                EjbServicesProvider.getTitleManager().save(title, actionSource);
            }
        }
        catch (Exception e)
        {
            logger.error(e.getMessage(), e);
            // The cause is appended only as text here and is not chained to the new exception.
            throw new CMAdditionalException("Persist title failed: " + e);
        }

        return WorkflowMessageFactory.createAckMessage(request);
    }

    /**
     * Builds the full file path and, for a caller-supplied name, rejects any name whose normalized
     * path leaves the configuration directory. Path.startsWith compares whole path elements, so
     * "../other.xml" normalizes into the parent directory and fails, while "sub/a.xml" passes. The
     * returned path is the plain concatenation, not the normalized one.
     */
    public String getConfigPath(String fileName)
    {
        String filePath;
        if (fileName == null || fileName.isEmpty())
        {
            filePath = BASE_CONF_PATH + "metadata-update-config.xml";
        }
        else
        {
            filePath = BASE_CONF_PATH + fileName;
            Path basePath = Paths.get(BASE_CONF_PATH).normalize();
            Path resolvedPath = Paths.get(filePath).normalize();
            if (!resolvedPath.startsWith(basePath))
            {
                throw new CMAdditionalException("Invalid configuration path: " + fileName);
            }
        }
        return filePath;
    }

    /**
     * An existing field is always overwritten, so a null or empty definition value clears it. A
     * missing field is created only for a non-empty value, so empty definitions never add fields.
     */
    private void updateAsset(Asset asset, FieldDef fieldDef)
    {
        String value = (fieldDef.getValue() == null) ? "" : fieldDef.getValue();
        Field field = asset.getFirstField(fieldDef.getXPath());
        if (field != null)
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("The value of " + fieldDef.getXPath() + " is update to " + value);
            }
            field.setValue(value);
        }
        else if (!value.isEmpty())
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("The value of " + fieldDef.getXPath() + " is update to " + value);
            }
            asset.updateFieldValue(fieldDef.getXPath(), value);
        }
    }

    /**
     * Groups definitions by each asset type named in their comma-separated assetTypes attribute,
     * keeping file order within each type. A definition listing two types appears in both lists,
     * and one without assetTypes is dropped. Type names are not trimmed, so "A, B" yields the keys
     * "A" and " B".
     */
    private Map<String, List<FieldDef>> loadFieldConfiguraton(String confPath) throws JAXBException
    {
        FieldDefinition fieldDefinition = JaxbMapper.fromXml(new File(confPath), FieldDefinition.class);
        Map<String, List<FieldDef>> assetFieldMapping = new HashMap<String, List<FieldDef>>();
        for (FieldDef fieldDef : fieldDefinition.getFields())
        {
            if (fieldDef.getAssetTypes() != null)
            {
                for (String assetType : fieldDef.getAssetTypes().split(","))
                {
                    if (!assetFieldMapping.containsKey(assetType))
                    {
                        assetFieldMapping.put(assetType, new ArrayList<FieldDef>());
                    }
                    assetFieldMapping.get(assetType).add(fieldDef);
                }
            }
        }
        return assetFieldMapping;
    }
}
