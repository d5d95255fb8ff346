/*
 * Maps the current result-set row to an image record, storing the IMAGE_ID column as the content
 * id.
 */
package com.ericsson.cms.epgmgmt.export.bo;

import com.ericsson.cms.epgmgmt.utility.db.dataloader.RowExtractor;

import java.sql.ResultSet;

public class CREDITCASTIAMGETypeExtractor implements RowExtractor<CREDITCASTIAMGEType> {

    @Override
    public CREDITCASTIAMGEType extract(ResultSet rs) throws Exception {
        CREDITCASTIAMGEType imagetType = new CREDITCASTIAMGEType();
        // A null result set yields an empty record, not an exception, and ACTOR_TYPE reads as 0
        // when the column is SQL NULL.
        if (null != rs) {
            imagetType.setSeq(rs.getBigDecimal("SEQ"));
            imagetType.setRoledesc(rs.getString("ROLE"));
            imagetType.setContentId(rs.getString("IMAGE_ID"));
            imagetType.setActorType(rs.getInt("ACTOR_TYPE"));
        }
        return imagetType;
    }
}
