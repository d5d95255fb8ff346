/*
 * Keeps a partner id per thread; getPartnerId throws NullPointerException on a thread where
 * setPartnerId was never called.
 */
package com.ericsson.cms.epgmgmt.util;

public final class PartnerIdThreadLocal {

	private static ThreadLocal<Long> partnerId = new ThreadLocal<Long>();

	public static long getPartnerId() {
		return partnerId.get();
	}

	public static void setPartnerId(long providerId) {
		PartnerIdThreadLocal.partnerId.set(providerId);
	}
}
