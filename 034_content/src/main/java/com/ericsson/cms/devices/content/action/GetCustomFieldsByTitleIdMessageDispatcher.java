/*
 * Answers a workflow request carrying a title id with a JSON document of selected custom field
 * values from that title's assets. On every call, performOperation opens a fixed config file, and
 * setCustomFieldsToRetainStream parses it into customFieldsToRetainMap, which maps an upper-cased
 * asset type to the custom field names to pick. constructTitleCustomFieldsToRetainObject then
 * reads that map, so the parse must come first. The result is written with Jackson and returned
 * under the assetIdsAndCustomFieldsJsonString key of an ack message. The class is marked
 * deprecated.
 */
package com.ericsson.cms.devices.content.action;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.ericsson.cms.devices.content.action.entity.AssetCustomFieldsToRetain;
import com.ericsson.cms.devices.content.action.entity.CustomFieldToRetain;
import com.ericsson.cms.devices.content.action.entity.TitleCustomFieldsToRetain;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

@Deprecated
public class GetCustomFieldsByTitleIdMessageDispatcher extends ContentMessageDispatcher {

    private static final String TITLE_ID = "titleId";

    private static final String ASSET_ID_AND_CUSTOM_FIELDS = "assetIdsAndCustomFieldsJsonString"; // JSON

    private static final String CUSTOM_FIELD_TO_RETAIN_CONFIG_FILE_PATH = "/opt/sysavio/cms/plugins/content/customFieldsToRetain.dat";

