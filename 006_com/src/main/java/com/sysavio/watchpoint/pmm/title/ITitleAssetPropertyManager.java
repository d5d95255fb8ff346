package com.sysavio.watchpoint.pmm.title;

import com.sysavio.watchpoint.pmm.entities.TitleAssetProperty;
import com.sysavio.workflow.core.service.Service;

import java.util.List;

/**
 * Named values kept per asset of a title (key frames, still images, thumbnails ...).
 */
public interface ITitleAssetPropertyManager extends Service
{
	List<TitleAssetProperty> getByTitleAsset(long titleId, long assetId, String name);

	List<TitleAssetProperty> getByTitleAsset(long titleId, String name);

	List<TitleAssetProperty> getByTitleAsset(long titleId, long assetId);

	List<TitleAssetProperty> getByTitle(long titleId);

	TitleAssetProperty save(TitleAssetProperty property);

	void delete(Long id);
}
