/*
 * Reads a boolean flag from a UITaskSetting's map, where each key holds a list of strings whose
 * first entry carries the value.
 */
package com.ericsson.cms.epgmgmt.client.utils;

import com.ericsson.cms.epgmgmt.client.model.UITaskSetting;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExportSettingUtils {

  private ExportSettingUtils() {// do nothing
  }

  public static Boolean getDataIntegritySelectedValue(UITaskSetting taskSetting) {
    String programKey = "Program-Exclude";
    return getSelectedValue(taskSetting, programKey);
  }

  /**
   * Returns null when the setting, its map, or the key's list is absent or empty. The value must
   * be a List, since it is cast; its first element goes through Boolean.parseBoolean, so "TRUE"
   * gives true and "yes" gives false.
   */
  public static Boolean getSelectedValue(UITaskSetting taskSetting, String programKey) {
    Boolean defaultValue = null;
    if (taskSetting == null) {
      return defaultValue;
    }
    Map<String, Object> exportValueMap = taskSetting.getSetting();
    if (CollectionUtils.isEmpty(exportValueMap)) {
      return defaultValue;
    }
    Set<String> keys = exportValueMap.keySet();
    if (CollectionUtils.isEmpty(keys)) {
      return defaultValue;
    }
    if (keys.contains(programKey)) {
      List<String> values = (List<String>) exportValueMap.get(programKey);
      if (CollectionUtils.isNotEmpty(values)) {
        defaultValue = Boolean.parseBoolean(values.get(0));
      }
    }
    return defaultValue;
  }

}
