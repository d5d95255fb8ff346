/*
 * Filters pipe-delimited UTF-16 image records in two passes, using plugin properties parsed once
 * in the constructor into per-entity type-id limits, width/height ranges and size ranges. The
 * first pass (filterStationSourceLogos or filterProgramImages) keeps a metadata line only if its
 * image type is configured and the entity's count for that type is still under maxCount. That pass
 * also records the kept image ids and type ids. The second pass (filterStationImageFiles or
 * filterProgramImageFiles) keeps file lines only for recorded ids whose dimensions and size are in
 * range. Filtering happens lazily as each returned stream is read, so a first-pass stream must be
 * fully consumed before its second pass or checkIfImageTypeIdHaveNoData.
 */
package com.ericsson.cms.epgmgmt.image.utility;

import com.ericsson.cms.epgmgmt.EntityTypeEnum;
import com.ericsson.cms.epgmgmt.etvinternal.RowTypeSGDMEDIA;
import com.ericsson.cms.epgmgmt.utility.json.JsonUtil;
import com.ericsson.cms.epgmgmt.utility.misc.ParseUtils;
import com.ericsson.epgmgr.plugin.IEPGPluginLogger;
import com.ericsson.epgmgr.plugin.PluginProperty;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class ImageFilter {
	public static final String MAX_HEIGHT = "maxHeight";
	public static final String MIN_HEIGHT = "minHeight";
	public static final String MAX_WIDTH = "maxWidth";
	public static final String MIN_WIDTH = "minWidth";
	public static final String MAX_SIZE = "maxSize";
	public static final String MIN_SIZE = "minSize";
	public static final String TYPE_SETTING_ID = "type";
	public static final String TYPE_SETTING_MAX_CNT = "maxCount";

	/**
	 * Separates the entries of a range property, e.g. minWidth:100,maxWidth:800.
	 */
	private static final String IMAGE_LOWER_UPPER_SPLITOR = ",";
	public static final String STATION_IMAGE_TYPE_IDS_PROP = "Station_Image_Type_Ids";
	public static final String PROGRAM_IMAGE_TYPE_IDS_PROP = "Program_Image_Type_Ids";
	public static final String STATION_IMAGE_WIDTH_HEIGHT_RANGE_PROP = "Station_Image_Width_Height_Range";
	public static final String PROGRAM_IMAGE_WIDTH_HEIGHT_RANGE_PROP = "Program_Image_Width_Height_Range";
	public static final String STATION_IMAGE_SIZE_RANGE_PROP = "Station_Image_Size_Range";
	public static final String PROGRAM_IMAGE_SIZE_RANGE_PROP = "Program_Image_Size_Range";
	/**
	 * Multiplier applied to configured size-range values before they are stored, so a minSize of 2
	 * is stored as 2048.
	 */
	public static final int BYTE_UNIT = 1024;

	/**
	 * Reader buffer of 4 * 1024 * 1024 = 4194304 chars for each filtered input.
	 */
	private static int INIT_READER_BUFFER = 1024 * 1024 * 4;
	/**
	 * Image ids kept by the metadata pass; the file pass drops any file line whose id is missing
	 * here. Ids are only ever added, so they accumulate across every stream this instance filters.
	 */
	private final Set<String> allowedStationImageIds = new HashSet<String>();
	private final Set<String> allowedProgramImageIds = new HashSet<String>();
	/**
	 * Per entity id, then per image type id, the number of metadata lines kept so far; compared
	 * against maxCount in isAllowedImagTypes and never reset, so a limit spans all streams
	 * filtered by this instance.
	 */
	private final Map<String, Map<String, Integer>> currentIngestedStationImageTypes = new HashMap<String, Map<String, Integer>>();
	private final Map<String, Map<String, Integer>> currentIngestedProgramImageTypes = new HashMap<String, Map<String, Integer>>();

	private final PlaneRange configuredStationFileRange = new PlaneRange();
	private final PlaneRange configuredProgramFileRange = new PlaneRange();
	private final LinearRange configuredStationFileSize = new LinearRange();
	private final LinearRange configuredProgramFileSize = new LinearRange();
	/**
	 * Parsed type settings, each map holding a type key and optionally maxCount; an empty list
	 * lets every type id through with no limit.
	 */
	private final List<Map<String, Integer>> configuredStationImageTypeIds = new ArrayList<Map<String, Integer>>();
	private final List<Map<String, Integer>> configuredProgramImageTypeIds = new ArrayList<Map<String, Integer>>();

	/**
	 * Image type ids, keyed with their entity type, that passed the type filter at least once; checkIfImageTypeIdHaveNoData warns
	 * about configured ids missing here.
	 */
	private final Set<String> imageTypeIdMarker = new HashSet<String>();
	private final IEPGPluginLogger pluginLogger;

	/**
	 * Every property is offered to all six parsers, and each parser ignores names it does not own.
	 * A repeated type-id property appends to its list, while a repeated range property overwrites
	 * whichever bounds it sets.
	 */
	public ImageFilter(List<PluginProperty> pluginProps, IEPGPluginLogger pluginLogger) {
		this.pluginLogger = pluginLogger;
		for (PluginProperty pluginProperty : pluginProps) {
			parseImageTypeIdSettings(pluginProperty, STATION_IMAGE_TYPE_IDS_PROP, configuredStationImageTypeIds);
			parseImageTypeIdSettings(pluginProperty, PROGRAM_IMAGE_TYPE_IDS_PROP, configuredProgramImageTypeIds);
			parseWidthHeightRange(pluginProperty, STATION_IMAGE_WIDTH_HEIGHT_RANGE_PROP, configuredStationFileRange);
			parseWidthHeightRange(pluginProperty, PROGRAM_IMAGE_WIDTH_HEIGHT_RANGE_PROP, configuredProgramFileRange);
			parseFileSizeRage(pluginProperty, STATION_IMAGE_SIZE_RANGE_PROP, configuredStationFileSize);
			parseFileSizeRage(pluginProperty, PROGRAM_IMAGE_SIZE_RANGE_PROP, configuredProgramFileSize);
		}
	}

	private void parseImageTypeIdSettings(PluginProperty pluginProperty, String propName, List<Map<String, Integer>> configuredImageTypes) {
		if (!propName.equals(pluginProperty.getName())) {
			return;
		}
		String configVal = pluginProperty.getConfiguredValue();
		if (StringUtils.isBlank(configVal)) {
			return;
		}

		configuredImageTypes.addAll(parseImageTypeSetting(configVal));
	}

	private void parseFileSizeRage(PluginProperty pluginProperty, String propName, LinearRange value) {
		if (!propName.equals(pluginProperty.getName())) {
			return;
		}
		String configVal = pluginProperty.getConfiguredValue();
		if (StringUtils.isBlank(configVal)) {
			return;
		}
		String[] parts = configVal.split(IMAGE_LOWER_UPPER_SPLITOR);
		// More than two entries discards the whole setting without a warning; ImageFilterValidator
		// rejects the same input.
		if (parts.length > 2) {
			return;
		}
		for (String part : parts) {
			// Lowercasing makes keys case-insensitive, e.g. MinSize:10 matches minSize; each part
			// is tried against both keys and only the key it starts with takes effect.
			part = part.toLowerCase().trim();
			parseProperty(MIN_SIZE, part, value, BYTE_UNIT);
			parseProperty(MAX_SIZE, part, value, BYTE_UNIT);
		}
	}

	private void parseWidthHeightRange(PluginProperty pluginProperty, String propName, PlaneRange value) {
		if (!propName.equals(pluginProperty.getName())) {
			return;
		}
		String configVal = pluginProperty.getConfiguredValue();
		if (StringUtils.isBlank(configVal)) {
			return;
		}
		String[] parts = configVal.split(IMAGE_LOWER_UPPER_SPLITOR);
		// Up to four entries are allowed, one per bound; more discards the whole setting silently.
		if (parts.length > 4) {
			return;
		}
		for (String part : parts) {
			part = part.toLowerCase().trim();
			parseWidthOrHeight(MIN_WIDTH, part, value);
			parseWidthOrHeight(MAX_WIDTH, part, value);

			parseWidthOrHeight(MIN_HEIGHT, part, value);
			parseWidthOrHeight(MAX_HEIGHT, part, value);
		}
	}

	private void parseWidthOrHeight(String prop, String part, PlaneRange planeRange) {
		// Picks the range from the key, so minWidth and maxWidth fill the horizontal range and
		// both height keys fill the vertical one; values are pixels, unit 1.
		LinearRange linearRange = planeRange.getLinearRange(prop.toLowerCase());
		parseProperty(prop, part, linearRange, 1);
	}

	private void parseProperty(String prop, String part, LinearRange linearRange, int valueUnit) {
		// Only parts starting with the lowercased key are handled; a part without a colon, or with
		// more than one, is skipped and leaves the bound unchanged.
		if (!part.startsWith(prop.toLowerCase())) {
			return;
		}
		String[] pair = part.split(":");
		if (pair.length != 2) {
			return;
		}
		// isMin is read from the mixed-case key, which holds min only for minWidth, minHeight and
		// minSize.
		boolean isMin = prop.contains("min");

		// defVal is the fallback handed to ParseUtils.parseInt: 0 for a lower bound and
		// Integer.MAX_VALUE for an upper one.
		int defVal = isMin ? 0 : Integer.MAX_VALUE;
		// The multiply is done in long and capped to the int range, so large KiB values and the
		// MAX_VALUE fallback for maxSize stay open bounds.
		long product = (long) ParseUtils.parseInt(pair[1].trim(), defVal) * valueUnit;
		// For example maxsize:3000000 gives 3000000 * 1024 = 3072000000, which is capped to
		// 2147483647.
		int val = (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, product));
		if (isMin) {
			linearRange.setMinVal(val);
		} else {
			linearRange.setMaxVal(val);
		}

	}

	private InputStream filterInputStream(InputStream is, LineHandler imageMetaInfoHandler) throws IOException {
		// Input is decoded as UTF-16, which honours a byte-order mark, and kept lines are
		// re-encoded as UTF-16BE, which writes none; LineFeedBufferedReader keeps each line's own
		// line feed in the output.
		BufferedReader bf = new LineFeedBufferedReader(new InputStreamReader(is, "UTF-16"), INIT_READER_BUFFER);
		return new LineInputStream(bf, Charset.forName("UTF-16BE"), imageMetaInfoHandler);
	}

	/**
	 * Call only after the metadata streams are read to the end, since markers are added as lines
	 * pass. Warns once per configured type id of this entity type that kept no line; any type
	 * other than Station is checked against the program list.
	 */
	public void checkIfImageTypeIdHaveNoData(EntityTypeEnum entityType) {
		final List<Map<String, Integer>> configuredList = (entityType == EntityTypeEnum.Station) ? configuredStationImageTypeIds : configuredProgramImageTypeIds;
		for (Map<String, Integer> typeId2LimitCnt : configuredList) {
			// The JSON type value is compared as text in the marker key, e.g. type 5 is looked up
			// as Station:5.
			String imageTypeId = typeId2LimitCnt.get(TYPE_SETTING_ID).toString();
			if (!imageTypeIdMarker.contains(entityType.toString() + ":" + imageTypeId)) {
				pluginLogger.logWarning(String.format("There is NO data for %s Image Type Id : %s", entityType.toString(), imageTypeId));
			}
		}
	}

	public InputStream filterStationSourceLogos(InputStream is) throws IOException {
		LineHandler imageMetaInfoHandler = new LineHandler() {
			// Station metadata fields: 0 station id, 1 image id, 2 image type id.
			private final int imageIdIndex = 1;
			private final int imageTypeIdIndex = 2;

			@Override
			public String process(String line, String[] values) {
				String stationId = values[0];
				String imageTypeId = values[imageTypeIdIndex];
				// A rejected line uses none of the quota; an accepted one has already been counted
				// when this returns true.
				if (!isAllowedImagTypes(configuredStationImageTypeIds, EntityTypeEnum.Station, stationId, imageTypeId)) {
					return null;
				}
				imageTypeIdMarker.add(EntityTypeEnum.Station.toString() + ":" + imageTypeId);
				String imageId = values[imageIdIndex];
				allowedStationImageIds.add(imageId);
				return line;
			}
		};
		return filterInputStream(is, imageMetaInfoHandler);
	}

	public InputStream filterProgramImages(InputStream is) throws IOException {
		LineHandler imageMetaInfoHandler = new LineHandler() {

			// Program metadata fields: 0 program id, 3 image id, 4 image type id.
			private final int imageIdIndex = 3;
			private final int imageTypeIdIndex = 4;

			@Override
			public String process(String line, String[] values) {
				String programId = values[0];
				String imageTypeId = values[imageTypeIdIndex];
				if (!isAllowedImagTypes(configuredProgramImageTypeIds, EntityTypeEnum.Program, programId, imageTypeId)) {
					return null;
				}
				imageTypeIdMarker.add(EntityTypeEnum.Program.toString() + ":" + imageTypeId);
				String imageId = values[imageIdIndex];

				allowedProgramImageIds.add(imageId);
				return line;
			}
		};
		return filterInputStream(is, imageMetaInfoHandler);
	}

	private InputStream filterImageFiles(InputStream is, final EntityTypeEnum entityType) throws IOException {
		LineHandler imageMetaInfoHandler = new LineHandler() {

			// Image file fields: 0 image id, 5 width, 6 height, 11 size, each number parsed with 0
			// as the fallback passed to ParseUtils.parseInt.
			final int widthIndex = 5;
			final int heightIndex = 6;
			final int sizeIndex = 11;

			@Override
			public String process(String line, String[] values) {
				int width = ParseUtils.parseInt(values[widthIndex], 0);
				int height = ParseUtils.parseInt(values[heightIndex], 0);
				int size = ParseUtils.parseInt(values[sizeIndex], 0);
				String imageId = values[0];
				// Ids come from the metadata pass for the same entity type, so that stream must
				// already be consumed; any type other than Station uses the program ids.
				Set<String> configuredList = (entityType == EntityTypeEnum.Station) ? allowedStationImageIds : allowedProgramImageIds;
				if (configuredList.contains(imageId)) {
					// A listed id is still dropped when its width, height or size lies outside the
					// configured ranges.
					return isImageFileInRange(entityType, width, height, size) ? line : null;
				}
				return null;
			}
		};
		return filterInputStream(is, imageMetaInfoHandler);
	}

	/**
	 * Applies the same range checks to a media row; a row missing width, height or size is
	 * rejected.
	 */
	public boolean isImageFileInRange(RowTypeSGDMEDIA media, EntityTypeEnum entityType) {
		BigDecimal width = media.getFileWidth();
		BigDecimal height = media.getFileHeight();
		BigDecimal size = media.getFileSize();

		if (width == null || height == null || size == null) {
			return false;
		}
		// BigDecimal.intValue drops any fraction, so a width of 640.9 is checked as 640.
		return isImageFileInRange(entityType, width.intValue(), height.intValue(), size.intValue());
	}

	/**
	 * Entity types other than Station and Program never pass.
	 */
	private boolean isImageFileInRange(EntityTypeEnum entityType, int width, int height, int size) {
		switch (entityType) {
		case Station:
			if (configuredStationFileRange.contains(width, height) && configuredStationFileSize.contains(size)) {
				return true;
			}
			return false;
		case Program:
			if (configuredProgramFileRange.contains(width, height) && configuredProgramFileSize.contains(size)) {
				return true;
			}
			return false;

		}
		return false;
	}

	/**
	 * Second pass for stations; read it only after the stream from filterStationSourceLogos has
	 * been fully consumed.
	 */
	public InputStream filterStationImageFiles(InputStream is) throws IOException {
		return filterImageFiles(is, EntityTypeEnum.Station);
	}

	public InputStream filterProgramImageFiles(InputStream is) throws IOException {
		return filterImageFiles(is, EntityTypeEnum.Program);
	}

	// quotes the bare type and maxCount keys so the setting can be parsed as JSON
	private List<Map<String, Integer>> parseImageTypeSetting(String configJsonStr) {
		// For example [{type:5,maxCount:2}] becomes [{"type":5,"maxCount":2}].
		configJsonStr = configJsonStr.replace(TYPE_SETTING_ID, "\"" + TYPE_SETTING_ID + "\"")
		        .replace(TYPE_SETTING_MAX_CNT, "\"" + TYPE_SETTING_MAX_CNT + "\"");
		try {
			return JsonUtil.parseJsonToMapList(configJsonStr);
		}
		catch (Exception e) {
			// The empty list returned here makes isConfiguredType accept every type id without
			// limit.
			pluginLogger.logWarning(String.format("Unable to parse image type id setting, no type filtering applied: %s", e.getMessage()));
			return new ArrayList<Map<String, Integer>>();
		}
	}

	private boolean isAllowedImagTypes(List<Map<String, Integer>> configuredImageTypes, EntityTypeEnum entityType, String entityId, String imageTypeId) {
		// With maxCount 2 for type 5, a station's first two type-5 lines are kept with counts 1
		// and 2, and the third is dropped because 2 < 2 fails.
		AbstractMap.SimpleEntry<Boolean, Integer> typeConfig = isConfiguredType(configuredImageTypes, imageTypeId);
		if (!typeConfig.getKey()) {
			return false;
		}
		int maxAllowedCnt = typeConfig.getValue();
		Map<String, Map<String, Integer>> currentIngestedImageTypes = entityType == EntityTypeEnum.Station ? currentIngestedStationImageTypes : currentIngestedProgramImageTypes;
		// Counters are keyed by entity id, so each station or program has its own quota per type.
		Map<String, Integer> cnts = currentIngestedImageTypes.get(entityId);

		if (cnts == null) {
			cnts = new HashMap<String, Integer>();
			currentIngestedImageTypes.put(entityId, cnts);
		}

		Integer currentTypeCnt = cnts.get(imageTypeId);

		if (currentTypeCnt == null) {
			cnts.put(imageTypeId, 0);
			currentTypeCnt = 0;
		}

		if (currentTypeCnt < maxAllowedCnt) {
			cnts.put(imageTypeId, ++currentTypeCnt);
			return true;
		}
		return false;
	}

	private AbstractMap.SimpleEntry<Boolean, Integer> isConfiguredType(List<Map<String, Integer>> configuredStationImageTypes, String imageTypeId) {
		// No configured types means every type id passes with an unlimited count.
		if (configuredStationImageTypes.size() == 0) {
			return new AbstractMap.SimpleEntry<Boolean, Integer>(true, Integer.MAX_VALUE);
		}

		for (Map<String, Integer> typeSetting : configuredStationImageTypes) {
			// Type ids are compared as strings, and the first matching setting wins, so any later
			// entry for the same type is ignored.
			String typeId = typeSetting.get(TYPE_SETTING_ID).toString();
			if (imageTypeId.equals(typeId)) {
				Integer maxAllowedCnt = typeSetting.get(TYPE_SETTING_MAX_CNT);
				// A setting without maxCount allows unlimited images of that type.
				if (maxAllowedCnt == null) {
					maxAllowedCnt = Integer.MAX_VALUE;
				}
				return new AbstractMap.SimpleEntry<Boolean, Integer>(true, maxAllowedCnt);
			}
		}
		// The count in this result is not used, since the caller stops on the false key.
		return new AbstractMap.SimpleEntry<Boolean, Integer>(false, 0);
	}

	/**
	 * Returns the internal list itself, so changes made by a caller alter the filtering.
	 */
	public List<Map<String, Integer>> getConfiguredStationImageTypeIds() {
		return configuredStationImageTypeIds;
	}

	public List<Map<String, Integer>> getConfiguredProgramImageTypeIds() {
		return configuredProgramImageTypeIds;
	}
}
