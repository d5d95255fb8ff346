/*
 * Builds one content-class metadata object from a content class and its partner, with partner
 * values winning where both sides define something. mergeMetadata walks the partner's assets first
 * and pairs each with the class asset at the same path through mergeAssets, which pairs fields the
 * same way through mergeFields. It then adds the assets only the class has, and finally
 * addProviders stamps partner provider fields onto every asset in the result. Assets and fields
 * from the inputs enter the result through createCopy, createCopyWithoutFields or the field copy
 * constructor rather than being added directly.
 */
package com.sysavio.content.contentclass.util;

import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassAsset;
import com.sysavio.content.contentclass.entities.ContentClassField;
import com.sysavio.content.contentclass.entities.ContentClassMetadata;
import com.sysavio.content.contentclass.entities.ContentClassPartner;

import java.util.Collection;

public class ContentClassUIMerger {
    /**
     * This method merges the constraints from content class and its partner, and outputs the merged metadata
     * with partner as the default
     *
     * @param cc The content class entity
     * @param ccp The content class partner entity
     * @return The merged content class metadata
     */
    public ContentClassMetadata mergeMetadata(ContentClass cc, ContentClassPartner ccp) {
        // A null class or partner counts as having no metadata, so with both null the result is an
        // empty metadata with no reference title.
        ContentClassMetadata contentClassMetadata = cc == null ? null : cc.getMetadata();
        ContentClassMetadata partnerMetadata = ccp == null ? null : ccp.getMetadata();
        ContentClassMetadata newMetadata = new ContentClassMetadata();
        if (partnerMetadata != null) {
            Collection<ContentClassAsset> pAssets = partnerMetadata.getAssetList();
            if (pAssets != null) {
                // Each partner asset is matched to a class asset by path: a match is merged,
                // otherwise a copy of the partner asset is added.
                for (ContentClassAsset pAsset : pAssets) {
                    ContentClassAsset ccAsset = contentClassMetadata == null ? null : contentClassMetadata.getAsset(pAsset.getPath());
                    if (ccAsset != null) {
                        ContentClassAsset mergedAsset = mergeAssets(ccAsset, pAsset);
                        newMetadata.addAsset(mergedAsset);
                    } else {
                        newMetadata.addAsset(pAsset.createCopy());
                    }
                }
            }
        }
        // This pass adds only class assets whose path the partner lacks, so shared paths, already
        // merged above, are not added twice.
        if (contentClassMetadata != null) {
            Collection<ContentClassAsset> ccAssets = contentClassMetadata.getAssetList();
            if (ccAssets != null) {
                for (ContentClassAsset ccAsset : ccAssets) {
                    ContentClassAsset pAsset = partnerMetadata == null ? null : partnerMetadata.getAsset(ccAsset.getPath());
                    if (pAsset == null) {
                        newMetadata.addAsset(ccAsset.createCopy());
                    }
                }
            }

            // The reference title comes only from the class side; any partner reference title is
            // dropped.
            newMetadata.setReferenceTitle(contentClassMetadata.getReferenceTitle());
        }
        // Runs after both passes so class-only assets also get provider fields.
        addProviders(newMetadata, ccp);

        return newMetadata;
    }

    /**
     * For each merged asset, makes sure the ProviderInfo field tree exists and sets Name and Id
     * defaults from the partner. The two parent paths pass a null value, so they are created if
     * absent but any existing default is kept; with no partner, all four fields are created and no
     * default is set.
     */
    private void addProviders(ContentClassMetadata metadata, ContentClassPartner ccp) {
        if (metadata == null) {
            return;
        }
        Collection<ContentClassAsset> assets = metadata.getAssetList();
        if (assets == null || assets.isEmpty()) {
            return;
        }
        String providerName = ccp == null ? null : ccp.getPartnerName();
        String providerId = ccp == null ? null : ccp.getProviderId();
        for (ContentClassAsset asset : assets) {
            addFieldToAsset(asset, "/Fields/ProviderInfo", null);
            addFieldToAsset(asset, "/Fields/ProviderInfo/Name", providerName);
            addFieldToAsset(asset, "/Fields/ProviderInfo/Identifier", null);
            addFieldToAsset(asset, "/Fields/ProviderInfo/Identifier/Id", providerId);
        }
    }
    private void addFieldToAsset(ContentClassAsset asset, String fieldPath, String fieldDefaultValue) {
        ContentClassField field = asset.getField(fieldPath);
        // An existing field is reused so its other settings survive; only its default is replaced,
        // and only when a value is given.
        if (field == null) {
            field = new ContentClassField(fieldPath);
            asset.addFieldAndParents(field);
        }
        if (fieldDefaultValue != null) {
            field.setDefaultValue(fieldDefaultValue);
        }
    }

    /**
     * Field-level version of the two-pass merge in mergeMetadata: partner fields first, merged
     * with same-path class fields, then fields only the class has; all non-field asset data comes
     * from the class asset.
     */
    private ContentClassAsset mergeAssets(ContentClassAsset contentClassAsset, ContentClassAsset partnerAsset) {
        if (contentClassAsset == null) {
            return null;
        }
        if (partnerAsset == null) {
            return contentClassAsset;
        }
        // Starts without fields so each field can be added once, in merged form.
        ContentClassAsset newAsset = contentClassAsset.createCopyWithoutFields();
        Collection<ContentClassField> pFields = partnerAsset.getFieldList();
        if (pFields != null) {
            for (ContentClassField pField : pFields) {
                ContentClassField ccField = contentClassAsset.getField(pField.getPath());
                if (ccField != null) {
                    ContentClassField mergedField = mergeFields(ccField, pField);
                    newAsset.addFieldAndParents(mergedField);
                } else {
                    newAsset.addFieldAndParents(new ContentClassField(pField));
                }
            }
        }
        Collection<ContentClassField> ccFields = contentClassAsset.getFieldList();
        if (ccFields != null) {
            for (ContentClassField ccField : ccFields) {
                ContentClassField pField = partnerAsset.getField(ccField.getPath());
                if (pField == null) {
                    newAsset.addFieldAndParents(new ContentClassField(ccField));
                }
            }
        }
        return newAsset;
    }
    /**
     * The class field copy is the base, a non-null partner default overrides its default, and the
     * partner's disabled option keys are added to it.
     */
    private ContentClassField mergeFields(ContentClassField contentClassField, ContentClassField partnerField) {
        if (contentClassField == null) {
            return null;
        }
        if (partnerField == null) {
            return contentClassField;
        }
        ContentClassField newField = new ContentClassField(contentClassField);
        if (partnerField.getDefaultValue() != null) {
            newField.setDefaultValue(partnerField.getDefaultValue());
        }
        // Acts as a logical OR: class unlocked and partner locked gives locked, and a partner can
        // never unlock a field the class locked.
        boolean isLocked = contentClassField.isLocked() ? true : partnerField.isLocked();
        newField.setLocked(isLocked);
        newField.addDisabledOptionKeys(partnerField.getDisabledOptionKeys());

        return newField;
    }
}
