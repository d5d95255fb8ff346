package com.sysavio.metadatamanager.search;

import java.util.Collection;

/** Searches the stored asset trees. */
public interface AssetSearchService {

    /** The values of the field at the path in all earlier revisions of the document. */
    Collection<String> getFieldValuesFromForRevision(String path, long documentId);
}
