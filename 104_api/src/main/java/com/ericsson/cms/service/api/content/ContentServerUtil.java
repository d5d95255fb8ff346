/*
 * Supplies the Content Server base URL, looked up once from a settings service and then cached for
 * the whole JVM.
 */
package com.ericsson.cms.service.api.content;

import com.ericsson.cms.service.api.exception.RequestException;
import com.ericsson.cms.service.api.neptunesetting.NeptuneSettingClient;
import com.ericsson.cms.service.api.util.ApiUtil;

import java.util.logging.Logger;

/**
 * This utility class is used to get configurations of the Content Server.
 */
public class ContentServerUtil {
    /**
     * Null until the first lookup, after which it holds either the fetched URL or the default.
     */
    private static String contentServerURL;
    private static final String CONTENTSERVER_SETTING_GROUP = "com.ericsson.cms.filemanager.contentserver";
    private static final String COTENTSERVER_URL_SETTING = "internalContentServerURL";
    private static final Logger logger = Logger.getLogger("ContentServerUtil");
    private ContentServerUtil() {
        // Prevent to instantiate this utility class
    }

    public static String getContentServerURL() {
        if (contentServerURL == null) {
			try {
				// Only RequestException triggers the fallback; the default is then cached too, so
				// the lookup is not retried later.
				contentServerURL = new NeptuneSettingClient().getSetting(CONTENTSERVER_SETTING_GROUP,
						COTENTSERVER_URL_SETTING);
			} catch (RequestException e) {
				logger.warning("fail to get the content server URL from content server. " + contentServerURL);
                contentServerURL = ApiUtil.DEFAULT_CT_URL;
			}
        }
        return contentServerURL;
    }

}
