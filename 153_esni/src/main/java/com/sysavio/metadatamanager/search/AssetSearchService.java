package com.sysavio.metadatamanager.search;

import java.util.List;
import java.util.Map;

import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.model.Asset;

/** Searches the stored asset trees. */
public interface AssetSearchService {

    /** The values of the field at the path in all earlier revisions of the document. */
    List<String> getFieldValuesFromForRevision(String path, long documentId);

    /**
     * The stored asset (latest revision, not deleted) whose fields have all the given values (by
     * TTV XPath), with the tree below it; null when there is none.
     */
    Asset findAsset(Map<String, String> fieldValues) throws SearchException;
}
