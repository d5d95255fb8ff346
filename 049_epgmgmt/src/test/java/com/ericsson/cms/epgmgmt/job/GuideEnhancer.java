package com.ericsson.cms.epgmgmt.job;

import com.ericsson.epgmgr.plugin.EPGPluginException;
import com.ericsson.epgmgr.plugin.IEPGManagerEnhancer;
import com.ericsson.epgmgr.plugin.PluginProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test data: an enhancer plug-in that finds one description for programme PR2 and two
 * different ones for PR1 (a conflict), keyed by the programme's database key; for PR3 two that
 * differ only in DESC2.
 */
public class GuideEnhancer extends GuideFileProvider implements IEPGManagerEnhancer {

    @Override
    public Map<String, List<Map<String, String>>> generateEnhanceEpgData(Map<String, List<String>> packageCriteria,
            Map<String, List<String>> externalContent, List<Map<String, String>> epgFields, List<PluginProperty> params)
            throws EPGPluginException {
        Map<String, List<Map<String, String>>> enhanced = new HashMap<>();
        for (Map<String, String> program : epgFields) {
            String key = program.get("DATABASE_KEY");
            List<Map<String, String>> found = new ArrayList<>();
            found.add(description(key, program.get("TITLE") + " tonight"));
            if ("PR1".equals(key)) {
                found.add(description(key, program.get("TITLE") + " at six"));
            }
            if ("PR3".equals(key)) {
                // the same description again, differing only in a field the task does not enhance
                found.get(0).put("DESC2", "first source");
                found.add(description(key, program.get("TITLE") + " tonight"));
                found.get(1).put("DESC2", "second source");
            }
            enhanced.put(key, found);
        }
        return enhanced;
    }

    private static Map<String, String> description(String key, String text) {
        Map<String, String> fields = new HashMap<>();
        fields.put("DATABASE_KEY", key);
        fields.put("DESC1", text);
        return fields;
    }

    @Override
    public String getName() {
        return "guideenhancer";
    }

}
