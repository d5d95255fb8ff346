/*
 * Converts each result-set row into an Object array, reading column types from the metadata only
 * on the first call and reusing them for later rows, so one instance assumes a fixed column
 * layout. Timestamp columns are read as Timestamp, timezone-aware ones as formatted strings, and
 * others as plain objects.
 */
package com.ericsson.cms.epgmgmt.utility.db.dataloader;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;

import org.joda.time.DateTime;

public final class GeneralRowExtractor implements RowExtractor<Object[]> {
	
	private static final int COLUMNTYPE_OTHER=0;
	
	private static final int COLUMNTYPE_TIMESTAMP=1;
	
	private static final int COLUMNTYPE_TIMESTAMP_WITHTIMEZONE=2;
	
	
	private boolean metaDataInited=false;
	
	private int []columnIndex;
	
	private int columnCount;

	@Override
	public Object[] extract(ResultSet rs) throws Exception {
		
		if(!metaDataInited)
		{
			ResultSetMetaData rsmd=rs.getMetaData();
			columnCount=rsmd.getColumnCount();
			
			// Sized one larger so the 1-based JDBC column number can index it directly; slot 0 is
			// unused.
			columnIndex=new int[columnCount+1];
			
			for(int i=1;i<=columnCount;i++)
			{
				String columnType=rsmd.getColumnTypeName(i).toUpperCase();
				
				columnIndex[i]=getColumnType(columnType);
			}
			
			metaDataInited=true;
		}
		
		Object[] record=new Object[columnCount];
		for(int i=1;i<=columnCount;i++)
		{	
			Object value=null;
			if(columnIndex[i]==COLUMNTYPE_TIMESTAMP)
			{
				value=rs.getTimestamp(i);
			}
			else if(columnIndex[i]==COLUMNTYPE_TIMESTAMP_WITHTIMEZONE)
			{
				value=getTimeStampWithTimeZone(rs.getObject(i));
			}
			else
			{
				value=rs.getObject(i);
			}
			
		
			record[i-1]=value;
		}
		return record;
	}
	
	private static int getColumnType(String conlumnType)
	{
		// TIMESTAMPTZ is checked first because it also contains TIMESTAMP; in the other order it
		// would be classed as a plain timestamp.
		if(conlumnType.contains("TIMESTAMPTZ"))
		{
			return COLUMNTYPE_TIMESTAMP_WITHTIMEZONE;
		}
		else if(conlumnType.contains("TIMESTAMP"))
		{
			return COLUMNTYPE_TIMESTAMP;
		}
		else
		{
			return COLUMNTYPE_OTHER;
		}
	}
	
	private static Object getTimeStampWithTimeZone(Object object)
	{
		if(object==null)
		{
			return null;
		}
		
		// The DateTime is in the JVM default zone, so the zone abbreviation follows that zone; the
		// cast requires the driver to return a Timestamp.
		DateTime dateTime=new DateTime();
		dateTime=dateTime.withMillis(((Timestamp)object).getTime());
			
		return dateTime.toString("yyyy-MM-dd HH:mm:sszzz");
	}
}
