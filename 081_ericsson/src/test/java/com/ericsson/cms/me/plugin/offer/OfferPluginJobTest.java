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
import com.sysavio.watchpoint.pmm.title.ITitleManager;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

import stubs.jboss.HostNaming;

/**
 * Job 5 of issue 13: the Offer metadata provider, loaded from its plug-in folder
 * (product/plugins/metadataenhancement) by the ME plug-in manager, finds the titles of the title
 * index with the profile's search fields, leaves out offers, and keeps those whose extra search
 * field has the profile's value; a profile without the extra search parameters is refused.
 */
public class OfferPluginJobTest {

	@Test
	public void titlesOfTheSearchWithTheExtraFieldValueAreFoundAndOffersLeftOut() throws Exception {
		final UATitleIndex index = UATitleIndex.start(new File("target/me-offer-search"), 9356,
			UATitleIndex.title(1, "T1", "Heat", "Heat", "SD"), UATitleIndex.title(2, "T2", "Heat", "Heat (HD)", "HD"),
			UATitleIndex.title(3, "T3", "Ronin", "Ronin (HD)", "HD"), UATitleIndex.title(4, "O4", "Heat", "Heat offer", "HD"));
		try {
			// the title manager of the program: title 4 is an offer
			HostNaming.unbind("cms/TitleManagerProxy/local");
			HostNaming.bind("cms/TitleManagerProxy/local", Proxy.newProxyInstance(ITitleManager.class.getClassLoader(),
				new Class<?>[] { ITitleManager.class }, (proxy, method, args) -> {
					if (method.getName().equals("get") && args.length == 1) {
						return index.get(((Number) args[0]).longValue());
					}
					if (method.getName().equals("isOffer")) {
						return ((Number) args[0]).longValue() == 4L;
					}
					throw new UnsupportedOperationException(method.getName());
				}));
			IMEPlugin plugin = new MEPluginManager().getMEPlugin("Offer");
			plugin.initialize();

			List<CacheResult> results = plugin.search(profile("HD"));
			assertEquals(1, results.size());
			assertEquals("2", results.get(0).getId());
			assertEquals("Heat (HD)", results.get(0).getOtherMetadata().get("DisplayTitle"));
			try {
				plugin.search(profile(""));
				fail("a profile without the extra search value was searched");
			} catch (CacheResultException e) {
				assertEquals(true, e.getMessage().contains("can not be empty"));
			}
		} finally {
			index.stop();
		}
	}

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
