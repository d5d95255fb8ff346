package com.ericsson.cms.action;

import com.ericsson.cms.prepack.common.util.RemoteContentNASFileUtil;
import com.ericsson.cms.prepack.common.util.dom.DOMUtils;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import org.apache.log4j.Logger;
import org.jbpm.graph.exe.ExecutionContext;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Switches the title asset ID and the package asset ID in the ADI metadata file.
 */
public class SwitchAssetIdforCL11 extends HandleCustomizedLogicOnMD {

    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = new TitleWoContextLogger(Logger.getLogger(SwitchAssetIdforCL11.class));

    @Override
    public void execute(ExecutionContext context) throws Exception {
        // (1) get metadata file location
        String metadataFileUrlVal = (String) context.getVariable(metadataFileUrl);
        // A URL that is not a file ends the handler quietly without changes.
        if (!RemoteContentNASFileUtil.isFile(metadataFileUrlVal)) {
            return;
        }
        try {
            // (2) get metadata file
            if (isSwitchAssetId(context)) {
                Document doc = getDocument(new java.io.File(metadataFileUrlVal));
                // (3) swap the asset ids
                switchAssetId(doc);
                // (4) save changes to file
                saveChangesToFile(doc, metadataFileUrlVal);
            }
        } catch (Exception e) {
            LOGGER.error("Failed to switch asset id. " + e);
            // Rethrown after logging so the node still fails.
            throw e;
        }
    }

    /**
     * In the ADI metadata, there are two AMS assets. One is asset with asset_class="package" and the other is asset with
     * asset_class="title". Swap asset ID values between the two AMS assets.
     * 
     * @param doc the ADI metadata document
     */
    protected void switchAssetId(Document doc) {
        String xpathPackage = "/ADI/Metadata/AMS[@Asset_Class='package']";
        String xpathTitle = "/ADI/Asset/Metadata/AMS[@Asset_Class='title']";

        // item(0) takes only the first match; with no matching AMS element the following attribute
        // access throws.
        Node packageAmsNode = DOMUtils.getNodeListforXpath(doc, xpathPackage).item(0);
        Node titleAmsNode = DOMUtils.getNodeListforXpath(doc, xpathTitle).item(0);

        Node packageIdAttr = packageAmsNode.getAttributes().getNamedItem("Asset_ID");
        Node titleIdAttr = titleAmsNode.getAttributes().getNamedItem("Asset_ID");

        String packageAssetIdLong = packageIdAttr.getNodeValue();
        String titleAssetIdLong = titleIdAttr.getNodeValue();
        LOGGER.info("packageAssetIdLong=" + packageAssetIdLong + ", titleAssetIdLong=" + titleAssetIdLong);

        // Both values are read before either is written, so the swap does not lose one of them.
        packageIdAttr.setNodeValue(titleAssetIdLong);
        titleIdAttr.setNodeValue(packageAssetIdLong);
    }

}
