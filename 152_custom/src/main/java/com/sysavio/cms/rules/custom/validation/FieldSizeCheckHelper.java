/*
 * Checks whether the combined length of all values at one xpath on one asset type exceeds a limit.
 * The constructor stores the title, asset type, xpath and limit. runCheckSize performs the check
 * and returns true when the limit is exceeded.
 */
package com.sysavio.cms.rules.custom.validation;

import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.List;

public class FieldSizeCheckHelper 
{


    private Title title = null;
    private String assetType = null;
    private String xPath = null;
    /**
     * Maximum total number of characters allowed; the check fails only when the sum is strictly
     * greater.
     */
    int size  = 0;


    public FieldSizeCheckHelper (Title title, String assetType, String xPath, int size){
        this.title     = title;
        this.assetType = assetType;
        this.xPath     = xPath;
        this.size      = size;
    }

    public boolean runCheckSize() {
        // Missing inputs are treated as a failure rather than a pass.
        if (title == null || assetType == null || xPath == null){
            return true;
        }

        List<Field> param =  title.getAsset().getAllFieldsForXpath(assetType, xPath);
        int totalSize = 0;

        // Exits as soon as the running sum passes the limit. Example: with a limit of 1024, values
        // of 1000 and 30 characters return true after the second field; no fields gives 0 and
        // returns false.
        for (Field field_Item : param){
            totalSize += field_Item.getValue().length();
            if (totalSize > size){
                return true;
            }
        }
        return false;
    }

}
