package com.ericsson.cms.sites.ui.client.msooverrides;

import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

/**
 * Indicates that the back-end is unable to delete the UIMso.
 * 
 */
public class UiMsoDeleteException extends NeptuneException {

	/**
	 * Fixed value for serialization; GWT RPC carries this exception from server to client.
	 */
	private static final long serialVersionUID = -1553980836092269412L;

}
