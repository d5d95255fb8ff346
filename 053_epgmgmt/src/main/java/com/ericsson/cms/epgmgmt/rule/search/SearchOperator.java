/*
 * Comparison operators for search parameters. toString gives the key when one is set, which only
 * NOTIN has, so it prints not in while the others print their constant name.
 */
package com.ericsson.cms.epgmgmt.rule.search;

public enum SearchOperator
{
    EQUAL,
    LESSTHAN,
    GREATERTHAN,
    NOTEQUAL,
    LIKE,
    NOTIN("not in"),
    IN,
    GREATERTHANEQUAL,
    LESSTHANEQUAL,
	STARTSWITH,
	ENDSWITH, 
	ISEMPTY,
	ISNOTEMPTY,
	CONTAINS,
	DOESNOTCONTAIN,
	CONTAINSUNPARSABLE,
	LESSTHANTODAY,
	GREATERTHANTODAY;
	
	protected String key;
	
	SearchOperator(String key)
	{
		this.key = key;
	}
	
	SearchOperator()
	{
		
	}
	public String toString()
	{
		if(key == null || key.length() == 0)
		{
			return this.name();
		}
		return  key;
	}
}
