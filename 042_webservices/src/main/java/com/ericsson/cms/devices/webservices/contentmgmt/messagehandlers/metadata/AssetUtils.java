package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.metadata;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Group.GroupType;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.metadatamanager.model.Item.ItemType;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.List;

/**
 * Contains utility methods to work with Catalog Assets.
 * 
 */
public class AssetUtils {

	/**
	 * Gets the Asset with the specified assetId among all Assets of the
	 * specified Title.
	 * 
	 * @param t
	 *            the Title.
	 * @param assetId
	 *            the assetId.
	 * @return the matching asset, or null if none matches.
	 */
	public static Asset getAsset(Title t, Long assetId) {
		Asset asset = null;

		Asset topAsset = t.getAsset();
		List<Asset> assets = topAsset.getAllAssets(false);
		for (Asset a : assets) {
			// A null assetId throws here on unboxing; the top asset itself is matched only if
			// getAllAssets(false) returns it.
			if (a.getId() == assetId.longValue()) {
				asset = a;
				break;
			}
		}

		return asset;
	}

	/**
	 * Creates an Asset of the specified assetType.
	 * 
	 * @param topAsset
	 *            the parent Asset.
	 * @param assetType
	 *            the assetType
	 * @return the created Asset, or null if the assetType is not allowed under
	 *         the parent Asset.
	 */
	public static Asset createAsset(Asset topAsset, String assetType) {
		Asset asset = null;
		String parentAssetType = topAsset.getAssetType();

		// The matching ignores case, but the type stored on the new asset is always the upper-case
		// form, so "movie" is saved as "MOVIE".
		if (assetType.equalsIgnoreCase(GroupType.MOVIE.name())
				|| assetType.equalsIgnoreCase(GroupType.PREVIEW.name())
				|| assetType.equalsIgnoreCase(GroupType.SEASON.name())) {

			// The same child type can still be refused under another parent; any pairing not
			// listed here returns null instead of throwing.
			if (parentAssetType.equalsIgnoreCase(GroupType.PACKAGE.name())
					|| parentAssetType.equalsIgnoreCase(GroupType.SERIES.name())) {
				asset = new Group();
				((Group) asset).setType(assetType.toUpperCase());
			}
		} else if (assetType.equalsIgnoreCase(ItemType.TITLE.name())
				|| assetType.equalsIgnoreCase(ItemType.TRICK.name())
				|| assetType.equalsIgnoreCase(ItemType.BARKER.name())
				|| assetType.equalsIgnoreCase(ItemType.ENCRYPTED.name())
				|| assetType.equalsIgnoreCase(ItemType.MOVIESEGMENTGROUP.name())
				|| assetType.equalsIgnoreCase(ItemType.PREVIEWSEGMENTGROUP.name())
				|| assetType.equalsIgnoreCase(ItemType.DISPLAY.name())
				|| assetType.equalsIgnoreCase(ItemType.GAME.name())
				|| assetType.equalsIgnoreCase(ItemType.AUDIO.name())) {

			if (parentAssetType.equalsIgnoreCase(GroupType.PACKAGE.name())
					|| parentAssetType.equalsIgnoreCase(GroupType.SERIES.name())) {
				asset = new Item();
				((Item) asset).setType(assetType.toUpperCase());
			}
		} else if (assetType.equalsIgnoreCase(ItemType.POSTER.name())
				|| assetType.equalsIgnoreCase(ItemType.BOXCOVER.name())) {

			// Poster and box cover are the only types also allowed under a SEASON parent.
			if (parentAssetType.equalsIgnoreCase(GroupType.PACKAGE.name())
					|| parentAssetType.equalsIgnoreCase(GroupType.SEASON.name())
					|| parentAssetType.equalsIgnoreCase(GroupType.SERIES.name())) {
				asset = new Item();
				((Item) asset).setType(assetType.toUpperCase());
			}
		} else if (assetType.equalsIgnoreCase(ItemType.LOGICALCLIP.name())) {

			// A logical clip may only sit under a PREVIEW or MOVIE parent, never directly under a
			// package or series.
			if (parentAssetType.equalsIgnoreCase(GroupType.PREVIEW.name())
					|| parentAssetType.equalsIgnoreCase(GroupType.MOVIE.name())) {
				asset = new Item();
				((Item) asset).setType(assetType.toUpperCase());
			}
		}

		return asset;
	}

	/**
	 * Returns the max assetId among all Assets.
	 * 
	 * @param t
	 *            the Title.
	 * @return the max assetId
	 */
	public static Long getMaxAssetId(Title t) {
		long assetId;

		Asset topAsset = t.getAsset();
		List<Asset> assets = topAsset.getAllAssets(false);
		// The top asset's id is the starting value, so an empty asset list still gives a defined
		// result, which is the top asset's id.
		assetId = topAsset.getId();
		for (Asset a : assets) {
			if (a.getId() > assetId) {
				assetId = a.getId();
			}
		}

		return assetId;
	}

	/**
	 * Returns the field value for the first field matching the xpath.
	 * 
	 * @param asset
	 *            the Asset
	 * @param xpath
	 *            the xpath
	 * @return the field value, or the empty string if there is none.
	 */
	public static String getFieldValue(Asset asset, String xpath) {
		String value = null;

		Field field = getFirstField(asset, xpath);
		if (null != field) {
			value = field.getValue();
		}

		// Both a missing field and a field whose value is null come back as "", so callers cannot
		// tell the two apart.
		if (value == null) {
			value = "";
		}
		return value;
	}

	/**
	 * Returns the Field for the first field matching the xpath.
	 * 
	 * @param asset
	 *            the Asset
	 * @param xpath
	 *            the xpath
	 * @return the Field, or null if none matches.
	 */
	public static Field getFirstField(Asset asset, String xpath) {
		Field firstField = null;

		List<Field> fields = asset.getFields();
		for (Field field : fields) {
			// Both conditions must hold: a field of the right xpath at a later repeat index is
			// skipped, and the search goes on.
			if (xpath.equals(field.getTtvXPath()) && isFirstField(field)) {
				firstField = field;
				break;
			}
		}

		return firstField;
	}

	/**
	 * Checks if the Field is the first field among Fields matching its xpath.
	 * 
	 * @param field
	 *            the Field
	 * @return true if it is the first Field, false otherwise.
	 */
	public static boolean isFirstField(Field field) {
		boolean firstField = true;

		List<Integer> indices = field.getIndices();
		Integer one = new Integer(1);
		// A field counts as first only when every index is 1 or null; an empty index list also
		// counts as first. For example, [1, 1] is first and [1, 2] is not.
		for (Integer index : indices) {
			if (index != null && !index.equals(one)) {
				firstField = false;
				break;
			}
		}

		return firstField;
	}
}
