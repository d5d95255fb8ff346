/*
 * Fills in MD5 checksums for files that lack one, but only when a custom field on the title's
 * first TITLE asset matches one of the configured expected values. Rule settings arrive as up to
 * five pairs, fieldName1..5 and expectedValue1..5, declared by getParameters and read by
 * isChecksumNeeded. runRule then walks every descendant file of the title's group asset. For each
 * file with a blank checksum it reads the file from its URL through a digest stream and writes the
 * lowercase hex digest into the file checksum field. A failure on one file is printed and the loop
 * moves on.
 */
package com.ericsson.cms.customrules.normalization.title;

import com.ericsson.cms.customrules.NameLookup;
import com.sysavio.cms.rules.customrules.CustomNormalizationRule;
import com.sysavio.cms.rules.customrules.CustomRuleParameter;
import com.sysavio.cms.rules.service.category.RuleExecutionException;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldName;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class CalculateChecksum implements CustomNormalizationRule {
	
	private static final Logger logger = Logger.getLogger(CalculateChecksum.class);
	private static final String CALCULATE_CHECKSUM = "CalculateChecksum";


	/**
	 * Parameter names are these prefixes plus an index from 1 to 5, so fieldName1 pairs with
	 * expectedValue1.
	 */
	protected static final String PARAM_NAME_PREFIX = "fieldName";
	protected static final String PARAM_VALUE_PREFIX = "expectedValue";
	protected static final String VALUE_DELIMITER = ",";
	protected static final String CUSTOM_FIELD_PREFIX = "/Fields/CustomFields/CustomField[@name=";
	protected static final String CUSTOM_FIELD_SUFFIX = "]/@value";
	
	@Override
	public String getName(Locale locale) {
		return NameLookup.lookupValue(CALCULATE_CHECKSUM, locale);
	}

	@Override
	public List<CustomRuleParameter> getParameters(Locale locale) {
		ArrayList<CustomRuleParameter> crp = new ArrayList<CustomRuleParameter>();

		for (int index = 1; index <= 5; index++) {
			String fieldNameParameter = getIndexedParameterName(PARAM_NAME_PREFIX, index);
			String expectedValueParameter = getIndexedParameterName(PARAM_VALUE_PREFIX, index);

			crp.add(new CustomRuleParameter(fieldNameParameter, fieldNameParameter, CustomRuleParameter.ParameterDataType.STRING));
			crp.add(new CustomRuleParameter(expectedValueParameter, expectedValueParameter, CustomRuleParameter.ParameterDataType.STRING));
		}

		return crp;
	}

	@Override
	public RuleResults runRule(Map<String, Object> parameters, Title title) {
		logger.info("Running rule: CalculateChecksum for Title " + title.getId());
		RuleResults result = new RuleResults(title);

		// A title with no TITLE asset returns early.
		List<? extends Asset> titleAssets = title.getAssets(AssetType.TITLE.name());
		Asset titleAsset = titleAssets.isEmpty() ? null : titleAssets.get(0);
		if (titleAsset == null) {
			return result;
		}
		
		// Nothing is computed unless at least one configured pair matches.
		if (!isChecksumNeeded(titleAsset,parameters)) {
			return result;
		}
		
		// Files are gathered from this asset, not from the TITLE asset used for the criteria.
		Asset groupAsset = title.getAsset();
		if (groupAsset == null) {
			String msg = "Did not get a group object for the given title.";
			new RuleExecutionException(msg).printStackTrace();
			return result;
		}
		

		for ( File file : groupAsset.getAllDescendantFiles()) {
			// Files that already have a non-blank checksum are left unchanged, so running the rule
			// again only fills gaps.
			if (file != null && StringUtils.isBlank(file.getChecksum())) {
				try {
					String cksum =  computeMD5Checksum(file.getURL());
					file.updateFieldValue(FieldName.FILE_CHECKSUM.toString(), cksum);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		// Reported as modified once the criteria match and a group asset exists, even if no file
		// needed a checksum or every computation failed.
		result.setModified(true);

		return result;
	}

	private boolean isChecksumNeeded(Asset titleAsset, Map<String, Object> parameters) {
		for (int index = 1; index <= 5; index++) {
			String fieldNameParameter = getIndexedParameterName(PARAM_NAME_PREFIX, index);
			String expectedValueParameter = getIndexedParameterName(PARAM_VALUE_PREFIX, index);

			// ObjectUtils.toString turns a missing parameter into an empty string.
			String fieldname = ObjectUtils.toString(parameters.get(fieldNameParameter));
			String expectedValue = ObjectUtils.toString(parameters.get(expectedValueParameter));

			// A pair with a blank expected value is skipped entirely.
			if (!StringUtils.isBlank(expectedValue)) {
				String realValue = (fieldname != null)? getFieldValue(titleAsset, getCustomFieldXPath(fieldname)) : "";
				
				// Values are split on commas without trimming: with expectedValue1 = "Ready,Done"
				// and the field holding Done, the second entry matches and the method returns
				// true, while " Done" with a leading space would not match.
				for (String expValue : expectedValue.split(VALUE_DELIMITER)) {
					logger.debug("Test criterion [" + fieldname + "] = " + expValue + " : " + realValue);
					if (StringUtils.equals(expValue, realValue)) {
						logger.debug("Criterion met to calculate checksum: " + fieldname + "=" + expValue);
						return true;
					}
				}
			}
		}
			
		logger.debug("Criteria not met to calculate checksum. Parameters: " + parameters);
		return false;
	}

	protected String getFieldValue(Asset asset, String fieldXPath) {
		Field field = asset.getFirstField(fieldXPath);
		String value = field != null ? field.getValue() : null;
		
		// An absent field and a null value both come back as an empty string.
		return value != null ? value : "";
	}

	protected static String getCustomFieldXPath(String name) {
		return CUSTOM_FIELD_PREFIX + name + CUSTOM_FIELD_SUFFIX;
	}

	protected String getIndexedParameterName(String parameterNamePrefix, int index) {
		return parameterNamePrefix + Integer.toString(index);
	}

	private String computeMD5Checksum(String filePath) throws IOException {
		DigestInputStream dis = null;
		String checksum = "";
		try {
			MessageDigest md;
			md = MessageDigest.getInstance("MD5");
	        dis = new DigestInputStream(new FileInputStream(filePath), md);
	        int read;
	        int buf_len = 1024;
	        byte[] buffer = new byte[buf_len];
	        // The reads only push data through DigestInputStream, which updates md; the buffer
	        // contents are discarded until read returns -1 at end of stream.
	        read = dis.read(buffer, 0, buf_len);
	        while (read > -1) {
	            read = dis.read(buffer, 0, buf_len);
	        }
	        // Hex.encodeHex turns the 16-byte digest into 32 lowercase hex characters.
	        checksum = new String(Hex.encodeHex(md.digest()));
		} catch (NoSuchAlgorithmException e) {
			// If MD5 is unavailable the method returns the empty string set above.
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(dis);
		}
		
        return checksum;
    }

}
