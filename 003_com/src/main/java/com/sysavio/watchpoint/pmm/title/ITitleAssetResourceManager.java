/*
 * Registers, reads and unregisters key frames, still images and thumbnails per title asset,
 * addressed by title id and asset id, with title-wide forms for reading and for dropping
 * everything.
 */
package com.sysavio.watchpoint.pmm.title;

import com.sysavio.watchpoint.pmm.entities.TitleAssetResource;
import java.util.List;
import com.sysavio.workflow.core.service.Service;

/**
 * The key frames, images and thumbnails of the assets of titles.
 */
public interface ITitleAssetResourceManager extends Service {

	TitleAssetResource getKeyFrames(long titleId, long assetId);

	List<TitleAssetResource> getKeyFrames(long titleId);

	/**
	 * Unlike key frames and thumbnails, the per-asset still image read returns a list, and
	 * unregisterStillImages has a form that also takes an image path.
	 */
	List<TitleAssetResource> getStillImages(long titleId, long assetId);

	List<TitleAssetResource> getStillImages(long titleId);

	TitleAssetResource getThumbnail(long titleId, long assetId);

	List<TitleAssetResource> getThumbnails(long titleId);

	/**
	 * Each register method takes the asset type and the resource path as plain strings.
	 */
	void registerKeyFrames(long titleId, long assetId, String assetType, String keyFramesPath);

	void registerStillImage(long titleId, long assetId, String assetType, String imagePath);

	void registerThumbnail(long titleId, long assetId, String assetType, String thumbnailPath);

	void unregisterKeyFrames(long titleId, long assetId);

	void unregisterResourcesForTitle(long titleId);

	void unregisterStillImages(long titleId, long assetId, String imagePath);

	void unregisterStillImages(long titleId, long assetId);

	void unregisterThumbnail(long titleId, long assetId);

	List<TitleAssetResource> getUnfilterThumbnailList(long titleId, long assetId);

	List<TitleAssetResource> getUnfilterThumbnailList(long titleId);
}
