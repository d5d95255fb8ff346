/*
 * Copies an EpgFormat entity field by field into a UIEpgFormat for the client. The class holds no
 * state and cannot be instantiated.
 */
package com.ericsson.cms.epgmgmt.server;

import com.ericsson.cms.epgmgmt.client.model.UIEpgFormat;
import com.ericsson.cms.epgmgmt.entity.EpgFormat;

public final class EpgFormatMapping {

	private EpgFormatMapping() {
	}

	public static UIEpgFormat createUIEpgFormat(EpgFormat epgFormat) {
		UIEpgFormat uiEpgFormat = new UIEpgFormat();
		uiEpgFormat.setId(epgFormat.getId());
		uiEpgFormat.setName(epgFormat.getFormatName());
		uiEpgFormat.setVersion(epgFormat.getVersion());
		// The entity's active flag becomes the view's enabled flag, and formatName becomes name.
		uiEpgFormat.setEnabled(epgFormat.isActive());
		uiEpgFormat.setDeleted(epgFormat.isDeleted());
		uiEpgFormat.setInfo(epgFormat.getInfo());
		uiEpgFormat.setType(epgFormat.getType());
		uiEpgFormat.setJarName(epgFormat.getJarName());
		return uiEpgFormat;
	}
}
