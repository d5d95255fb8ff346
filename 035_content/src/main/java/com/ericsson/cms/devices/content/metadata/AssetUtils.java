package com.ericsson.cms.devices.content.metadata;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.List;

/**
 * Utility class which contains helper methods for Asset manipulation.
 * 
 */
public class AssetUtils {

    /**
     * Gets the asset for the specified title and asset Id.
     * 
     * @param title Title containing the asset
     * @param assetId ID of the asset to be retrieved.
     * @return The asset whose asset id is provided, or null if none is found.
     */
    public static Asset getAsset(Title title,
            Long assetId) {
        // Returns null when no asset has the id. The match uses ==, so the result depends on how
        // getId's type compares against a Long.
        Asset asset = null;
        Asset root = title.getAsset();

        // The root itself is matched only if getAllAssets(false) includes it.
        List<Asset> list = root.getAllAssets(false);
        for (Asset a : list) {
            if (a.getId() == assetId) {
                asset = a;
                break;
            }
        }

        return asset;
    }

    /**
     * Creates asset of a specified type.
     * 
     * @param parentAsset Parent to be associated with the asset to be created.
     * @param assetType Type normally from the enumerations Item.ItemType or Group.GroupType
     * @return The newly created asset of type assetType, or null if the type is not allowed under the parent.
     */
    public static Asset createAsset(Asset parentAsset,
            String assetType) {
        // Rules for which child type may sit under which parent type. Type names match ignoring
        // case and are stored in upper case. Any pairing not listed yields null.
        Asset asset = null;
        String parentAssetType = parentAsset.getAssetType();

        if (assetType.equalsIgnoreCase(Group.GroupType.MOVIE.name()) || assetType.equalsIgnoreCase(Group.GroupType.PREVIEW.name()) || assetType.equalsIgnoreCase(Group.GroupType.SEASON.name())) {
            // Allowed asset types for parent asset of type PACKAGE or SERIES
            if (parentAssetType.equalsIgnoreCase(Group.GroupType.PACKAGE.name()) || parentAssetType.equalsIgnoreCase(Group.GroupType.SERIES.name())) {
                // MOVIE, PREVIEW and SEASON become Groups, and the other allowed types become
                // Items. Which class is used matters to callers that test the asset's class.
                asset = new Group();
                ((Group) asset).setType(assetType.toUpperCase());
            }
        } else if (assetType.equalsIgnoreCase(Item.ItemType.TITLE.name()) || assetType.equalsIgnoreCase(Item.ItemType.TRICK.name()) || assetType.equalsIgnoreCase(Item.ItemType.BARKER.name())
                || assetType.equalsIgnoreCase(Item.ItemType.ENCRYPTED.name()) || assetType.equalsIgnoreCase(Item.ItemType.MOVIESEGMENTGROUP.name())
                || assetType.equalsIgnoreCase(Item.ItemType.PREVIEWSEGMENTGROUP.name()) || assetType.equalsIgnoreCase(Item.ItemType.DISPLAY.name()) || assetType.equalsIgnoreCase(Item.ItemType.GAME.name())
                || assetType.equalsIgnoreCase(Item.ItemType.AUDIO.name())) {
            // Allowed asset types for parent asset of type PACKAGE or SERIES
            if (parentAssetType.equalsIgnoreCase(Group.GroupType.PACKAGE.name()) || parentAssetType.equalsIgnoreCase(Group.GroupType.SERIES.name())) {
                asset = new Item();
                ((Item) asset).setType(assetType.toUpperCase());
            }
        } else if (assetType.equalsIgnoreCase(Item.ItemType.POSTER.name()) || assetType.equalsIgnoreCase(Item.ItemType.BOXCOVER.name())) {
            // Allowed asset types for parent asset of type PACKAGE or SERIES or SEASON
            if (parentAssetType.equalsIgnoreCase(Group.GroupType.PACKAGE.name()) || parentAssetType.equalsIgnoreCase(Group.GroupType.SEASON.name())
                    || parentAssetType.equalsIgnoreCase(Group.GroupType.SERIES.name())) {
                asset = new Item();
                ((Item) asset).setType(assetType.toUpperCase());
            }
        } else if (assetType.equalsIgnoreCase(Item.ItemType.LOGICALCLIP.name())) {
            // Allowed asset types for parent asset of type PREVIEW or MOVIE
            if (parentAssetType.equalsIgnoreCase(Group.GroupType.PREVIEW.name()) || parentAssetType.equalsIgnoreCase(Group.GroupType.MOVIE.name())) {
                asset = new Item();
                ((Item) asset).setType(assetType.toUpperCase());
            }
        }

        return asset;
    }

    /**
     * Gets the maximum asset id from a title.
     * 
     * @param title Title to be parsed to locate the maximum asset Id.
     * @return The maximum asset id of the title.
     */
    public static Long getMaxAssetId(Title title) {
        // Starts from the root's id, so a title whose only asset is the root returns the root's
        // id.
        Long maxId;
        Asset root = title.getAsset();
        List<Asset> list = root.getAllAssets(false);
        maxId = root.getId();
        for (Asset a : list) {
            if (a.getId() > maxId) {
                maxId = a.getId();
            }
        }
        return maxId;
    }

    /**
     * Get the value of field data for the given field xpath. This method will return the value of the first occurrence,
     * or an empty string if there is none.
     * 
     * @param asset
     * @param fieldXPath xpath of the field
     * @return field value
     */
    public static String getFieldValue(Asset asset,
            String fieldXPath) {
        // A missing field and a field whose value is null both give "", so callers cannot tell
        // them apart.
        Field field = getFirstField(asset,
                fieldXPath);

        String value = field != null ? field.getValue() : null;
        return value != null ? value : "";
    }

    /**
     * Get the first field with the given fieldXpath for asset. There may be more than one occurrence of the same field. This method returns the first one.
     * 
     * @param asset
     * @param fieldXPath xpath of the field
     * @return first field found
     */
    public static Field getFirstField(Asset asset,
            String fieldXPath) {
        // Returns the first field in the asset's own order whose xpath matches exactly and whose
        // indices all equal 1.
        for (Field field : asset.getFields()) {

            if (fieldXPath.equals(field.getTtvXPath())) {
                if (isFirstField(field)) {
                    return field;
                }
            }
        }

        return null;
    }

    /**
     * The first field of a field name has an index of 1. All indexes of the field must be 1 in order to qualify as the first field.
     * 
     * @param field
     */
    public static boolean isFirstField(Field field) {
        // An empty index list, or one holding only nulls, also counts as the first field. For
        // example, [1, null, 1] qualifies but [1, 2] does not.
        List<Integer> indices = field.getIndices();
        Integer firstIndex = new Integer(1);
        for (Integer index : indices) {
            // null indices are ignored
            if (index != null && !(index.equals(firstIndex))) {
                return false;
            }
        }

        return true;
    }
}
