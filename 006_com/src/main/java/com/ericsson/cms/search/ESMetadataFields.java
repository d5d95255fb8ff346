package com.ericsson.cms.search;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.elasticsearch.common.xcontent.XContentBuilder;

import com.ericsson.cms.search.util.ElasticSearchUtil;

/**
 * The metadata fields of a title document, collected by key before they are written: a key seen
 * once is written as a field, a key of a repeated field as an array of its values.
 */
public class ESMetadataFields {

    private final Map<String, List<Object>> fields = new LinkedHashMap<String, List<Object>>();

    public void addField(String key, Object value) {
        if (value == null) {
            return;
        }
        List<Object> values = fields.get(key);
        if (values == null) {
            values = new ArrayList<Object>();
            fields.put(key, values);
        }
        values.add(value);
    }

    /** Writes the collected fields into the document being built. */
    public void build(XContentBuilder bld) throws IOException {
        for (Map.Entry<String, List<Object>> e : fields.entrySet()) {
            if (e.getValue().size() == 1) {
                ElasticSearchUtil.addField(bld, e.getKey(), e.getValue().get(0));
            } else {
                bld.startArray(e.getKey());
                for (Object value : e.getValue()) {
                    bld.value(ElasticSearchUtil.processDate(value));
                }
                bld.endArray();
            }
        }
    }
}
