/*
 * Checks a single plugin property value before use. Type-id settings must parse as JSON with any
 * maxCount above zero. Width/height ranges may hold up to four key:int entries and size ranges up
 * to two, with each maximum not below its minimum. A blank value passes, and so does any property
 * name no check owns.
 */
package com.ericsson.cms.epgmgmt.image.utility;

import com.ericsson.cms.epgmgmt.utility.json.JsonUtil;
import com.ericsson.epgmgr.plugin.PluginProperty;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ImageFilterValidator {
	private static final String IMAGE_LOWER_UPPER_SPLITOR = ",";
	
	public boolean validateImageProps(PluginProperty property){
		String name = property.getName();
		String value = StringUtils.trim(property.getConfiguredValue());
		// Each check returns true for names it does not own, so only the matching check can fail.
		return validateImageTypeIdsList(name, value) && validateImageWidthHeightRange(name, value) && validateImageSizeRange(name, value);
	}
	
	private boolean validateImageWidthHeightRange(String name, String value){
		if(!name.equals(ImageFilter.STATION_IMAGE_WIDTH_HEIGHT_RANGE_PROP) && !name.equals(ImageFilter.PROGRAM_IMAGE_WIDTH_HEIGHT_RANGE_PROP)){
			return true;
		}
		if(StringUtils.isBlank(value)) return true;
		
		String[] pairs = value.split(IMAGE_LOWER_UPPER_SPLITOR);
		if(pairs.length > 4) return false;
		
		int minWidth = 0;
		int maxWidth = Integer.MAX_VALUE;
		int minHeight = 0;
		int maxHeight = Integer.MAX_VALUE;
		
		for(String pair : pairs){
			// Keys must match exactly and by case, e.g. minWidth:100; minwidth or a space before
			// the colon fails here, though ImageFilter lowercases and would read minwidth.
			String[] parts = pair.trim().split(":");
			if(parts.length != 2 || !isNumber(parts[1])) return false;
			
			String param = parts[0];
			int val = Integer.parseInt(parts[1].trim());
			if(param.equals(ImageFilter.MIN_WIDTH)){
				minWidth = val;
			}else if(param.equals(ImageFilter.MAX_WIDTH)){
				maxWidth = val;
			}else if(param.equals(ImageFilter.MIN_HEIGHT)){
				minHeight = val;
			}else if(param.equals(ImageFilter.MAX_HEIGHT)){
				maxHeight = val;
			}else{
				return false;
			}
		}
		
		// Missing bounds default to 0 and Integer.MAX_VALUE, a repeated key keeps its last value,
		// and minWidth:800,maxWidth:100 fails.
		return maxWidth >= minWidth && maxHeight >= minHeight;
	}
	
	private boolean isNumber(String str){
		try{
			// Values beyond the int range, e.g. 3000000000, fail here; negative numbers pass.
			Integer.parseInt(StringUtils.trim(str));
		}catch(NumberFormatException e){
			return false;
		}
		return true;
	}
	
	private boolean validateImageTypeIdsList(String name, String value){
		if(!name.equals(ImageFilter.STATION_IMAGE_TYPE_IDS_PROP) && !name.equals(ImageFilter.PROGRAM_IMAGE_TYPE_IDS_PROP)){
			return true;
		}
		
		if(StringUtils.isBlank(value)) return true;
		
		// Uses the same key quoting as ImageFilter.parseImageTypeSetting, so both read the setting
		// alike.
		value = value.replace(ImageFilter.TYPE_SETTING_ID, "\"" + ImageFilter.TYPE_SETTING_ID + "\"").replace(ImageFilter.TYPE_SETTING_MAX_CNT, "\"" + ImageFilter.TYPE_SETTING_MAX_CNT + "\"");
	
		try{
			List<Map<String, Object>> configuredValues = JsonUtil.parseJsonToMapList(value);
			if(configuredValues != null && !configuredValues.isEmpty()){
				for(Map<String, Object> map : configuredValues){
					// A non-integer maxCount throws ClassCastException, caught below as invalid;
					// maxCount 0 or below fails and an absent one is allowed.
					Integer maxCount = (Integer)map.get(ImageFilter.TYPE_SETTING_MAX_CNT);
					if(maxCount == null) continue;
					if(maxCount > 0) continue;
					return false;
				}
			}
		}catch(Exception e){
			// Unlike ImageFilter, which falls back to no type filtering, an unparseable setting is
			// rejected here.
			return false;
		}
		return true;
	}
	
	private boolean validateImageSizeRange(String name, String value){
		if(!name.equals(ImageFilter.STATION_IMAGE_SIZE_RANGE_PROP) && !name.equals(ImageFilter.PROGRAM_IMAGE_SIZE_RANGE_PROP)){
			return true;
		}
		
		if(StringUtils.isBlank(value)) return true;
		
		String[] pairs = value.split(IMAGE_LOWER_UPPER_SPLITOR);
		if(pairs.length > 2) return false;
		
		int minSize = 0;
		int maxSize = Integer.MAX_VALUE;
		
		for(String pair : pairs){
			String[] parts = pair.trim().split(":");
			if(parts.length != 2 || !isNumber(parts[1])) return false;
			
			String param = parts[0];
			// Sizes are compared as configured, before ImageFilter multiplies them by BYTE_UNIT.
			int val = Integer.parseInt(parts[1].trim());
			if(param.equals(ImageFilter.MIN_SIZE)){
				minSize = val;
			}else if(param.equals(ImageFilter.MAX_SIZE)){
				maxSize = val;
			}else{
				return false;
			}
		}
		
		return maxSize >= minSize;
	}
}
