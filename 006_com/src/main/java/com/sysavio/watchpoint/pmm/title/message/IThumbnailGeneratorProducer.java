package com.sysavio.watchpoint.pmm.title.message;

import com.sysavio.workflow.core.service.Service;

/**
 * Sends the requests to make a thumbnail of an image file of a title.
 */
public interface IThumbnailGeneratorProducer extends Service
{
	void generateThumbnail(Long titleId, String fileUrl);
}
