package com.sysavio.watchpoint.pmm.dao.hibernate;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Objects;

import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.usertype.UserType;

/**
 * A title's metadata as its row keeps it: the id and TTV id of the root asset (the asset tree
 * itself is in the metadata store). A loaded title gets a reference asset with just these two;
 * the title persistence service then reads the stored tree by its TTV id.
 */
public class TitleAssetReferenceType implements UserType
{
	@Override
	public int[] sqlTypes()
	{
		return new int[] {Types.BIGINT, Types.VARCHAR, Types.VARCHAR};
	}

	@Override
	public Class<?> returnedClass()
	{
		return Asset.class;
	}

	@Override
	public boolean equals(Object x, Object y)
	{
		return x == y;
	}

	@Override
	public int hashCode(Object x)
	{
		return Objects.hashCode(x);
	}

	@Override
	public Object nullSafeGet(ResultSet rs, String[] names, SharedSessionContractImplementor session, Object owner)
			throws SQLException
	{
		long id = rs.getLong(names[0]);
		if (rs.wasNull()) {
			return null;
		}
		Group reference = new Group();
		reference.setId(id);
		reference.setType(rs.getString(names[2]));
		String ttvId = rs.getString(names[1]);
		if (ttvId != null) {
			reference.addField(new Field(TTVId.ASSET_ID_XPATH, ttvId));
		}
		return reference;
	}

	@Override
	public void nullSafeSet(PreparedStatement st, Object value, int index, SharedSessionContractImplementor session)
			throws SQLException
	{
		Asset asset = (Asset) value;
		if (asset == null || asset.getId() == null) {
			st.setNull(index, Types.BIGINT);
		} else {
			st.setLong(index, asset.getId());
		}
		String ttvId = asset == null ? null : asset.getTTVId().getId();
		st.setString(index + 1, ttvId);
		st.setString(index + 2, asset == null ? null : asset.getAssetType());
	}

	@Override
	public Object deepCopy(Object value)
	{
		return value;
	}

	@Override
	public boolean isMutable()
	{
		return false;
	}

	@Override
	public Serializable disassemble(Object value)
	{
		return (Serializable) value;
	}

	@Override
	public Object assemble(Serializable cached, Object owner)
	{
		return cached;
	}

	@Override
	public Object replace(Object original, Object target, Object owner)
	{
		return original;
	}
}
