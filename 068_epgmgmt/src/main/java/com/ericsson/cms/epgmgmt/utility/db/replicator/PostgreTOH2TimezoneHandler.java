/*
 * Binds values to a prepared statement, turning Timestamp values into strings carrying a zone
 * abbreviation in the configured zone and passing other values through unchanged.
 */
package com.ericsson.cms.epgmgmt.utility.db.replicator;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class PostgreTOH2TimezoneHandler implements TimezoneHandler{
	
	private static final String TIMESTAMP_WITHTIMEZONE_FORMAT = "yyyy-MM-dd HH:mm:sszzz";

	private String timeZone=DateTimeZone.getDefault().getID();
	
	@Override
	public void setTimestamp(PreparedStatement ps,int columnIndex, Object time) throws SQLException
	{
		if(time instanceof Timestamp)
		{	
			DateTime dateTime=null;
			// A null zone, which setTimeZone can set, falls back to the JVM default zone.
			if(timeZone!=null)
			{
				dateTime=new DateTime(DateTimeZone.forID(timeZone));
			}
			else
			{
				dateTime=new DateTime();				
			}
			// withMillis keeps the chosen zone, so only the shown wall time changes, not the
			// instant.
			dateTime = dateTime.withMillis(((Timestamp)time).getTime());			
			
			ps.setObject(columnIndex, dateTime.toString(TIMESTAMP_WITHTIMEZONE_FORMAT));
		}
		else
		{
			ps.setObject(columnIndex, time);
		}		
	}

	@Override
	public void setTimeZone(String timeZone) {
		this.timeZone=timeZone;		
	}
	

}