    public static final String EMPTY_STRING_VALUE = "";

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(GetCustomFieldsByTitleIdMessageDispatcher.class));

    /**
     * Rebuilt from scratch by each parse. Keys are the upper-cased section names from the config
     * file, and values are the trimmed field names listed under them.
     */
    protected Map<String, Set<String>> customFieldsToRetainMap;

    /**
     * Holds the stream opened by the last parse. Closing the reader after parsing also closes this
     * stream, so it cannot be read again afterwards.
     */
    protected InputStream customFieldsToRetainStream;

    protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {

        // validate the input
        Util.validateRequired(message, TITLE_ID);

        long titleId = Util.getLongValue(message, TITLE_ID);

        // parse the custom fields to retain config file.
        parseCustomFieldsToRetainConfigFile();

        // The config is parsed before the title is loaded, so a missing config file fails the
        // request even when the title id is unknown.
        Title title = getTitle(titleId);

        // A missing title stops the request with an unchecked exception instead of returning an
        // empty result.
        if (title == null)
        {
            throw new RuntimeException("Title does not exist for the Id" + titleId);
        }

        TitleCustomFieldsToRetain titleCustomFieldsToRetain = constructTitleCustomFieldsToRetainObject(title);

        ObjectMapper mapper = new ObjectMapper();

        StringWriter writer = new StringWriter();
        try
        {
            // Both Jackson failures are rethrown unchecked, with the exception's text in the
            // message. The IOException branch also covers mapping errors, since those are
            // IOExceptions.
            mapper.writeValue(writer, titleCustomFieldsToRetain);
        }
        catch (JsonGenerationException e)
        {
            throw new RuntimeException("JsonGenerationException: " + e);
        }
        catch (IOException e)
        {
            throw new RuntimeException("JsonMappingException:" + e);
        }

        // send readiness response (Ack)
        response = WorkflowMessageFactory.createAckMessage(message);
        // The new ack replaces the response passed in, so nothing set on that argument reaches the
        // caller.
        response.putValue(ASSET_ID_AND_CUSTOM_FIELDS, writer.toString());

        return response;
    }

    /**
     * For each configured asset type, takes the title's assets of that type and, per asset, turns
     * each configured name into a full custom-field XPath. Only names with a matching field are
     * recorded, and an asset joins the result only if at least one is found. For example, config
     * [video] with a and b, against an asset that has only a, yields one asset entry with one
     * custom field.
     */
    private TitleCustomFieldsToRetain constructTitleCustomFieldsToRetainObject(Title title) {
        TitleCustomFieldsToRetain titleCustomFieldsToRetain = new TitleCustomFieldsToRetain();
        titleCustomFieldsToRetain.setTitleId(title.getId());

        List<AssetCustomFieldsToRetain> assetCustomFieldsToRetainList = titleCustomFieldsToRetain.getAssetCustomFieldsToRetainList();

        for (String assetType : customFieldsToRetainMap.keySet())
        {
            // The parser has already upper-cased the map keys, so this call leaves the type
            // unchanged.
            List<Asset> assets = title.getAssets(assetType.toUpperCase());

            for (Asset asset : assets)
            {
                Set<String> customFieldsConfigPerAsset = customFieldsToRetainMap.get(assetType);
                // initialize the asset custom field list
                AssetCustomFieldsToRetain assetCustomFieldsToRetain = new AssetCustomFieldsToRetain();
                assetCustomFieldsToRetain.setAssetId(asset.getId());

                for (String customFieldConfig : customFieldsConfigPerAsset)
                {
                    // The name is inserted as is, without quotes, so rating becomes
                    // /Fields/CustomFields/CustomField[@name=rating]/@value. This full path is
                    // also what is stored as the output xpath.
                    customFieldConfig = "/Fields/CustomFields/CustomField[@name=" + customFieldConfig + "]/@value";
                    Field field = asset.getField(customFieldConfig);
                    if (field != null)
                    {
                        // custom field xpath and value to be retained.
                        CustomFieldToRetain customField = new CustomFieldToRetain();
                        customField.setXpath(customFieldConfig);
                        String customFieldValue = field.getValue();
                        customField.setValue(customFieldValue);

                        // The custom field list is created lazily, so it stays null for an asset
                        // with no configured field present. The check before adding the asset
                        // relies on that null.
                        List<CustomFieldToRetain> customFields = assetCustomFieldsToRetain.getCustomFields();
                        if (customFields == null)
                        {
                            customFields = new ArrayList<CustomFieldToRetain>();
                            assetCustomFieldsToRetain.setCustomFields(customFields);
                        }

                        customFields.add(customField);
                    }
                }

                // If the entity starts without a list, one is created and attached on the first
                // asset visited, whether or not that asset is added.
                if (assetCustomFieldsToRetainList == null)
                {
                    assetCustomFieldsToRetainList = new ArrayList<AssetCustomFieldsToRetain>();
                    titleCustomFieldsToRetain.setAssetCustomFieldsToRetainList(assetCustomFieldsToRetainList);
                }

                // if CustomFields exist only then add asset custom field list to asset list.
                if (assetCustomFieldsToRetain.getCustomFields() != null)
                {
                    assetCustomFieldsToRetainList.add(assetCustomFieldsToRetain);
                }
            }
        }

        return titleCustomFieldsToRetain;
    }

    /**
     * Opens the fixed path and hands the stream to the parser. A missing file becomes a
     * RuntimeException that wraps the FileNotFoundException.
     */
    private void parseCustomFieldsToRetainConfigFile() {
        File customFieldsToRetainFile = new File(CUSTOM_FIELD_TO_RETAIN_CONFIG_FILE_PATH);
        InputStream customFieldsToRetainStream = null;
        try
        {
            customFieldsToRetainStream = new FileInputStream(customFieldsToRetainFile);
        }
        catch (FileNotFoundException e)
        {
            throw new RuntimeException(e);
        }
        setCustomFieldsToRetainStream(customFieldsToRetainStream);
    }

    public InputStream getCustomFieldsToRetainStream() {
        return customFieldsToRetainStream;
    }

    /**
     * Parses a section-style file. A line starting with [ names an asset type, which has its
     * brackets removed and is trimmed and upper-cased. Each later non-empty line is a field name,
     * trimmed and added to that type's set. For example, lines "[ Video ]" and " rating " give
     * VIDEO -> {rating}.
     */
    private void setCustomFieldsToRetainStream(InputStream customFieldsToRetainStream) {

        this.customFieldsToRetainStream = customFieldsToRetainStream;

        // InputStreamReader without a charset decodes with the platform default encoding.
        BufferedReader br = new BufferedReader(new InputStreamReader(customFieldsToRetainStream)); // read the file

        // The map is replaced on each parse rather than cleared, so the result of earlier calls is
        // dropped.
        customFieldsToRetainMap = new HashMap<String, Set<String>>();

        String line;

        try
        {
            String type = EMPTY_STRING_VALUE;
            HashSet<String> set = null;
            while ((line = br.readLine()) != null)
            {
                if (!line.equals(EMPTY_STRING_VALUE))
                {
                    if (line.startsWith("["))
                    {
                        type = line.replaceAll("\\[", "");
                        type = type.replaceAll("\\]", "");
                        type = type.trim();
                        type = type.toUpperCase();
                        // A repeated header reuses its existing set, so names listed under both
                        // occurrences are merged.
                        if (!customFieldsToRetainMap.containsKey(type))
                        {
                            set = new HashSet<String>();
                            customFieldsToRetainMap.put(type, set);
                        }
                    }
                    else
                    {
                        customFieldsToRetainMap.get(type).add(line.trim());
                    }
                }
            }
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
        finally
        {
            // Closing the reader also closes the file stream. A failure to close is only logged,
            // so it does not replace the parse result or an earlier exception.
            try
            {
                if (br != null)
                {
                    br.close();
                }
            }
            catch (Exception ex)
            {
                logger.error("Unable to close reader ", ex);
            }
        }
    }
}
