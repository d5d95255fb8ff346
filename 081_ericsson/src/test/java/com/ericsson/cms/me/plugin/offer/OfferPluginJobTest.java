/*
 * Loads the Offer plug-in through the ME plug-in manager against a title index started for this
 * test, and checks its search results. Results are filtered by the value of the extra search field
 * and carry the requested enhanced field. The profile helper builds a subscription profile with
 * one search criterion, one enhanced field and the two extra-search parameters. The index is
 * stopped in a finally block.
 */
package com.ericsson.cms.me.plugin.offer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ericsson.cms.me.exception.CacheResultException;
import com.ericsson.cms.me.plugin.ua.UATitleIndex;
import com.ericsson.cms.me.pluginmanager.MEPluginManager;
import com.ericsson.cms.me.service.IMEPlugin;
import com.ericsson.cms.me.service.dto.CacheResult;
import com.ericsson.cms.me.service.dto.EnhancedField;
import com.ericsson.cms.me.service.dto.FieldDefinition;
import com.ericsson.cms.me.service.dto.SearchFieldCriteria;
import com.ericsson.cms.me.service.dto.SubscriptionProfile;
import com.ericsson.cms.me.service.dto.SubscriptionProfileParam;
import com.sysavio.content.contentclass.entities.ContentClass;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

/**
 * The Offer metadata provider, loaded from its plug-in folder
 * (product/plugins/metadataenhancement) by the ME plug-in manager, finds the titles of the title
 * index with the profile's search fields, leaves out offers, and keeps those whose extra search
 * field has the profile's value; a profile without the extra search parameters is refused.
 */
public class OfferPluginJobTest {

	@Test
	public void titlesOfTheSearchWithTheExtraFieldValueAreFoundAndOffersLeftOut() throws Exception {
		// T1 and T2 have the brief "Heat", and T2 and T3 carry "HD". Only T2 has both, which makes
		// it the single expected hit.
		UATitleIndex index = UATitleIndex.start("me_offer", UATitleIndex.title("T1", "Heat", "Heat", "SD"),
			UATitleIndex.title("T2", "Heat", "Heat (HD)", "HD"), UATitleIndex.title("T3", "Ronin", "Ronin (HD)", "HD"));
		try {
			// title 4 is an offer: a title of a title-group content class
			index.save(ContentClass.Type.Offer, UATitleIndex.title("O4", "Heat", "Heat offer", "HD"));
			// The plug-in is looked up by name and must be initialized before search is called.
			IMEPlugin plugin = new MEPluginManager().getMEPlugin("Offer");
			plugin.initialize();

			List<CacheResult> results = plugin.search(profile("HD"));
			assertEquals(1, results.size());
			// The result id is the string form of the indexed title's numeric id, not the T-name
			// given to the index.
			assertEquals(String.valueOf(index.get(2).getId()), results.get(0).getId());
			// DisplayTitle comes back in the other metadata because it is the profile's enhanced
			// field.
			assertEquals("Heat (HD)", results.get(0).getOtherMetadata().get("DisplayTitle"));
			try {
				plugin.search(profile(""));
				fail("a profile without the extra search value was searched");
			} catch (CacheResultException e) {
				// Only the message text is checked, and it must contain "can not be empty".
				assertEquals(true, e.getMessage().contains("can not be empty"));
			}
		} finally {
			index.stop();
		}
	}

	/**
	 * Builds a profile for the Offer plug-in with the criterion TitleBrief = Heat and the enhanced
	 * field DisplayTitle. Its parameters name the extra search field by the index's BUY_OPTION
	 * path and give it the value passed in. Each set is a new mutable HashSet.
	 */
	private static SubscriptionProfile profile(String value) {
		SubscriptionProfile p = new SubscriptionProfile();
		p.setPluginName("Offer");
		SearchFieldCriteria brief = new SearchFieldCriteria();
		brief.setField(definition("TitleBrief"));
		brief.setValue("Heat");
		p.setSearchCriteria(new HashSet<>(Collections.singleton(brief)));
		EnhancedField displayTitle = new EnhancedField();
		displayTitle.setFieldDefinition(definition("DisplayTitle"));
		p.setEnhancedFields(new HashSet<>(Collections.singleton(displayTitle)));
		p.setParams(new HashSet<>(Arrays.asList(param("Extra Search Field (XPath)", UATitleIndex.BUY_OPTION),
			param("Extra Search Field Value", value))));
		return p;
	}

	private static SubscriptionProfileParam param(String name, String value) {
		SubscriptionProfileParam param = new SubscriptionProfileParam();
		param.setName(name);
		param.setValue(value);
		return param;
	}

	private static FieldDefinition definition(String name) {
		FieldDefinition d = new FieldDefinition();
		d.setName(name);
		return d;
	}
}
