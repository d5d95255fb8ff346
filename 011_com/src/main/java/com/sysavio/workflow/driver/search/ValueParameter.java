package com.sysavio.workflow.driver.search;

import com.ericsson.cms.epgmgmt.rule.search.SearchOperator;
import com.ericsson.cms.epgmgmt.rule.search.SearchParameterBase;
import com.ericsson.cms.epgmgmt.rule.search.SearchType;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A search condition comparing a field with one value (by default: equal). The value is kept as
 * text (a date as "yyyy-MM-dd HH:mm:ss"); the predicate gives it as a literal of the field's type.
 */
public class ValueParameter extends SearchParameterBase
{
	private final String value;

	private final SearchOperator operator;

	public ValueParameter( String name, SearchType type, Object value )
	{
		this( name, type, value, SearchOperator.EQUAL );
	}

	public ValueParameter( String name, SearchType type, Object value, SearchOperator operator )
	{
		super( name, type );
		this.value = text( value );
		this.operator = operator;
	}

	/**
	 * @return the value as text
	 */
	public Object getValue()
	{
		return value;
	}

	public SearchOperator getOperator()
	{
		return operator;
	}

	@Override
	public String getPredicate()
	{
		return operator( operator ) + " " + literal( getFieldType(), value );
	}

	static String text( Object value )
	{
		if( value instanceof Date )
		{
			return new SimpleDateFormat( DATE_FORMAT_BETTER ).format( ( Date ) value );
		}
		return ( value == null ) ? null : value.toString();
	}

	static String operator( SearchOperator operator )
	{
		switch( operator )
		{
			case EQUAL:
				return "=";
			case NOTEQUAL:
				return "<>";
			case LESSTHAN:
				return "<";
			case GREATERTHAN:
				return ">";
			case LESSTHANEQUAL:
				return "<=";
			case GREATERTHANEQUAL:
				return ">=";
			case LIKE:
				return "like";
			default:
				throw new IllegalArgumentException( "Operator " + operator + " takes no single value" );
		}
	}

	/**
	 * A number as it is, a text quoted, a date ("yyyy-MM-dd", optionally with " HH:mm:ss") as a
	 * database timestamp.
	 */
	static String literal( SearchType type, String value )
	{
		if( value == null )
		{
			return "null";
		}
		switch( type )
		{
			case NUMERIC:
				return value;
			case DATE:
				return "to_timestamp('" + ( value.length() == DATE_FORMAT.length() ? value + " 00:00:00" : value ).replace( "'", "''" )
					+ "', '" + DATE_FORMAT_BETTER_HQL + "')";
			default:
				return "'" + value.replace( "'", "''" ) + "'";
		}
	}
}
