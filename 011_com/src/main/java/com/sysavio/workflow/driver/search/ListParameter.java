package com.sysavio.workflow.driver.search;

import com.ericsson.cms.epgmgmt.rule.search.SearchParameterBase;
import com.ericsson.cms.epgmgmt.rule.search.SearchType;

import java.util.ArrayList;
import java.util.List;

/**
 * A search condition for a field having one of several values (e.g. the process statuses a search
 * of work orders wants).
 */
public class ListParameter extends SearchParameterBase
{
	private final List<Object> values = new ArrayList<Object>();

	public ListParameter( String name, SearchType type )
	{
		super( name, type );
	}

	public void addValue( Object value )
	{
		values.add( value );
	}

	public List<Object> getValues()
	{
		return values;
	}

	@Override
	public String getPredicate()
	{
		StringBuilder sb = new StringBuilder( "in (" );
		for( int i = 0; i < values.size(); i++ )
		{
			sb.append( i > 0 ? ", " : "" ).append( ValueParameter.literal( getFieldType(), ValueParameter.text( values.get( i ) ) ) );
		}
		return sb.append( ")" ).toString();
	}
}
