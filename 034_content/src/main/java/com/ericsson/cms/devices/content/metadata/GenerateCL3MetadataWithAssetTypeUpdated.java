/*
 * Rewrites a remote metadata XML document so that each asset whose master source reference points
 * to another asset takes the xsi:type of the topmost asset in that chain. It then swaps matching
 * references inside the content-group asset for elements named after the new type.
 * performOperation reads the file path from the workflow message, calls transformDocument, and
 * answers with an ack and result "true", or a nack and "false". transformDocument first indexes
 * the root's child elements in assetUriMap, which getParentAssetType then walks recursively, so
 * indexing must finish before any type is resolved. The edited document is passed to
 * writeXMLDocument with the same path it was read from.
 */
package com.ericsson.cms.devices.content.metadata;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.ericsson.cms.prepack.common.util.RemoteContentNASFileUtil;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GenerateCL3MetadataWithAssetTypeUpdated extends ContentMessageDispatcher{

    private static String UTF_8_ENCODING = "UTF-8";
    private static final String ATTR_URI = "uriId";
    private static final String ATTR_XSI_TYPE = "xsi:type";
    private static final String TAG_SOURCE_REF = "core:MasterSourceRef";
    private static final String ATTR_CONTENTGROUP = "offer:ContentGroupType";
    private static final String PARM_METADATA_PATH = "metadataFilePath";
    private static final String PARM_TRANSFORM_RESULT = "result";

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(GenerateCL3MetadataWithAssetTypeUpdated.class));

    /**
     * The type of asset content.
     * 
     * Contains supported types, for now there are 4.
     * 
     */
    private enum ContentType {
        /**
         * Each name must match the text after the colon of an xsi:type value, because
         * mapContentTypeToOfferType passes that text to ContentType.valueOf.
         */
        MovieType, PreviewType, PosterType, BoxCoverType

    };

    /**
     * Keys are the last segment of an asset's uriId as cut by getSourceAssetId, and values are the
     * asset elements; getParentAssetType follows master source references through it.
     */
    private Map<String, Element> assetUriMap = new HashMap<String, Element>();

    @Override
    protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
        Util.validateRequired(message, PARM_METADATA_PATH);
        String metadataFilePath = Util.getStringValueTrimmed(message, PARM_METADATA_PATH);

        // Only exceptions thrown by transformDocument become a nack; failures from the parameter
        // lookups above the try propagate to the caller.
        String result = "";
        try {
            transformDocument(metadataFilePath);
            // The incoming response argument is discarded and replaced by a fresh ack or nack
            // built from the request.
            response = WorkflowMessageFactory.createAckMessage(message);
            result = "true";
        } catch (Exception e) {
            response = WorkflowMessageFactory.createNackMessage(message);
            result = "false";
            response.putValue("error-message", e.getMessage());
        }

        response.putValue(PARM_TRANSFORM_RESULT, result);
        return response;
    }

    /**
     * First retrieves the remote metadata.xml and makes a list of all the assetURI and their assetType which have
     * masterSourceReference to other asset and adds their assetType to another map Updates only the assetType of such
     * assets in the document.
     * 
     * After the update to the assetType of assets is carried out the method upgrades the contentGroup fields URI and
     * the
     * content name it points to by mapping to the updated map. The map key is the uri and the value is the contentType
     * the uri points to.
     * 
     * @param metadataFilePath
     *            : The URI String pointing to the remote metadata.xml
     * 
     */
    public void transformDocument(String metadataFilePath) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = RemoteContentNASFileUtil.setUpDocumentBuilder(dbf, metadataFilePath);
        Document doc = db.parse(IOUtils.toInputStream(RemoteContentNASFileUtil.getFileContent(metadataFilePath)),
                UTF_8_ENCODING);

        // map of asset URI and assetType for assets with source URI in master source reference
        Map<String, String> assetTypeMap = new HashMap<String, String>();

        // The children of the root element are the assets
        NodeList assetList = doc.getDocumentElement().getChildNodes();

        // Only assets whose uriId yields an id can become the content group; if several have that
        // type, the last one in document order is kept.
        Element contentGroupAsset = null;
        // Build a map of assetId and Element for quick lookup
        for (int i = 0; i < assetList.getLength(); i++) {
            Node subNode = assetList.item(i);
            if (subNode.getNodeType() == Node.ELEMENT_NODE) {
                Element asset = (Element) subNode;
                String assetType = getAssetAttribute(asset, ATTR_XSI_TYPE);
                String uriId = getAssetAttribute(asset, ATTR_URI);
                String assetId = getSourceAssetId(uriId);
                // Assets whose uriId does not split into exactly three parts are left out of the
                // index, so no other asset can resolve to them as a parent.
                if (!assetId.isEmpty()) {
                    assetUriMap.put(assetId, asset);
                    if (ATTR_CONTENTGROUP.equals(assetType)) {
                        contentGroupAsset = asset;

                    }
                }
            }

        }

        // Get all assets, check their master source ref and update type
        for (int i = 0; i < assetList.getLength(); i++) {
            Node subNode = assetList.item(i);
            if (subNode.getNodeType() == Node.ELEMENT_NODE) {
                Element asset = (Element) subNode;
                String sourceUri = getMasterSourceRef(asset);
                // Assets without a master source reference keep their own type; they are the roots
                // that child types are copied from.
                if (!sourceUri.isEmpty()) {

                    String selfAssetType = getSelfAssetType(asset);
                    String parentAssetType = getParentAssetType(asset);
                    logger.debug("URI: " + getAssetAttribute(asset, ATTR_URI) + ", self asset type: " + selfAssetType
                            + ", parent asset type: " + parentAssetType);
                    // Update asset type only if they are different
                    if (!parentAssetType.isEmpty() && !selfAssetType.equalsIgnoreCase(parentAssetType)) {
                        asset.setAttribute(ATTR_XSI_TYPE, parentAssetType);
                        // Keyed by the full uriId rather than its last segment, because
                        // content-group children are matched on their full uriId below.
                        assetTypeMap.put(getAssetAttribute(asset, ATTR_URI), parentAssetType);
                    }
                }
            }
        }

        if (contentGroupAsset != null) {
            NodeList subElements = contentGroupAsset.getChildNodes();
            for (Map.Entry<String, String> entry : assetTypeMap.entrySet()) {
                if (subElements == null) {
                    break;
                }
                String assetUri = entry.getKey();
                String contentType = entry.getValue();
                // replaceChild puts the new element at the same position in the live child list,
                // so index i stays valid while the scan continues.
                for (int i = 0; i < subElements.getLength(); i++) {
                    Node subNode = subElements.item(i);
                    if (subNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element refNode = (Element) subNode;

                        String contentUri = getAssetAttribute(refNode, ATTR_URI);
                        if (!contentUri.isEmpty() && contentUri.equals(assetUri)) {
                            logger.debug("Update " + contentUri + " to " + contentType);
                            // The new element carries only the uriId attribute; any other
                            // attributes or children of the old reference are dropped. For
                            // example, the type offer:PreviewType yields an element named
                            // offer:PreviewRef.
                            Element newChild = doc.createElement(mapContentTypeToOfferType(contentType));
                            newChild.setAttribute(ATTR_URI, assetUri);
                            refNode.getParentNode().replaceChild(newChild, refNode);
                        }
                    }
                }
            }
        }

        // write the content into xml file
        writeXMLDocument(doc, metadataFilePath);

    }

    /**
     * getElementsByTagName searches every descendant, not only direct children, and the first
     * match in document order wins. A missing element or missing uriId both give "".
     */
    private String getMasterSourceRef(Element asset) {
        String sourceUri = "";
        NodeList subElements = asset.getElementsByTagName(TAG_SOURCE_REF);
        if (subElements != null && subElements.getLength() > 0) {
            Element masterSourceRef = (Element) subElements.item(0);
            if (masterSourceRef.hasAttribute(ATTR_URI)) {
                sourceUri = masterSourceRef.getAttribute(ATTR_URI);
            }
        }
        return sourceUri;
    }

    private String getAssetAttribute(Element asset, String attributeName) {
        if (asset.hasAttribute(attributeName)) {
            return asset.getAttribute(attributeName);
        }
        return "";
    }

    private String getSelfAssetType(Element asset) {
        return getAssetAttribute(asset, ATTR_XSI_TYPE);
    }

    /**
     * Recurses up the source chain to an asset with no master source reference and returns that
     * asset's type. For example, if C points to B, B points to A, and A has no reference and type
     * offer:MovieType, then C resolves to offer:MovieType.
     */
    private String getParentAssetType(Element asset) {
        if (checkIfTopLevelAsset(asset)) {
            return getSelfAssetType(asset);
        }

        String masterSourceUri = getMasterSourceRef(asset);
        String assetId = getSourceAssetId(masterSourceUri);
        if (!assetId.isEmpty()) {
            if (assetUriMap.get(assetId) != null) {
                return getParentAssetType(assetUriMap.get(assetId));
            } else {
                logger.debug(masterSourceUri + " has no asset");
            }
        }
        return "";
    }

    private boolean checkIfTopLevelAsset(Element asset) {
        return getMasterSourceRef(asset).isEmpty();

    }

    /**
     * "/assets/123" splits into "", "assets" and "123" and returns "123". "a/b" gives only two
     * parts and returns "".
     */
    private String getSourceAssetId(String uri) {
        String[] stringList = uri.split("/");
        if (stringList.length == 3) {
            return stringList[2];
        }
        return "";
    }

    /**
     * "offer:PosterType" splits into "offer" and "PosterType" and maps to "offer:PosterRef"; the
     * prefix before the colon is ignored. A value without exactly one colon returns "". A name
     * outside ContentType makes valueOf throw IllegalArgumentException, which performOperation
     * turns into a nack.
     */
    private String mapContentTypeToOfferType(String contentType) {
        String updatedOfferType = "";
        String[] contentTypeList = contentType.split(":");
        if (contentTypeList.length == 2) {
            String actualContentType;
            actualContentType = contentTypeList[1];
            switch (ContentType.valueOf(actualContentType)) {
            case MovieType:
                updatedOfferType = "offer:MovieRef";
                break;
            case PreviewType:
                updatedOfferType = "offer:PreviewRef";
                break;
            case PosterType:
                updatedOfferType = "offer:PosterRef";
                break;
            case BoxCoverType:
                updatedOfferType = "offer:BoxCoverRef";
                break;
            default:
                updatedOfferType = "";
            }

        }
        return updatedOfferType;
    }

    public static void main(String[] args) {

    }

}
