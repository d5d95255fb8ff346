package com.sysavio.cms.portal.ui.title.server.specification;

import com.sysavio.cms.contentmgmt.service.specification.IAssetSpecificationManager;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.web.table.Column;
import com.sysavio.workflow.web.table.Table;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the columns of a configured table (the table configuration of the asset specification
 * manager: each column names a field XPath and the asset type, its title section) and takes the
 * first field of each from the title's assets.
 */
public class TitleMetadataHelper implements ITitleMetadataHelper {

    @Override
    public List<Field> getMetadataByTitleID(long titleId, String tableName) {
        List<Field> fields = new ArrayList<Field>();
        IAssetSpecificationManager specManager = InjectionUtil.injectInstance("cms/AssetSpecificationManager/local",
                IAssetSpecificationManager.class);
        ITitleManager titleManager = InjectionUtil.injectInstance("cms/TitleManagerProxy/local", ITitleManager.class);
        Table table = specManager.getTableConfiguration(tableName);
        Title title = titleManager.get(titleId);
        if (table == null || title == null || title.getAsset() == null) {
            return fields;
        }
        for (Column column : table.getColumns()) {
            String section = column.getTitleSection();
            for (Asset asset : title.getAsset().getAllAssets(true)) {
                if (section == null || section.isEmpty() ? asset == title.getAsset() : section.equalsIgnoreCase(asset.getAssetType())) {
                    Field field = asset.getFirstField(column.getParameter());
                    if (field != null) {
                        fields.add(field);
                        break;
                    }
                }
            }
        }
        return fields;
    }
}
