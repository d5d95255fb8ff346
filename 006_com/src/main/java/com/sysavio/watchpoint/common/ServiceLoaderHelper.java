package com.sysavio.watchpoint.common;

import com.ericsson.cms.scheduler.IHistoryTokenProvider;
import com.ericsson.cms.scheduler.entities.Job;

import java.util.Objects;
import java.util.ServiceLoader;

import org.apache.log4j.Logger;

/**
 * Loads IHistoryTokenProvider implementations using the Service Loader. The
 * service is used to generate the history token for a job.
 */
public class ServiceLoaderHelper {
	private final static Logger LOGGER = Logger.getLogger(ServiceLoaderHelper.class);

	private static ServiceLoader<IHistoryTokenProvider> htpLoader;

	private ServiceLoaderHelper() {
	};

	/**
	 * Gets the history token for the given job from the first
	 * IHistoryTokenProvider in the class path that returns a non-null token
	 */
	public static String getHistoryToken(final Job job) {
		// The loader is created once and kept, so providers it has already instantiated come from
		// its cache on later calls.
		if (Objects.isNull(htpLoader)) {
			htpLoader = ServiceLoader.load(IHistoryTokenProvider.class);
		}
		// Providers are asked in discovery order. One that throws or returns null is skipped and
		// the next is tried. Null means no provider gave a token.
		for (IHistoryTokenProvider htp : htpLoader) {
			String historyToken = null;
			try {
				historyToken = htp.getHistoryToken(job);
			} catch (Exception e) {
				LOGGER.warn("Exception occurred getting history token for Job : " + job + " : " + e, e);
			}
			if (Objects.nonNull(historyToken)) {
				return historyToken;
			}
		}
		return null;
	}

}
