/*
 * Starts the title program once for the class with four saved titles: three share the short title
 * Heat and have the buy options SD, HD and 4K, and one is Ronin in HD. Each test then runs the UA
 * plug-in's search with profiles built by the helpers below. The checks cover the single match
 * found, its DisplayTitle enhanced field and an empty result for a buy option no title has. The
 * program is stopped once, after all tests.
 */
package com.ericsson.cms.me.plugin.ua;

import static org.junit.Assert.assertEquals;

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
 * Search: the UA provider, loaded from its plug-in folder, finds the titles of the title
 * index (through the program's title search service) that share the incoming title's short title
 * and have the profile's buy option, and fills the profile's enhanced fields from them, read through
 * the program's title manager (UATitleIndex: the titles saved on the started program).
 */
public class UASearchJobTest {

	/**
	 * Shared by every test in the class. index.get(n) counts from 1 in the order the titles were
	 * saved.
	 */
	private static UATitleIndex index;

	@BeforeClass
	public static void setUp() throws Exception {
		// T4 is HD but has a different short title, so it tells the brief filter apart from the
		// buy option filter.
		index = UATitleIndex.start("ua_search", UATitleIndex.title("T1", "Heat", "Heat", "SD"),
				UATitleIndex.title("T2", "Heat", "Heat (HD)", "HD"), UATitleIndex.title("T3", "Heat", "Heat 4K", "4K"),
				UATitleIndex.title("T4", "Ronin", "Ronin (HD)", "HD"));
	}

	@AfterClass
	public static void tearDown() throws Exception {
		index.stop();
	}

	@Test
	public void titlesOfTheSameBriefWithTheProfilesBuyOptionAreFoundAndEnhanced() throws Exception {
		IMEPlugin plugin = new MEPluginManager().getMEPlugin("UA");
		plugin.initialize();

		// Brief Heat with HD: of T1, T2 and T3, only T2 has HD, so exactly one result is expected.
		List<CacheResult> results = plugin.search(profile("T1", "Heat", "HD"));
		assertEquals(1, results.size());
		CacheResult match = results.get(0);
		// index.get(2) is T2. The result id is the id the title manager gave it, as a string.
		assertEquals(String.valueOf(index.get(2).getId()), match.getId());
		assertEquals("Heat (HD)", match.getTitle());
		assertEquals("Heat (HD)", match.getOtherMetadata().get("DisplayTitle"));
		assertEquals(Boolean.FALSE, match.getOtherMetadata().get("buyOptionUpdateFail"));

		// None of the saved titles has 3D, so the search returns an empty list rather than
		// failing.
		assertEquals(Collections.emptyList(), plugin.search(profile("T1", "Heat", "3D")));
	}

	/**
	 * Criteria: the incoming title's asset id and its brief. One enhanced field, DisplayTitle, is
	 * to be filled. One BuyOption parameter filters the matches.
	 */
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
