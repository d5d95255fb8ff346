/*
 * Fluent builder that keeps one current Asset in a field. Callers create that asset as an Item or
 * a Group, or adopt an existing one with buildWith, then set fields by path and attach File
 * children. Every method returns the builder, so calls can be chained. Each mutator works on the
 * current asset, so a create or buildWith call must come first or the field is still null. The
 * type setters and buildItem/buildGroup cast the asset, so calling an Item method on a Group, or
 * the reverse, throws ClassCastException.
 */
package com.ericsson.cms.devices.content.title;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.FieldName;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Item;

/**
 * This class is used to build an Asset
 */
public class AssetBuilder
{
	private Asset asset;

	// create asset item
	public AssetBuilder createAssetItem()
	{
		asset = new Item();

		return this;
	}

	// build with asset object
	public AssetBuilder buildWith(Asset asset)
	{
		this.asset = asset;
		return this;
	}

	// set asset item type
	public AssetBuilder itemAssetType(Item.ItemType type)
	{
		((Item) asset).setType(type);

		return this;
	}

	// update a field value of the asset
	public AssetBuilder updateFieldValue(String field, String value)
	{
		asset.updateFieldValue(field, value);

		return this;
	}

	// set asset id
	public AssetBuilder assetId(String assetId)
	{
		// A null or empty id is skipped, so any identifier already on the asset stays in place.
		// providerId has no such check and writes its value as given.
		if (assetId != null && !assetId.isEmpty())
		{
			updateFieldValue("/Fields/Identifier/Id", assetId);
		}

		return this;
	}

	public AssetBuilder providerId(String providerId)
	{
		updateFieldValue("/Fields/ProviderInfo/Identifier/Id", providerId);

		return this;
	}

	public AssetBuilder createAssetGroup()
	{
		asset = new Group();

		return this;
	}

	public AssetBuilder groupAssetType(Group.GroupType type)
	{
		((Group) asset).setType(type);

		return this;
	}

	public AssetBuilder addFile(String path)
	{
		File file = new File();
		file.setPath(path);

		asset.addChild(file);
		return this;
	}

	public AssetBuilder addFile(String path, String checkSum, String type)
	{
		File file = new File();
		file.setPath(path);
		// The path is stored twice, as the file's path and as its URL field. The checksum is
		// written whatever its value, while the type is added only when it is not blank.
		file.updateFieldValue(FieldName.FILE_URL.toString(), path);
		file.updateFieldValue(FieldName.FILE_CHECKSUM.toString(), checkSum);

		if (type != null && !type.isEmpty())
			file.updateFieldValue(FieldName.TYPE.toString(), type);

		asset.addChild(file);
		return this;
	}

	public Item buildItem()
	{
		return (Item) asset;
	}

	public Group buildGroup()
	{
		return (Group) asset;
	}
}
