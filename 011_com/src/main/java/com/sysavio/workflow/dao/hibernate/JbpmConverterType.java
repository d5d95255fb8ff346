package com.sysavio.workflow.dao.hibernate;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.usertype.UserType;
import org.jbpm.context.exe.Converter;
import org.jbpm.db.hibernate.Converters;

/**
 * The converter of a stored jBPM process variable, kept as jBPM's one-character converter id
 * (jbpm.converter.properties). It stands for jBPM's own ConverterEnumType, which is written for
 * the Hibernate 3 type API, in the workflow server's Hibernate 5 mapping of the process state.
 */
public class JbpmConverterType implements UserType
{
	public int[] sqlTypes()
	{
		return new int[] { Types.CHAR };
	}

	public Class<?> returnedClass()
	{
		return Converter.class;
	}

	public boolean equals( Object x, Object y )
	{
		return x == y;
	}

	public int hashCode( Object x )
	{
		return x.hashCode();
	}

	public Object nullSafeGet( ResultSet rs, String[] names, SharedSessionContractImplementor session, Object owner )
		throws SQLException
	{
		String id = rs.getString( names[0] );
		return ( id == null ) ? null : Converters.getConverterByDatabaseId( id.trim() );
	}

	public void nullSafeSet( PreparedStatement st, Object value, int index, SharedSessionContractImplementor session )
		throws SQLException
	{
		if( value == null )
		{
			st.setNull( index, Types.CHAR );
		}
		else
		{
			st.setString( index, Converters.getConverterId( ( Converter ) value ) );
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
