/*
 * Parses one fixed setting-definition group from an XML string with JAXB and runs the settings
 * converters and validators against it. Each test reads the group again, so no state is shared
 * between tests. Flat values keyed by dotted paths with list indexes, such as
 * transfer.servers[1].host, go into a JSON tree and back and must come out equal. Too many list
 * entries, indexes that are not ints, and integers out of their range must each be reported as
 * failed validation results.
 */
package com.sysavio.neptune.configuration.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.transform.stream.StreamSource;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;

import com.sysavio.neptune.configuration.settings.entity.IntegerSetting;
import com.sysavio.neptune.configuration.settings.entity.ObjectFactory;
import com.sysavio.neptune.configuration.settings.entity.SettingGroup;
import com.sysavio.neptune.configuration.settings.entity.Settings;
import com.sysavio.neptune.configuration.settings.util.ValidationMessageHelper;
import com.sysavio.neptune.configuration.settings.validator.ComplexSettingValidator;
import com.sysavio.neptune.configuration.settings.validator.IntegerRangeValidator;
import com.sysavio.neptune.configuration.settings.validator.ValidationResult;

/**
 * Settings job: setting definitions read from their XML, a component's values turned into JSON and back,
 * and invalid values reported with their localized messages.
 */
public class SettingsJsonJobTest {

	/**
	 * The transfer complex type is allowed exactly once (min and max 1). It holds the integer
	 * retries, bounded 0 to 10 with default 3, and a servers list of at most two entries, so
	 * indexes 0 and 1 fit and index 2 is one too many.
	 */
	private static final String DEFINITIONS = "<Settings>"
			+ "<SettingGroup path='transfer'>"
			+ "<DisplayName lang='en'>Transfer</DisplayName>"
			+ "<ComplexType name='transfer' min='1' max='1'>"
			+ "<DisplayName lang='en'>Transfer</DisplayName><HelpText lang='en'>Transfer settings</HelpText>"
			+ "<DefaultValue/>"
			+ "<Integer name='retries'><DisplayName lang='en'>Retries</DisplayName><DisplayName lang='fr'>Essais</DisplayName>"
			+ "<HelpText lang='en'>Number of retries</HelpText><DefaultValue>3</DefaultValue>"
			+ "<MinimumValue>0</MinimumValue><MaximumValue>10</MaximumValue></Integer>"
			+ "<ComplexType name='servers' max='2'><DisplayName lang='en'>Servers</DisplayName>"
			+ "<HelpText lang='en'>Target servers</HelpText><DefaultValue/>"
			+ "<String name='host'><DisplayName lang='en'>Host</DisplayName><HelpText lang='en'>Host name</HelpText></String>"
			+ "</ComplexType>"
			+ "</ComplexType>"
			+ "</SettingGroup></Settings>";

	/**
	 * Unmarshals DEFINITIONS with the Settings class named explicitly, so the result does not
	 * depend on how the root element is mapped. Returns the first group; get(0) throws if the XML
	 * yields no group.
	 */
	private static SettingGroup readGroup() throws Exception {
		Settings settings = JAXBContext.newInstance(ObjectFactory.class).createUnmarshaller()
				.unmarshal(new StreamSource(new StringReader(DEFINITIONS)), Settings.class).getValue();
		return settings.getSettingGroups().get(0);
	}

	@Test
	public void valuesGoToJsonAndBack() throws Exception {
		SettingGroup group = readGroup();
		Map<String, String> values = new HashMap<String, String>();
		values.put("transfer.retries", "5");
		values.put("transfer.servers[0].host", "ftp1.local");
		values.put("transfer.servers[1].host", "ftp2.local");

		// The converter nests values by their path, so servers becomes a JSON array whose element
		// 1 carries the second host.
		ObjectNode json = new SettingToJSONConverter(group, values).convert();
		assertEquals("ftp2.local", json.get("transfer").get("servers").get(1).get("host").getTextValue());

		// Serialising the tree and parsing it again checks the JSON text itself, not just the
		// in-memory nodes. The flattened map must then equal the input key for key.
		Map<String, String> back = new JSONToMapConverter(new ObjectMapper().readTree(json.toString())).convert();
		assertEquals(values, back);
		// The round-tripped values must also pass validation: retries 5 lies in 0 to 10, and two
		// servers fit the limit.
		assertTrue(new ComplexSettingValidator().validate(group, back).isEmpty());
	}

	@Test
	public void invalidValuesGiveLocalizedMessages() throws Exception {
		SettingGroup group = readGroup();
		Map<String, String> values = new HashMap<String, String>();
		// Index 2 asks for a third server where the definition allows two, so exactly one failed
		// result is expected.
		values.put("transfer.servers[2].host", "ftp3.local");
		List<ValidationResult> errors = new ComplexSettingValidator().validate(group, values);
		assertEquals(1, errors.size());
		assertTrue(errors.get(0).hasFailed());

		// Reaches retries as the first setting of the first (transfer) complex setting; the casts
		// rely on the order of elements in DEFINITIONS.
		IntegerSetting retries = (IntegerSetting) ((com.sysavio.neptune.configuration.settings.entity.ComplexSetting) group
				.getSettings().get(0)).getSettings().get(0);
		ValidationResult tooMany = new IntegerRangeValidator().validate(retries, "11");
		// The message is built from the English display name and the maximum. Since 10 itself
		// passes, the upper bound is inclusive.
		assertEquals("Retries must be less than or equal to 10", ValidationMessageHelper.formatErrorMessage(tooMany));
		assertTrue(new IntegerRangeValidator().validate(retries, "10").hasSucceed());
	}

	@Test
	public void anIndexThatIsNoIntIsReportedAsInvalid() throws Exception {
		SettingGroup group = readGroup();
		Map<String, String> values = new HashMap<String, String>();
		// An empty index and one beyond the int range (3000000000 is above 2147483647) must each
		// give their own failed result rather than an exception.
		values.put("transfer.servers[].host", "ftp1.local");
		values.put("transfer.servers[3000000000].host", "ftp2.local");
		List<ValidationResult> errors = new ComplexSettingValidator().validate(group, values);
		assertEquals(2, errors.size());
		assertTrue(errors.get(0).hasFailed() && errors.get(1).hasFailed());
	}
}
