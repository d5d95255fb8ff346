package com.sysavio.workflow.driver.search;

import com.ericsson.cms.epgmgmt.rule.search.SearchParameterBase;
import com.ericsson.cms.epgmgmt.rule.search.SearchType;

/**
 * A search condition for a field between two values (both included); without an upper value, from
 * the lower one on.
 */
public class RangeParameter extends SearchParameterBase
{
	private final String from;

	private String to;

	public RangeParameter( String name, SearchType type, Object from )
	{
		super( name, type );
		this.from = ValueParameter.text( from );
	}

	public Object getFrom()
	{
		return from;
	}

	public Object getTo()
	{
		return to;
	}

	public void setTo( Object to )
	{
		this.to = ValueParameter.text( to );
	}

	@Override
	public String getPredicate()
	{
		if( to == null )
		{
			return ">= " + ValueParameter.literal( getFieldType(), from );
		}
		return "between " + ValueParameter.literal( getFieldType(), from ) + " and " + ValueParameter.literal( getFieldType(), to );
	}
}
