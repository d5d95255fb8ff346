package com.ericsson.cms.me.plugin.ua;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ericsson.cms.me.pluginmanager.MEPluginManager;
import com.ericsson.cms.me.service.IMEPlugin;
import com.ericsson.cms.me.service.dto.CacheResult;
import com.ericsson.cms.me.service.dto.EnhancedField;
import com.ericsson.cms.me.service.dto.FieldDefinition;
import com.ericsson.cms.me.service.dto.SearchFieldCriteria;
import com.ericsson.cms.me.service.dto.SubscriptionProfile;
import com.ericsson.cms.me.service.dto.SubscriptionProfileParam;

/**
 * Job 11's search: the UA provider, loaded from its plug-in folder, finds the titles of the title
 * index (the in-process Elasticsearch node, through the title search service) that share the
 * incoming title's short title and have the profile's buy option, and fills the profile's enhanced
 * fields from them (UATitleIndex: the title search service and the title store, not in the program
 * yet, are answered by the test).
 */
public class UASearchJobTest {

	private static UATitleIndex index;

	@BeforeClass
	public static void setUp() throws Exception {
		index = UATitleIndex.start(new File("target/me-ua-search"), 9354, UATitleIndex.title(1, "T1", "Heat", "Heat", "SD"),
				UATitleIndex.title(2, "T2", "Heat", "Heat (HD)", "HD"), UATitleIndex.title(3, "T3", "Heat", "Heat 4K", "4K"),
				UATitleIndex.title(4, "T4", "Ronin", "Ronin (HD)", "HD"));
	}

	@AfterClass
	public static void tearDown() throws Exception {
		index.stop();
	}

	@Test
	public void titlesOfTheSameBriefWithTheProfilesBuyOptionAreFoundAndEnhanced() throws Exception {
		IMEPlugin plugin = new MEPluginManager().getMEPlugin("UA");
		plugin.initialize();

		List<CacheResult> results = plugin.search(profile("T1", "Heat", "HD"));
		assertEquals(1, results.size());
		CacheResult match = results.get(0);
		assertEquals("2", match.getId());
		assertEquals("Heat (HD)", match.getTitle());
		assertEquals("Heat (HD)", match.getOtherMetadata().get("DisplayTitle"));
		assertEquals(Boolean.FALSE, match.getOtherMetadata().get("buyOptionUpdateFail"));

		assertEquals(Collections.emptyList(), plugin.search(profile("T1", "Heat", "3D")));
	}

	private static SubscriptionProfile profile(String titleAssetId, String brief, String buyOption) {
		SubscriptionProfile p = new SubscriptionProfile();
		p.setPluginName("UA");
		p.setSearchCriteria(new HashSet<>(Arrays.asList(criteria("TitleAssetId", titleAssetId), criteria("TitleBrief", brief))));
		EnhancedField displayTitle = new EnhancedField();
		displayTitle.setFieldDefinition(definition("DisplayTitle"));
		p.setEnhancedFields(new HashSet<>(Collections.singleton(displayTitle)));
		SubscriptionProfileParam param = new SubscriptionProfileParam();
		param.setName("BuyOption");
		param.setValue(buyOption);
		Set<SubscriptionProfileParam> params = new HashSet<>(Collections.singleton(param));
		p.setParams(params);
		return p;
	}

	private static SearchFieldCriteria criteria(String field, String value) {
		SearchFieldCriteria c = new SearchFieldCriteria();
		c.setField(definition(field));
		c.setValue(value);
		return c;
	}

	private static FieldDefinition definition(String name) {
		FieldDefinition d = new FieldDefinition();
		d.setName(name);
		return d;
	}
}
