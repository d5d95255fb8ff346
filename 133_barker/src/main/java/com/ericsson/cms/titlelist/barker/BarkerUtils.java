package com.ericsson.cms.titlelist.barker;

import static com.ericsson.cms.titlelist.barker.Constants.TITLE_ASSET_TYPE;
import static com.ericsson.cms.titlelist.barker.Constants.XPATH_PACKAGE_ASSET_ID;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

import com.ericsson.scac.cms.edgeware.model.TitleList;
import com.sysavio.cms.contentmgmt.titlelist.entities.AssetList;
import com.sysavio.cms.contentmgmt.titlelist.entities.AssetListAssetMap;
import com.sysavio.cms.contentmgmt.titlelist.entities.AssetListMetadata;
import com.sysavio.cms.contentmgmt.titlelist.service.IAssetListManager;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.pmm.entities.Title;

/**
 * Reading a barker title list for its export and validation: the list's metadata (channel,
 * playout times, overlay image), the titles' fields, the files it is written to and the other
 * title lists of the store.
 */
public final class BarkerUtils {

	private static final Logger logger = Logger.getLogger(BarkerUtils.class);

	private static final String ASSETLIST_MANAGER_SERVICE = "cms/AssetListManager/local";

	private BarkerUtils() {
	}

	/** A writer of this file, made afresh. */
	public static FileWriter getFileWriter(String filePath) {
		try {
			return new FileWriter(filePath);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot write the barker export file " + filePath, e);
		}
	}

	/** The text value of the list's metadata of this name; null when the list has none. */
	public static String getBarkerStringValue(AssetList barkerList, String name) {
		AssetListMetadata metadata = barkerList.getAssetListMetadata(name);
		return metadata == null ? null : metadata.getStringValue();
	}

	/** The time value (HH:mm[:ss]) of the list's metadata of this name; null when the list has none. */
	public static String getBarkerTimeValue(String name, AssetList barkerList) {
		AssetListMetadata metadata = barkerList.getAssetListMetadata(name);
		return metadata == null ? null : metadata.getTimeValue();
	}

	/**
	 * The bytes of the image the list's metadata of this name names (the image file's path); null
	 * when the list names none or the file cannot be read.
	 */
	public static byte[] getBarkerOverlayValue(String name, AssetList barkerList) {
		String path = getBarkerStringValue(barkerList, name);
		if (path == null || path.isEmpty()) {
			return null;
		}
		File image = new File(path);
		try {
			return image.isFile() ? Files.readAllBytes(image.toPath()) : null;
		} catch (IOException e) {
			logger.error("Cannot read the overlay image " + path, e);
			return null;
		}
	}

	/** The export's title list for this list: its id, name and description, no titles yet. */
	public static TitleList getTitleList(AssetList barkerList) {
		TitleList titleList = new TitleList();
		titleList.setId(barkerList.getId());
		titleList.setName(barkerList.getName());
		titleList.setDescription(barkerList.getDescription());
		return titleList;
	}

	/** The title asset (type TITLE) of a title's asset tree; null when it has none. */
	public static Asset getTitleAsset(Asset topLevelAsset) {
		List<Asset> titles = topLevelAsset.getAllAssetsOfType(TITLE_ASSET_TYPE);
		return titles.isEmpty() ? null : titles.get(0);
	}

	/** The value of the asset's first field at this path, as text; null when the asset has none. */
	public static String getCMSFieldValue(Asset asset, String xpath) {
		if (asset == null) {
			return null;
		}
		Field field = asset.getFirstField(xpath);
		if (field == null || field.getTypedValue() == null) {
			return null;
		}
		return field.getTypedValue().toString();
	}

	public static Title getCMSTitle(AssetListAssetMap assetMap) {
		return assetMap.getTitle();
	}

	/** The package asset id of the title (its top asset's identifier). */
	public static String getPackageAssetId(Title title) {
		return getCMSFieldValue(title.getAsset(), XPATH_PACKAGE_ASSET_ID);
	}

	public static IAssetListManager getAssetListManager() throws NamingException {
		return (IAssetListManager) new InitialContext().lookup(ASSETLIST_MANAGER_SERVICE);
	}

	/** The lists whose metadata hold each of these names with its value as text. */
	public static List<AssetList> getListOfBarkerAssetsList(List<AssetList> assetLists, Map<String, String> filter) {
		List<AssetList> matching = new ArrayList<AssetList>();
		for (AssetList assetList : assetLists) {
			boolean matches = true;
			for (Map.Entry<String, String> entry : filter.entrySet()) {
				String value = getBarkerStringValue(assetList, entry.getKey());
				if (value == null || !value.equals(entry.getValue())) {
					matches = false;
					break;
				}
			}
			if (matches) {
				matching.add(assetList);
			}
		}
		return matching;
	}
}
