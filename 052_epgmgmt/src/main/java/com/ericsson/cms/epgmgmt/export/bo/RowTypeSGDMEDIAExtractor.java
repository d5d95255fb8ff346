package com.ericsson.cms.epgmgmt.export.bo;

import com.ericsson.cms.epgmgmt.utility.db.dataloader.RowExtractor;
import com.ericsson.epgmgr.plugin.util.StringUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.regex.Pattern;

/**
 * Maps one result-set row to an image media row. Every column read below must be present in the
 * query, or the getters throw SQLException.
 */
public class RowTypeSGDMEDIAExtractor implements RowExtractor<RowTypeSGDMEDIA>{

    private String imageExportUrlPrefix;
    private static final Pattern URL_PATTERN = Pattern.compile("(http|https):\\/\\/([\\w.]+\\/?)\\S*", Pattern.CASE_INSENSITIVE);
    
    @Override
    public RowTypeSGDMEDIA extract(ResultSet rs) throws SQLException {
        RowTypeSGDMEDIA media = new RowTypeSGDMEDIA();
        media.setMediaType(ETVMediaType.IMAGE);
        media.setContentId(rs.getString("IMAGE_ID"));
        media.setFileWidth(rs.getBigDecimal("FILE_WIDTH"));
        media.setFileHeight(rs.getBigDecimal("FILE_HEIGHT"));
        media.setFileSize(rs.getBigDecimal("FILE_SIZE"));
        media.setSource(rs.getString("FILE_URL"));
        String internelfileid = rs.getString("INTERNAL_FILE_ID");
        // A source is built only when the row has no file URL, a non-blank prefix is set, and the
        // internal file id is present and not already an http or https URL. For example, prefix " P/ " and id
        // "42" give "P/42".
        if (StringUtils.isBlank(media.getSource()) && StringUtils.isNotBlank(StringUtils.trim(imageExportUrlPrefix)) && internelfileid != null && !URL_PATTERN.matcher(internelfileid).matches()) {
            media.setSource(StringUtils.trim(imageExportUrlPrefix)+ internelfileid);
        }
        media.setImageTypeId(rs.getString("IMAGE_TYPE_ID"));
        String fileid = rs.getString("IMAGE_FILE_ID");
        // The file id is kept only when it adds something. It is dropped when null or when equal
        // to the content id or the internal file id.
        if (fileid != null && !fileid.equals(media.getContentId()) && !fileid.equals(internelfileid)) {
            media.setFileId(fileid);
        }
        return media;
    }
    
    /**
     * Sets the URL prefix put before the internal file id to build the source of images without a file URL.
     * 
     * @param imageExportUrlPrefix the image export URL prefix
     */
    public void setImageExportUrlPrefix(String imageExportUrlPrefix) {
        this.imageExportUrlPrefix = imageExportUrlPrefix;
    }
}
