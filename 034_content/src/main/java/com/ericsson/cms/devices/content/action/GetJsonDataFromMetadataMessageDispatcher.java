/*
 * Builds a JSON snapshot of selected field values from a title's assets and returns it in an ack
 * under jsonData. The selection comes from a section-style config file, chosen per request through
 * configPath or else a fixed default path. A static loader, shared by every request, turns each
 * path into a map from upper-cased asset type to field names. generateTitleEntry walks that map
 * over the title's assets, and Jackson serializes the resulting TitleEntry.
 */
package com.ericsson.cms.devices.content.action;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.ericsson.cms.devices.content.action.entity.AssetEntry;
import com.ericsson.cms.devices.content.action.entity.FieldEntry;
import com.ericsson.cms.devices.content.action.entity.TitleEntry;
import com.ericsson.cms.prepack.common.util.ModificationDetectableFileLoader;
import com.ericsson.cms.prepack.common.util.ModificationDetectableFileSet;
import com.ericsson.cms.prepack.common.util.ObjectLoadingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class GetJsonDataFromMetadataMessageDispatcher extends ContentMessageDispatcher {

    public static final String TITLE_ID = "titleId";

    public static final String JSON_DATA = "jsonData";

    public static final String CONFIG_PATH = "configPath";

    public static final String EMPTY_STRING_VALUE = "";

    /**
     * Used by getFullXpath for config entries that do not start with a slash.
     */
    public static final String CUSTOM_FIELD_XPATH_FORMAT = "/Fields/CustomFields/CustomField[@name=%s]/@value";

    public static final String DEFAULT_ASSET_FIELDS_SELECTION_CONFIG_PATH = "/opt/sysavio/cms/plugins/content/asset_fields_selection_conf.dat";

    private static final Logger LOGGER = new TitleWoContextLogger(Logger.getLogger(GetJsonDataFromMetadataMessageDispatcher.class));

    private static final AssetFieldMappingConfigLoader ASSET_FIELD_MAPPING_CONFIG_LOADER = new AssetFieldMappingConfigLoader();

    @Transactional
    @Override
    protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
        // validate the input
        Util.validateRequired(message, TITLE_ID);

        long titleId = Util.getLongValue(message, TITLE_ID);

        // resolve the field mapping config path, falling back to the default one.
        String mappingConf = Util.getStringValueTrimmed(message, CONFIG_PATH);
        // A null or empty configPath selects the default file.
        if (mappingConf == null || mappingConf.isEmpty()) {
            mappingConf = DEFAULT_ASSET_FIELDS_SELECTION_CONFIG_PATH;
        }

        Title title = getTitle(titleId);

        if (title == null) {
            throw new IllegalArgumentException("Title does not exist for the Id" + titleId);
        }

        StringWriter jsonStringWriter = new StringWriter();

        try {
            TitleEntry titleEntry = generateTitleEntry(title, mappingConf);
            ObjectMapper mapper = new ObjectMapper();
            mapper.writeValue(jsonStringWriter, titleEntry);

            // send the ack
            response = WorkflowMessageFactory.createAckMessage(message);
            response.putValue(JSON_DATA, jsonStringWriter.toString());
            return response;
        } catch (Exception e) {
            // Any failure while loading the config or building or writing the JSON is rethrown
            // unchecked, keeping its message and cause.
            throw new RuntimeException(e.getMessage(), e);
        }
    }


    public static String getFullXpath(String xpath) {
        if (xpath.startsWith("/")) {
            return xpath;
        } else {
            return String.format(CUSTOM_FIELD_XPATH_FORMAT, xpath);
        }
    }

    /**
     * Get the {@link TitleEntry} from the {@link Title}
     *
     * @param title the title.
     * @param confPath the path of the asset field mapping config.
     * @return the TitleEntry
     */
    private TitleEntry generateTitleEntry(Title title, String confPath) throws ObjectLoadingException {

        TitleEntry titleEntry = new TitleEntry(title.getId(), new ArrayList<>());
        Map<String, Set<String>> fieldMapping = ASSET_FIELD_MAPPING_CONFIG_LOADER.getObject(confPath);
        for (Map.Entry<String, Set<String>> e : fieldMapping.entrySet()) {
            // The parser upper-cases the keys, so the asset type passed here is always upper case.
            for (Asset asset : title.getAssets(e.getKey())) {
                AssetEntry assetEntry = new AssetEntry(asset.getId(), new ArrayList<>());
                for (String xpath : e.getValue()) {
                    Field field = asset.getField(getFullXpath(xpath));
                    if (field != null) {
                        // The entry keeps the xpath exactly as configured, so a short name stays
                        // short in the JSON even though the lookup used the full path.
                        assetEntry.getFieldEntries().add(new FieldEntry(xpath, field.getValue()));
                    }
                }
                // An asset with none of the configured fields present is left out of the title
                // entry.
                if (!assetEntry.getFieldEntries().isEmpty()) {
                    titleEntry.getAssetEntries().add(assetEntry);
                }
            }
        }
        return titleEntry;
    }

    /**
     * Each config path gets its own loader whose file is that path. loadFile ignores its File
     * argument and reparses the file by path.
     */
    private static class AssetFieldMappingConfigLoader extends ModificationDetectableFileSet<Map<String, Set<String>>> {

        @Override
        protected ModificationDetectableFileLoader<Map<String, Set<String>>> createObjectLoader(String filePath) {
            return new ModificationDetectableFileLoader<Map<String, Set<String>>>() {
                @Override
                protected Map<String, Set<String>> loadFile(File file) throws ObjectLoadingException {
                    return parserConfig(filePath);
                }

                @Override
                protected File getFile() {
                    return new File(filePath);
                }
            };
        }
    }

    /**
     * Lines before any header are dropped, because no set exists for the empty type. A repeated
     * header replaces the earlier set with a new empty one, discarding names listed under the
     * first occurrence. For example, lines [audio], lang, [AUDIO] and codec give AUDIO -> {codec}.
     */
    private static Map<String, Set<String>> parserConfig(String configPath) throws ObjectLoadingException {
        Map<String, Set<String>> assetFieldsMapping = new HashMap<>();

        // try-with-resources closes the reader even when reading fails. Any IOException, including
        // a missing file, becomes an ObjectLoadingException.
        try (BufferedReader bufferReader = new BufferedReader(new FileReader(configPath))) {
            String assetType = EMPTY_STRING_VALUE;
            String line;
            while ((line = bufferReader.readLine()) != null) {
                if (!line.equals(EMPTY_STRING_VALUE)) {
                    if (line.startsWith("[")) {
                        assetType = line.replaceAll("\\[", "");
                        assetType = assetType.replaceAll("\\]", "");
                        assetType = assetType.trim().toUpperCase();
                        assetFieldsMapping.put(assetType, new HashSet<>());
                    } else {
                        if (assetFieldsMapping.get(assetType) != null) {
                            assetFieldsMapping.get(assetType).add(line.trim());
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new ObjectLoadingException(e.getMessage(), e);
        }

        return assetFieldsMapping;
    }
}
