/*
 * Checks the keys submitted for a group whose first setting is a complex definition. Each key is a
 * dot-separated path that may carry bracketed indexes. validate first walks the definition tree
 * into a set of known paths and a map of array limits. It then strips the indexes from each key
 * and reports an unknown path, or, for a known path, each index that reaches its array's limit.
 * Only keys are checked, never values, and only failures are returned.
 */
package com.sysavio.neptune.configuration.settings.validator;

import com.sysavio.neptune.configuration.settings.entity.ComplexSetting;
import com.sysavio.neptune.configuration.settings.entity.LocalizedString;
import com.sysavio.neptune.configuration.settings.entity.SettingDefinition;
import com.sysavio.neptune.configuration.settings.entity.SettingGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ComplexSettingValidator implements GroupValidator {

    /**
     * Matches one bracketed index such as "[3]" or an empty "[]". It is used both to strip indexes
     * from keys and to find each index in turn.
     */
    private static final String ARRAYS_REGEX = "(\\[\\d*\\])";
    private static final Pattern ARRAYS_PATTERN = Pattern.compile(ARRAYS_REGEX);

    private SettingGroup group;
    private Map<String, String> values;
    private static final String PATH_SEPARATOR = ".";

    /**
     * Bare definition paths, e.g. "root.items.name", and an index limit for each array path.
     * buildSettingsTree fills both, and validate never clears them, so they keep entries from
     * earlier calls on the same instance.
     */
    private Set<String> settingsPaths = new TreeSet<String>();
    private Map<String, Integer> arrayLengths = new HashMap<String, Integer>();

    @Override
    public List<ValidationResult> validate(SettingGroup group,
            Map<String, String> values) {
        this.group = group;
        this.values = values;
        List<ValidationResult> errors = new ArrayList<ValidationResult>();
        // A group that is empty, or whose first setting is not a ComplexSetting, gets no checks
        // and an empty list.
        if (group.getSettings().size() > 0
                && group.getSettings().get(0) instanceof ComplexSetting) {
            /*
             * The first setting of the group is the top level complex setting;
             * its name is part of every setting path
             */
            buildSettingsTree("", group.getSettings().get(0));
            validateInvalidPaths(errors);
        }
        return errors;
    }

    /**
     * Example with a limit of 3 on root.items: "root.items[2].name" passes, but
     * "root.items[3].name" fails and reports 3, so valid indexes run from 0 to the limit minus
     * one.
     */
    private void validateArrayBounds(String settingPath,
            List<ValidationResult> errors) {
        Matcher m = ARRAYS_PATTERN.matcher(settingPath);
        while (m.find()) {
            String arrayName = settingPath.substring(0, m.start());
            // Takes the text between the brackets; an empty "[]" or a number too large for an int
            // cannot be parsed and is treated as an index beyond any limit.
            String arrayLengthStr = settingPath.substring(m.start() + 1,
                    m.end() - 1);
            int arrayLenght;
            try {
                arrayLenght = Integer.parseInt(arrayLengthStr);
            } catch (NumberFormatException e) {
                arrayLenght = Integer.MAX_VALUE;
            }
            // The limit is looked up by the bare path, e.g. "root.items[2].tags" becomes
            // "root.items.tags".
            String arrayPath = arrayName.replaceAll(ARRAYS_REGEX, "");
            Integer maxLength = arrayLengths.get(arrayPath);
            // A path with no recorded limit gets -1, so any index on it fails and -1 is shown as
            // the limit.
            if (maxLength == null) {
                maxLength = -1;
            }
            // Because the test is >=, an unparseable index, read as Integer.MAX_VALUE, fails even
            // on an unbounded array.
            if (arrayLenght >= maxLength) {
                ValidationResult result = new ValidationResult();
                List<List<LocalizedString>> params = new ArrayList<List<LocalizedString>>(
                        3);
                // insert setting
                List<LocalizedString> settingToBeInserted = new ArrayList<LocalizedString>(
                        1);
                settingToBeInserted.add(new LocalizedString(settingPath, "en"));
                params.add(settingToBeInserted);
                // insert invalid array
                List<LocalizedString> settingInvalidArray = new ArrayList<LocalizedString>(
                        1);
                settingInvalidArray.add(new LocalizedString(arrayName, "en"));
                params.add(settingInvalidArray);
                // insert max length
                List<LocalizedString> arrayOverflow = new ArrayList<LocalizedString>(
                        1);
                arrayOverflow.add(new LocalizedString(maxLength.toString(),
                        "en"));
                params.add(arrayOverflow);
                result.fail()
                        .addMessage(
                                "{0} is not a valid setting because {1} can not have more than {2} items. ",
                                "en", params);
                errors.add(result);
            }
        }
    }

    /**
     * A key yields either one path error or some index errors, never both.
     */
    private void validateInvalidPaths(List<ValidationResult> errors) {
        for (String settingToBeSaved : values.keySet()) {
            Matcher m = ARRAYS_PATTERN.matcher(settingToBeSaved);
            String settingToBeSavedPath = m.replaceAll("");
            if (!settingsPaths.contains(settingToBeSavedPath)) {
                // invalid object path
                ValidationResult result = new ValidationResult();
                List<List<LocalizedString>> params = new ArrayList<List<LocalizedString>>(
                        3);
                // insert setting
                List<LocalizedString> settingToBeInserted = new ArrayList<LocalizedString>(
                        1);
                settingToBeInserted.add(new LocalizedString(settingToBeSaved,
                        "en"));
                params.add(settingToBeInserted);
                // insert setting path
                List<LocalizedString> settingPath = new ArrayList<LocalizedString>(
                        1);
                settingPath
                        .add(new LocalizedString(settingToBeSavedPath, "en"));
                params.add(settingPath);
                // insert group name
                params.add(group.getDisplayName());
                result.fail()
                        .addMessage(
                                "{0} is not a valid setting because {1} is not a valid path in the component {2}. ",
                                "en", params);
                errors.add(result);
            } else {
                // we need to look for bounds at every level in the arrays
                validateArrayBounds(settingToBeSaved, errors);
            }
        }
    }

    /**
     * Records the path of def and of each of its descendants, joining names with "." and starting
     * from the root's own name. Only ComplexSetting nodes are descended into.
     */
    protected void buildSettingsTree(String parent, SettingDefinition def) {
        String settingPath = def.getName();
        if (!parent.isEmpty()) {
            settingPath = parent + PATH_SEPARATOR + def.getName();
        }
        settingsPaths.add(settingPath);
        if (def instanceof ComplexSetting) {
            ComplexSetting setting = (ComplexSetting) def;
            // A null max is stored as Integer.MAX_VALUE, meaning no limit, and a max above 1 is
            // stored as is. A max of 1 or less is not stored, which makes that node reject any
            // index.
            if (setting.getMax() == null || setting.getMax() > 1) {
                if (setting.getMax() == null) {
                    arrayLengths.put(settingPath, Integer.MAX_VALUE);
                } else {
                    arrayLengths.put(settingPath, setting.getMax());
                }
            }
            for (SettingDefinition child : setting.getSettings()) {
                buildSettingsTree(settingPath, child);
            }
        }
    }
}
