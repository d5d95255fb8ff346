package com.ericsson.cms.categorymgmt.client;

import java.util.List;

import com.ericsson.cms.categorymgmt.client.model.UIMetadataContent;
import com.ericsson.cms.categorymgmt.client.model.UIMetadataNode;

/**
 * Reads a category's metadata values by field name (the field schema's name), also inside sets.
 */
public class UIMetadataNodeParser
{
    private final List<UIMetadataNode> metadata;

    public UIMetadataNodeParser(List<UIMetadataNode> metadata)
    {
        this.metadata = metadata;
    }

    /** @return the field's date in milliseconds, 0 when the field or its date is not set */
    public long geLongDateValue(String fieldName)
    {
        UIMetadataContent content = find(metadata, fieldName);
        return content != null && content.getDate() != null ? content.getDate().getTime() : 0;
    }

    /** @return the field's number as an integer, null when the field or its number is not set */
    public Integer getIntValue(String fieldName)
    {
        UIMetadataContent content = find(metadata, fieldName);
        return content != null && content.getNumber() != null ? content.getNumber().intValue() : null;
    }

    private static UIMetadataContent find(List<UIMetadataNode> nodes, String fieldName)
    {
        if (nodes == null)
        {
            return null;
        }
        for (UIMetadataNode node : nodes)
        {
            if (node.getSchema() != null && fieldName.equals(node.getSchema().getName()) && node.getContent() != null)
            {
                return node.getContent();
            }
            UIMetadataContent inner = node.getContent() == null ? null : find(node.getContent().getList(), fieldName);
            if (inner != null)
            {
                return inner;
            }
        }
        return null;
    }
}
