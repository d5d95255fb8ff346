package com.sysavio.cms.portal.content.client.services.title;

import com.sysavio.cms.portal.ui.title.client.model.uiservice.ITitleService;

/**
 * The title list's delete action (the one action a tracking site's title list offers); the
 * component that offers it implements the call.
 */
public abstract class DeleteService implements ITitleService
{
}
