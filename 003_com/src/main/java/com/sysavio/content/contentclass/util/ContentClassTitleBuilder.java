package com.sysavio.content.contentclass.util;

import com.sysavio.content.contentclass.entities.ContentClassAsset;
import com.sysavio.content.contentclass.entities.ContentClassField;
import com.sysavio.content.contentclass.entities.ContentClassPartner;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.pmm.entities.Title;

import org.apache.commons.lang.StringUtils;

/**
 * Applies the (merged) content class constraints of a partner to a title: each field with a
 * default value gets it where the title's assets have no value; for ingest a locked field gets
 * its default even over a value.
 */
public class ContentClassTitleBuilder {

    private final boolean forView;

    public ContentClassTitleBuilder() {
        this(false);
    }

    /**
     * @param forView the title is only shown: locked fields keep their values
     */
    public ContentClassTitleBuilder(boolean forView) {
        this.forView = forView;
    }

    public void applyMetadata(Title title, ContentClassPartner ccp) {
        if (title == null || ccp == null || ccp.getMetadata() == null || title.getAsset() == null) {
            return;
        }
        for (ContentClassAsset ccAsset : ccp.getMetadata().getAssetList()) {
            if (ccAsset.isDisabled()) {
                continue;
            }
            for (ContentClassField ccField : ccAsset.getFieldList()) {
                String defaultValue = ccField.getDefaultValue();
                if (defaultValue == null || ccField.isDisabled()) {
                    continue;
                }
                for (Asset asset : title.getAssets(ccAsset.getPath())) {
                    Field field = asset.getFirstField(ccField.getPath());
                    boolean empty = field == null || StringUtils.isBlank(field.getValue());
                    if (empty || (!forView && ccField.isLocked())) {
                        asset.updateFieldValue(ccField.getPath(), defaultValue);
                    }
                }
            }
        }
    }
}
