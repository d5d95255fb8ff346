package com.ericsson.cms.me.plugin.ua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;

import com.ericsson.cms.me.exception.CacheResultException;
import com.ericsson.cms.me.jpf.JPFPlugin;
import com.ericsson.cms.me.pluginmanager.MEPluginManager;
import com.ericsson.cms.me.service.IMEPlugin;
import com.ericsson.cms.me.service.dto.FieldDefinition;
import com.ericsson.cms.me.service.dto.SearchFieldCriteria;
import com.ericsson.cms.me.service.dto.SubscriptionProfile;

/**
 * The UA metadata provider loaded from its plug-in folder
 * (product/plugins/metadataenhancement) by the ME plug-in manager as the bean starts it: its
 * extension's parameters, its ECMF field mapping (a resource of the plug-in) and the criteria
 * settings; a search without the incoming title's id is refused before any title is looked up.
 */
public class UAPluginJobTest {

	@Test
	public void providerIsLoadedFromItsFolderAndRefusesASearchWithoutTheTitleId() {
		System.setProperty("com.sysavio.cms.product.dir", Paths.get("product").toAbsolutePath().toString());
		MEPluginManager manager = new MEPluginManager();

		JPFPlugin found = manager.getJPFPlugins().stream().filter(p -> "UA".equals(p.getName())).findFirst().get();
		assertEquals("UA", found.getName());
		assertEquals(UAPlugin.class, found.getMePluginClass());
		assertEquals("ecmf.xml", found.getPluginParams().get("ECMFMappingFile"));
		assertTrue(found.getResourcePath().endsWith("com.ericsson.cms.me.plugin.ua/resources"));

		IMEPlugin plugin = manager.getMEPlugin("UA");
		plugin.initialize();
		UAPlugin ua = (UAPlugin) plugin;
		assertTrue(ua.getFieldMapping().get("TitleAssetId").isRequired());
		assertEquals("/Fields/Title/DisplayTitle/Value", ua.getFieldMapping().get("DisplayTitle").getPath());
		assertEquals("POSTER", ua.getFieldMapping().get("PosterUri").getAssetType());
		assertEquals("EQUAL", ua.getCriteriaProp().getProperty("TitleBrief.Operator"));
		assertEquals(2, manager.getECMFFieldMappings("UA").size());

		SubscriptionProfile profile = new SubscriptionProfile();
		SearchFieldCriteria brief = new SearchFieldCriteria();
		FieldDefinition field = new FieldDefinition();
		field.setName("TitleBrief");
		brief.setField(field);
		brief.setValue("Heat");
		profile.setSearchCriteria(new HashSet<>(Collections.singleton(brief)));
		try {
			plugin.search(profile);
			fail("a search without the title's id was run");
		} catch (CacheResultException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Title Long Id cannot be NULL or EMPTY"));
		}
	}
}
