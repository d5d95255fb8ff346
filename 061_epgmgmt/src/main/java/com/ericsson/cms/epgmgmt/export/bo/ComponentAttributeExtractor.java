/*
 * Maps the current result-set row to a ComponentAttribute from ATTRIBUTE_TYPE and VALUE. A missing
 * column makes getString throw SQLException, which propagates to the caller.
 */
package com.ericsson.cms.epgmgmt.export.bo;

import com.ericsson.cms.epgmgmt.utility.db.dataloader.RowExtractor;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ComponentAttributeExtractor implements RowExtractor<ComponentAttribute> {

	@Override
	public ComponentAttribute extract(ResultSet rsGeneric) throws SQLException {
		final ComponentAttribute componentAttribute = new ComponentAttribute();
		componentAttribute.setAttributeType(rsGeneric.getString("ATTRIBUTE_TYPE"));
		componentAttribute.setValue(rsGeneric.getString("VALUE"));
		return componentAttribute;
	}

}
