/*
 * Reads and writes settings through NeptuneClient: getPropertiesAsJSON fetches a group's raw JSON
 * with a GET, getProperties parses that text into a map of names to text values, and
 * saveSingleSetting sends one value with a PUT. Every I/O or parse failure reaches the caller as
 * an unchecked IllegalStateException that carries the cause.
 */
package com.ericsson.neptune.configuration.settings.client;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * The settings of the Neptune settings service (settings/&lt;group&gt; of {@link NeptuneServiceLocator}'s
 * base URL): a group's values are a JSON object of names and values (a complex value is given as its JSON).
 */
public class NeptuneSettingsProvider implements ISettingsProvider {

    private final ObjectMapper mapper = new ObjectMapper();

    @Override
    public Map<String, String> getProperties(String group) {
        try {
            // Parsing into a LinkedHashMap keeps the names in the order the JSON lists them.
            Map<String, Object> values = mapper.readValue(getPropertiesAsJSON(group),
                    new TypeReference<LinkedHashMap<String, Object>>() {
                    });
            Map<String, String> properties = new LinkedHashMap<String, String>();
            for (Map.Entry<String, Object> value : values.entrySet()) {
                Object v = value.getValue();
                // Strings pass as they are, null stays null, and anything else is written back as
                // JSON: {"a":1,"b":"x","c":[1,2]} gives a=1, b=x, c=[1,2].
                properties.put(value.getKey(), v == null || v instanceof String ? (String) v : mapper.writeValueAsString(v));
            }
            return properties;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the settings of " + group, e);
        }
    }

    @Override
    public String getPropertiesAsJSON(String group) {
        try {
            return new NeptuneClient<Map<String, String>>(NeptuneClient.Route.SETTINGS, new String[] { group })
                    .getResponseAsString();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the settings of " + group, e);
        }
    }

    @Override
    public void saveSingleSetting(String group, String name, String value) {
        try {
            // The value becomes the plain-text PUT body under settings/<group>/<name>; the
            // answer's body is not used.
            new NeptuneClient<Void>(NeptuneClient.Route.SETTING, new String[] { group, name }).put(value);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot save the setting " + name + " of " + group, e);
        }
    }
}
