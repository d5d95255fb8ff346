package com.sysavio.watchpoint.pmm.title;

import com.sysavio.watchpoint.pmm.entities.TitleResource;
import java.util.List;
import com.sysavio.workflow.core.service.Service;

/**
 * The file resources of titles (key frames, images, thumbnails).
 */
public interface ITitleResourceManager extends Service {

	TitleResource get(Long id);

	TitleResource save(TitleResource resource);

	boolean delete(Long id);

	List<TitleResource> getByTitle(Long titleId);

	List<TitleResource> getOrphans();

	List<TitleResource> getByDeletedTitles();

	List<TitleResource> getByPath(String resourcePath);

	/** Deletes the resources' rows (not their files) in one go. */
	void batchDeleteFromDB(List<TitleResource> resources);
}
