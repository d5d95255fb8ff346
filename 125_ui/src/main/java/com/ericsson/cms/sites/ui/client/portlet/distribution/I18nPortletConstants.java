package com.ericsson.cms.sites.ui.client.portlet.distribution;

import com.google.gwt.core.client.GWT;
import com.sysavio.cms.portal.ui.client.i18n.UILocalizedMessageUtil;

public class I18nPortletConstants {

	private PortletConstants messages = GWT.create(PortletConstants.class);
	
	/*
	 * language bundle file name without properties extension
	 */
	private static final String I18N_BUNDLE_NAME = "portlet";
	private UILocalizedMessageUtil messageUtil = new UILocalizedMessageUtil(I18N_BUNDLE_NAME);
	
	/**
	 * @return the translated status label
	 */
	public String status() {
		String defVal = messages.status();
		return messageUtil.getMessage("status", defVal);
	}
	
	/**
	 * @return the translated portlet header
	 */
	public String portletHeader() {
		String defVal = messages.portletHeader();
		return messageUtil.getMessage("portletHeader", defVal);
	}
	
	/**
	 * @return the translated message shown when the portlet has no data
	 */
	public String portletNoData() {
		String defVal = messages.portletNoData();
		return messageUtil.getMessage("portletNoData", defVal);
	}
	
	/**
	 * @return the translated "distributed" label
	 */
	public String distributed() {
		String defVal = messages.distributed();
		return messageUtil.getMessage("distributed", defVal);
	}
	
	/**
	 * @return the translated "in progress" label
	 */
	public String in_progress() {
		String defVal = messages.in_progress();
		return messageUtil.getMessage("in_progress", defVal);
	}
	
	/**
	 * @return the translated "failed" label
	 */
	public String failed() {
		String defVal = messages.failed();
		return messageUtil.getMessage("failed", defVal);
	}
	
	/**
	 * Get string from properties file
	 * @param key
	 * 			property key
	 * @return property
	 */
	public String getString(String key){
		return messageUtil.getMessage(key, messages.getString(key));
	}
}
