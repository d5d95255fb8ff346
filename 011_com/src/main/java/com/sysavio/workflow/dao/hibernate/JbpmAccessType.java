package com.sysavio.workflow.dao.hibernate;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.usertype.UserType;
import org.jbpm.context.def.Access;

/**
 * The access of a template's variable ("read,write,required"), kept as its text. It stands for
 * jBPM's own AccessType, which is written for the Hibernate 3 type API, in the workflow server's
 * Hibernate 5 mapping of the templates.
 */
public class JbpmAccessType implements UserType
{
	public int[] sqlTypes()
	{
		return new int[] { Types.VARCHAR };
	}

	public Class<?> returnedClass()
	{
		return Access.class;
	}

	public boolean equals( Object x, Object y )
	{
		return ( x == null ) ? y == null : x.equals( y );
	}

	public int hashCode( Object x )
	{
		return x.hashCode();
	}

	public Object nullSafeGet( ResultSet rs, String[] names, SharedSessionContractImplementor session, Object owner )
		throws SQLException
	{
		String text = rs.getString( names[0] );
		return ( text == null ) ? null : new Access( text );
	}

	public void nullSafeSet( PreparedStatement st, Object value, int index, SharedSessionContractImplementor session )
		throws SQLException
	{
		if( value == null )
		{
			st.setNull( index, Types.VARCHAR );
		}
		else
		{
			st.setString( index, value.toString() );
		}
	}

	public Object deepCopy( Object value )
	{
		return value;
	}

	public boolean isMutable()
	{
		return false;
	}

	public Serializable disassemble( Object value )
	{
		return ( Serializable ) value;
	}

	public Object assemble( Serializable cached, Object owner )
	{
		return cached;
	}

	public Object replace( Object original, Object target, Object owner )
	{
		return original;
	}
}
