/*
 * Static helpers for plugin-driven tasks and EPG formats. One scans plugin property values for a
 * property name and falls back to a default. The other turns EPG format entities into UI format
 * objects in input order.
 */
package com.ericsson.cms.epgmgmt.server.utils;

import com.ericsson.cms.epgmgmt.client.model.UIEpgFormat;
import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.entity.PluginPropertyValue;
import com.ericsson.cms.epgmgmt.utility.misc.EpgFormatUtil;

import java.util.ArrayList;
import java.util.List;

public final class PluginUtil {

	private PluginUtil() {
	}

	public static String getTaskPluginPropertyValue(List<PluginPropertyValue> plvs, String propName, String propertyDefaultValue) {
		String pluginPropertyConfigValue = propertyDefaultValue;
		for (PluginPropertyValue plv : plvs) {
			String prop = EpgFormatUtil.getPropertyFromPPV(plv.getPluginProperty().getId());
			// The break keeps the first match, so a later entry with the same property name is
			// ignored.
			if (prop.equals(propName)) {
				pluginPropertyConfigValue = plv.getValue();
				break;
			}
		}
		return pluginPropertyConfigValue;
	}
	
	public static List<UIEpgFormat> getUIEPGFormatList(List<EpgFormat> epgFormatList) {
		List<UIEpgFormat> uiepgFormatList = new ArrayList<>();
		for (EpgFormat epgFormat : epgFormatList) {
			uiepgFormatList.add(FormatUtil.createUIEpgFormat(epgFormat));
		}
		return uiepgFormatList;
	}
}
