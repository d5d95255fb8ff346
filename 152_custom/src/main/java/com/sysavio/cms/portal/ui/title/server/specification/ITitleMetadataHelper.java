package com.sysavio.cms.portal.ui.title.server.specification;

import com.sysavio.metadatamanager.model.Field;

import java.util.List;

/** A title's metadata fields that a configured table shows. */
public interface ITitleMetadataHelper {

    List<Field> getMetadataByTitleID(long titleId, String tableName);
}
