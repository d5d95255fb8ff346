/*
 * Handles the ESNI metadata spec on top of the single-title handler, with a root element named
 * Media. When the class loads, an optional esni.properties resource can turn on keeping derived
 * assets of listed types across merges. Identifiers are built by reading asset fields at the paths
 * the ESNI identifier supplies. Merging keeps those old child assets, and XML output stamps Media
 * and MediaPoint elements with one UTC lastUpdated time.
 */
package com.sysavio.metadatamanager.specimpl.esni;

import com.sysavio.metadatamanager.exception.TranslationException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.Relation;
import com.sysavio.metadatamanager.spec.IIdentifier;
import com.sysavio.metadatamanager.specimpl.IdentifierBase;
import com.sysavio.metadatamanager.specimpl.SingleTitleSpecHandler;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ESNISpecHandler extends SingleTitleSpecHandler {

    private static final String ESNI_ROOTELEMENT_NAME = "Media";
    /**
     * The default holds when the properties resource or its key is absent, so retention is off
     * unless configured.
     */
    private static boolean retainDerivedAssets = false;
    /**
     * Overwritten by the configured list, which is upper-cased so it compares against upper-case
     * asset types.
     */
    private static String[] retainAssetTypeList = {"MOVIE"};
    private static final String[] ALLOWED_ASSET_TYPE_LIST = {"MOVIE", "PREVIEW", "POSTER", "BOXCOVER", "TRICK", "ENCRYPTED", "BARKER"};
    private static final String NOTIFICATION_TIME_FORMAT  = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final String NOTIFICATION_TIMEZONE      = "UTC"; //Z = UTC
    private static final String MEDIA_ELEMENT              = "Media";
    private static final String MEDIA_POINT_ELEMENT        = "MediaPoint";
    private static final String LAST_UPDATED               = "lastUpdated";


    static {
        Properties config = new Properties();
        // Null when the resource is not on the classpath, in which case both defaults stay in
        // place.
        InputStream fileStream = ESNISpecHandler.class.getResourceAsStream("/esni.properties");
        if (fileStream != null) {
            try (InputStream in = fileStream) {
                config.load(in);
            } catch (IOException e) {
                // A read failure aborts class initialisation, so the handler cannot be used at
                // all.
                throw new IllegalStateException(e);
            }

            String retainAssetsFlag = config.getProperty("esni.retainDerivedAssets");
            // Any value other than a case-insensitive "true" leaves retention off.
            if (retainAssetsFlag != null && "true".compareToIgnoreCase(retainAssetsFlag) == 0) {
                retainDerivedAssets = true;
            }

            String assetTypes = config.getProperty("esni.assetTypesToRetain");
            if (assetTypes != null && assetTypes.length() > 0) {
                // The regex swallows spaces around each comma, so "movie , poster" becomes MOVIE
                // and POSTER.
                retainAssetTypeList = assetTypes.toUpperCase().split("( *),( *)");
            }

        }
    }

    public ESNISpecHandler() {
        alias = "ESNI";
        rootElementName = ESNI_ROOTELEMENT_NAME;
    }

    public IIdentifier extractId(Asset asset) {
        ESNIIdentifier id = new ESNIIdentifier();
        id.setMappingResourceUrl(getMappingResourceUrl());
        id.setSearchService(getSearchService());
        Map<String, String> idValues = new HashMap<>();
        Map<String, String> idXPaths = id.getTTVPaths();
        Iterator<Map.Entry<String, String>> iter = idXPaths.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            // The map value is used as a field name, and only the first matching field counts.
            Field f = asset.getFirstField(entry.getValue());
            // Missing fields are skipped rather than stored as null, so the identifier holds only
            // keys that were found.
            if (f != null) {
                idValues.put(entry.getKey(), f.getValue());
            }
        }
        id.setSpecIdentifiers(idValues);
        return id;
    }

    public IdentifierBase getIdentifier() {
        ESNIIdentifier identifier = new ESNIIdentifier();
        identifier.setSearchService(searchService);
        identifier.setMappingResourceUrl(mappingResourceUrl);
        return identifier;
    }

    public String getSpecDisplayName() {
        return "ESNI";
    }

    @Override
    protected boolean requireSpecSpecificMerging(String assetType) {
        // Spec-specific merging is forced only when retention is on and the type is listed;
        // otherwise the base rule decides.
        if (retainDerivedAssets && Arrays.asList(retainAssetTypeList).contains(assetType)) {
            return true;
        }
        return super.requireSpecSpecificMerging(assetType);
    }

    @Override
    protected void specSpecificMergingNoSave(Asset newAsset, Relation oldRelation, Asset oldTargetAsset) {
        // A type must appear in both the configured list and the fixed allowed list. A configured
        // type outside the allowed list falls back to the base merge.
        if (Arrays.asList(retainAssetTypeList).contains(oldTargetAsset.getType()) && Arrays.asList(ALLOWED_ASSET_TYPE_LIST).contains(oldTargetAsset.getType())) {
            mergeOldAsset(newAsset, oldTargetAsset);
        } else {
            super.specSpecificMergingNoSave(newAsset, oldRelation, oldTargetAsset);
        }

    }

    private void mergeOldAsset(Asset newAsset, Asset oldTargetAsset) {
        // Looks for the old target's counterpart among the new asset's direct children only.
        Asset newTargetAsset = findAsset(oldTargetAsset, newAsset.getImmediateChildren());
        if (newTargetAsset != null) {
            // When a counterpart exists, the old data is merged into it instead of adding a
            // duplicate child.
            mergeRecursively(newTargetAsset, oldTargetAsset);
        } else {
            // Otherwise the whole old subtree is copied under the new asset, so it survives the
            // update.
            newAsset.addChild(copyAssetTree(oldTargetAsset));
        }

    }

    @Override
    public Document convertAssetToXMLDocument(Asset asset) throws TranslationException {
        Document doc = super.convertAssetToXMLDocument(asset);
        // One timestamp is generated per document, so Media and MediaPoint carry identical values.
        String timestamp = generateTimestamp(new Date());
        //Add timestamp to root Media element and MediaPoint element
        setAttributeForElement(doc, MEDIA_ELEMENT, LAST_UPDATED, timestamp);
        setAttributeForElement(doc, MEDIA_POINT_ELEMENT, LAST_UPDATED, timestamp);
        return doc;
    }

    private String generateTimestamp(Date date) {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe. The
        // literal Z in the pattern is accurate only because the zone is forced to UTC next.
        SimpleDateFormat format = new SimpleDateFormat(NOTIFICATION_TIME_FORMAT);
        format.setTimeZone(TimeZone.getTimeZone(NOTIFICATION_TIMEZONE));
        return format.format(date);
    }

    private void setAttributeForElement(Document doc, String elementName, String attributeName, String attributeValue) {
        // Matches every element with that tag name anywhere in the document, not just the root.
        NodeList elementList = doc.getElementsByTagName(elementName);
        if (elementList==null || elementList.getLength()==0) {
            // A document without the element is left unchanged.
            return;
        }
        for (int i=0; i < elementList.getLength(); i++) {
            ((Element)elementList.item(i)).setAttribute(attributeName, attributeValue);
        }
    }
}
