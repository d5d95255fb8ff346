/*
 * Asks a remote service, through a router, whether a title's asset has a custom metadata switch
 * field set to true. It also offers helpers that build control messages, parse an XML file from
 * remote storage and write a DOM back. isSwitchAssetId is the entry point: it looks up the title
 * and package asset ids, then queries the switch field on the title asset. The router is a static
 * field created inside isSwitchAssetId and then used by getAssetDbIds and
 * getAssetMetadataCustomFieldValues, so those two need it to have run first, and all instances
 * share the last router made. execute does nothing, so the class only acts through direct calls.
 */
package com.ericsson.cms.action;

import com.ericsson.cms.action.client.routing.AdaptorRouterImpl;
import com.ericsson.cms.action.client.routing.IRouter;
import com.ericsson.cms.prepack.common.util.RemoteContentNASFileUtil;
import com.ericsson.cms.prepack.common.util.filewriter.XmlDomWriter;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;
import org.w3c.dom.Document;

public class HandleCustomizedLogicOnMD implements ActionHandler {
    public String metadataFileUrl; // xml file path
    /**
     * Name of the process variable that holds the title id, not the id itself.
     */
    public String titleId;
    private static final String SWITTCH_FIELD_NAME = "AssetId_Switching";
    private static final String TITLE_ID_FIELD_NAME = "title_id";
    private static final String PACKAGE_ID_FIELD_NAME = "package_id";
    private static final Logger LOGGER = Logger.getLogger(HandleCustomizedLogicOnMD.class);

    // api message id to get asset ids
    private static final String GET_ASSET_IDS_MSGUID = "01CM30";

    private static final String GET_ASSET_METADATA_CUSTOM_FIELD_VALUES = "01CM57";

    private static final long serialVersionUID = -5276843659051691322L;
    private static IRouter iRouter;

    @Override
    public void execute(ExecutionContext context) throws Exception {
    }

    /**
     * Returns true only when the returned field value equals "true" ignoring case; a null value or
     * any other text gives false.
     */
    public boolean isSwitchAssetId(ExecutionContext context) throws Exception {
        String titleIdVal = (String) context.getVariable(titleId);
        // A new router is built on every call and replaces the shared static one.
        iRouter = new AdaptorRouterImpl(IRouter.URL.CMS_DEVICE_SERVIVCE.value());
        LOGGER.info("titleIdVal=" + titleIdVal);
        HashMap<String, String> assetIds = getAssetDbIds(context, titleIdVal);
        // These keys must match the ones getAssetDbIds puts into its result map.
        String titleAssetId = assetIds.get("title_id");
        String packageAssetId = assetIds.get("package_id");
        LOGGER.info("titleAssetId:" + titleAssetId + ", packageAssetId:" + packageAssetId);

        HashMap<String, String> titleAssetCustomizedFieldValues = this.getAssetMetadataCustomFieldValues(titleAssetId, titleIdVal, context);
        String switchFlag = titleAssetCustomizedFieldValues.get(SWITTCH_FIELD_NAME);
        if ("true".equalsIgnoreCase(switchFlag)) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Writes doc to the given location through XmlDomWriter's writeToFileUnderContent.
     */
    public void saveChangesToFile(Document doc, String metadataFileUrlVal) throws Exception {
        XmlDomWriter xmlWriter = new XmlDomWriter();
        xmlWriter.writeToFileUnderContent(doc, metadataFileUrlVal);
    }

    /**
     * Copies each params entry, with its key unchanged, onto a new control message bound to the
     * process context.
     */
    public WorkflowMessage constructRequest(String msgUID, Map<String, String> params, ExecutionContext context) {
        WorkflowMessage request = WorkflowMessageFactory.createControlMessage(msgUID, context);
        for (Map.Entry<String, String> en : params.entrySet()) {
            request.putValue(en.getKey(), en.getValue());
        }

        return request;
    }

    /**
     * Sends one request carrying the title id and the two asset types TITLE and PACKAGE. It maps
     * the reply's assetId1 to title_id and assetId2 to package_id, so the order of the asset types
     * decides which id lands under which key.
     */
    public HashMap<String, String> getAssetDbIds(ExecutionContext context, String titleIdVal) throws Exception {
        HashMap<String, String> result = new HashMap<String, String>();
        WorkflowMessage request = null;
        WorkflowMessage response = null;
        Map<String, String> params = new HashMap<String, String>();
        params.put("titleId", titleIdVal);

        params.put("assetType1", "TITLE");
        params.put("assetType2", "PACKAGE");

        request = this.constructRequest(GET_ASSET_IDS_MSGUID, params, context);
        response = iRouter.send(request);

        result.put("title_id", this.getValue(response, "assetId1"));
        result.put("package_id", this.getValue(response, "assetId2"));
        return result;
    }

    /**
     * Asks for a single custom field, field1 set to AssetId_Switching, on the given asset. It
     * stores the reply's value1 under that same field name, so callers read it back with the
     * constant.
     */
    public HashMap<String, String> getAssetMetadataCustomFieldValues(String titleAssetId, String titleIdVal, ExecutionContext context) throws Exception {
        HashMap<String, String> result = new HashMap<String, String>();
        WorkflowMessage request = null;
        WorkflowMessage response = null;
        Map<String, String> params = new HashMap<String, String>();
        params.put("titleId", titleIdVal);

        params.put("assetId", titleAssetId);
        params.put("field1", SWITTCH_FIELD_NAME);

        request = this.constructRequest(GET_ASSET_METADATA_CUSTOM_FIELD_VALUES, params, context);
        response = iRouter.send(request);

        result.put(SWITTCH_FIELD_NAME, this.getValue(response, "value1"));
        return result;
    }

    /**
     * Casts the named reply parameter to String, so a value of another type throws
     * ClassCastException.
     */
    public String getValue(WorkflowMessage response, String parameterName) {
        return (String) response.getParameterValue(parameterName);
    }

    public String getMetadataFileUrl() {
        return metadataFileUrl;
    }

    public void setMetadataFileUrl(String metadataFileUrl) {
        this.metadataFileUrl = metadataFileUrl;
    }

    public String getTitleId() {
        return titleId;
    }

    public void setTitleId(String titleId) {
        this.titleId = titleId;
    }

    /**
     * Reads the whole file into a string through the remote-storage helper, then parses that
     * string with a namespace-aware builder, which the same helper prepares from the file's
     * absolute path.
     */
    public Document getDocument(File file) throws Exception {
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        documentBuilderFactory.setNamespaceAware(true);
        DocumentBuilder documentBuilder = RemoteContentNASFileUtil.setUpDocumentBuilder(documentBuilderFactory, file.getAbsolutePath());
        String content = RemoteContentNASFileUtil.getFileContent(file.getAbsolutePath());
        Document document = documentBuilder.parse(IOUtils.toInputStream(content));
        return document;
    }

}
