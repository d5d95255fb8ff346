/*
 * Writes and counts a marker row in TMP_UPGRADE with native SQL on the current session, so once an
 * upgrade's transaction commits, later runs find the marker and stop early.
 */
package com.ericsson.cms;

import com.ericsson.cms.hibernate.HibernateUtil;

import java.math.BigDecimal;

import org.hibernate.Session;

public class Util {

	public static void addFinishRecord() {
		getSession().createSQLQuery("insert into TMP_UPGRADE (VALUE) values ('PartnerSites_Upgraded')").executeUpdate();
	}

	public static boolean hasFinishRecord() {
		// The count is read through Number because the numeric type that a native count(*) returns
		// depends on the database driver.
		Number rc = (Number) getSession().createSQLQuery("select count(*) from TMP_UPGRADE where VALUE = 'PartnerSites_Upgraded'")
				.uniqueResult();
		return rc.intValue() > 0;
	}

	private static Session getSession() {
		return HibernateUtil.getSessionFactory().getCurrentSession();
	}
}
