package com.ericsson.cms.search.cmd;

import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;
import org.hibernate.jdbc.Work;

/**
 * Hibernate Work that passes every title id linked to one distribution site to onTitleId, one row
 * at a time, in result order.
 */
public abstract class GetSiteTitleIdsWork implements Work {

	private static Logger logger = new TitleWoContextLogger(Logger.getLogger(GetSiteTitleIdsWork.class));

	private int distSiteId;

	public GetSiteTitleIdsWork(int distSiteId){
		this.distSiteId = distSiteId;
	}

	@Override
	public void execute(Connection connection) throws SQLException {

		// Any error, including one thrown from onTitleId, is logged and rethrown. The remaining
		// rows are then skipped and the caller sees the failure.
		try{
			StringBuilder sb = new StringBuilder("select titleid from sites_distsitetitle where siteid = ");
			sb.append(this.distSiteId);
			try (Statement st = connection.createStatement()){
				try (ResultSet rs = st.executeQuery(sb.toString())){
					while (rs.next()){
						long titleId = rs.getLong(1);
						onTitleId(titleId);
					}
				}
			}
		}catch(Exception ex){
			logger.error("", ex);
			throw ex;
		}
	}

	public abstract void onTitleId(long siteTitleId);

}
