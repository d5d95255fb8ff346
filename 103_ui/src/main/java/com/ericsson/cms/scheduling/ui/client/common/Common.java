package com.ericsson.cms.scheduling.ui.client.common;

import java.util.List;

import com.ericsson.cms.scheduling.ui.client.Action;
import com.ericsson.cms.scheduling.ui.client.IUISchedulerClient;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;

/**
 * What the schedule lists share: the user's rights on a job, asked of the scheduler client of the
 * job's associated entity type, and the text of a failed call.
 */
public final class Common {

	private Common() {
	}

	/**
	 * Whether the user may do this to jobs of this associated entity type, as the scheduler client
	 * of that name says; with no such client in the application, no.
	 */
	public static boolean isUserAuthorized(String associatedEntityType, Action action) {
		List<IUISchedulerClient> clients = NeptuneApplication.getApplication().getServiceLoader()
				.listServices(IUISchedulerClient.class);
		for (IUISchedulerClient client : clients) {
			if (client.getName().equals(associatedEntityType)) {
				return client.isUserAuthorized(action);
			}
		}
		return false;
	}

	/** " " and the failure's message, to follow a sentence saying what failed; empty without one. */
	public static String getFailureMessageSuffix(Throwable caught) {
		if (caught == null || caught.getLocalizedMessage() == null) {
			return "";
		}
		return " " + caught.getLocalizedMessage();
	}
}
