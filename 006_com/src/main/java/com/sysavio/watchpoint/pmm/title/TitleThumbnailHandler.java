/*
 * Compares the poster and box-cover file URLs of a saved title with those of its previous version.
 * It then sends one request per new URL to the thumbnail producer in the service registry. When
 * there is no previous version, every such URL counts as new.
 */
package com.sysavio.watchpoint.pmm.title;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.message.IThumbnailGeneratorProducer;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * After a title is saved, asks for thumbnails of the image files (posters, box covers) that the
 * saved version has and the one before it did not.
 */
public class TitleThumbnailHandler
{
	private static final Logger logger = Logger.getLogger(TitleThumbnailHandler.class);

	public void updateThumbnails(Title title, Title oldTitle)
	{
		Set<String> newImages = imageUrls(title);
		if (oldTitle != null) {
			// This is a set difference on URLs: a URL the old version already had, even under
			// another asset, gets no request, and removed images are ignored.
			newImages.removeAll(imageUrls(oldTitle));
		}
		if (newImages.isEmpty()) {
			return;
		}
		IThumbnailGeneratorProducer producer = ServiceRegistry.getDefault().lookup(IThumbnailGeneratorProducer.class);
		// Without a registered producer the new images get no thumbnails, only this warning.
		if (producer == null) {
			logger.warn("No thumbnail generator; no thumbnails for title " + title.getId());
			return;
		}
		for (String url : newImages) {
			producer.generateThumbnail(title.getId(), url);
		}
	}

	private static Set<String> imageUrls(Title title)
	{
		// The HashSet removes duplicate URLs, so a file shared by two assets is requested once,
		// and the order of requests is not defined.
		Set<String> urls = new HashSet<String>();
		if (title.getAsset() == null) {
			return urls;
		}
		for (Asset asset : title.getAllAssets(false)) {
			String type = asset.getAssetType();
			// Types are compared by enum name ignoring case, so "poster" matches POSTER; a null
			// type matches neither.
			if (AssetType.POSTER.name().equalsIgnoreCase(type) || AssetType.BOXCOVER.name().equalsIgnoreCase(type)) {
				for (File file : asset.getDirectDescendantFiles()) {
					if (file != null && StringUtils.isNotEmpty(file.getURL())) {
						urls.add(file.getURL());
					}
				}
			}
		}
		return urls;
	}
}
