package com.ericsson.cms.me.plugin.ua;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Proxy;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.io.FileUtils;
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
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.info.PagingInfo;
import com.ericsson.cms.search.ElasticSearchService;
import com.ericsson.cms.search.SearchParametersBuilder;
import com.ericsson.cms.search.cmd.SaveTitleCommand;
import com.ericsson.cms.search.util.ElasticSearchConnection;
import com.ericsson.cms.search.ElasticSearchIndexType;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.metadatamanager.util.DataTypeMappingReader;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.core.service.ServiceRegistry;

import stubs.jboss.HostNaming;
import stubs.search.EmbeddedElasticsearch;

/**
 * Job 11's search: the UA provider, loaded from its plug-in folder, finds the titles of the title
 * index (the in-process Elasticsearch node, through the title search service) that share the
 * incoming title's short title and have the profile's buy option, and fills the profile's enhanced
 * fields from them. The title store is the titles held here, answered as cms/TitleManagerProxy/local;
 * the title search service, not in the program yet, is its master-title query on the index service.
 */
public class UASearchJobTest {

	private static final File HOME = new File("target/me-ua-search");
	private static final String BUY_OPTION = "/Fields/CustomFields/CustomField[@name=BuyOption]/@value";
	private static final Map<Long, Title> TITLES = new TreeMap<>();
	private static EmbeddedElasticsearch node;
	private static ElasticSearchService search;
	private static ITitleSearchService titleSearch;
	private static String previousProductDir;

	@BeforeClass
	public static void setUp() throws Exception {
		FileUtils.deleteDirectory(HOME);
		File product = new File(HOME, "product");
		FileUtils.copyDirectory(Paths.get("product", "plugins", "metadataenhancement").toFile(),
				new File(product, "plugins/metadataenhancement"));
		File conf = new File(product, ElasticSearchConnection.CONFIG_FILE);
		conf.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(conf)) {
			w.write("cluster.name=cms-me-test\nhosts=127.0.0.1:9354\n");
		}
		previousProductDir = System.setProperty("com.sysavio.cms.product.dir", product.getAbsolutePath());
		node = EmbeddedElasticsearch.start(new File(HOME, "node"), "cms-me-test", 9354);
		search = new ElasticSearchService();
		search.start();
		ServiceRegistry.getDefault().register("ElasticSearchService", search);
		// the title search service (not in the program yet) asks the index for master titles
		titleSearch = (ITitleSearchService) Proxy.newProxyInstance(ITitleSearchService.class.getClassLoader(),
				new Class<?>[] { ITitleSearchService.class }, (proxy, method, args) -> {
					if (method.getName().equals("getTitleIds")) {
						SearchParametersBuilder bld = new SearchParametersBuilder();
						bld.setPagingInfo(new PagingInfo(0, 10000));
						bld.setCriteriaMode(CriteriaMode.MASTER);
						return search.advancedSearchIds((ExpNode) args[0], bld.build());
					}
					throw new UnsupportedOperationException(method.getName());
				});
		ServiceRegistry.getDefault().register("TitleSearchService", titleSearch);

		for (Title t : Arrays.asList(title(1, "T1", "Heat", "Heat", "SD"), title(2, "T2", "Heat", "Heat (HD)", "HD"),
				title(3, "T3", "Heat", "Heat 4K", "4K"), title(4, "T4", "Ronin", "Ronin (HD)", "HD"))) {
			TITLES.put(t.getId(), t);
			ElasticSearchConnection.getInstance().runCommandHA(new SaveTitleCommand(ElasticSearchIndexType.MASTER, t, false));
		}
		ElasticSearchConnection.getInstance().getTransportClient().admin().indices().prepareRefresh().get();
		HostNaming.install();
		HostNaming.bind("cms/TitleManagerProxy/local", Proxy.newProxyInstance(ITitleManager.class.getClassLoader(),
				new Class<?>[] { ITitleManager.class }, (proxy, method, args) -> {
					if (method.getName().equals("get") && args.length == 1) {
						return TITLES.get(((Number) args[0]).longValue());
					}
					throw new UnsupportedOperationException(method.getName());
				}));
	}

	@AfterClass
	public static void tearDown() throws Exception {
		ServiceRegistry.getDefault().unregister(search);
		ServiceRegistry.getDefault().unregister(titleSearch);
		HostNaming.clear();
		ElasticSearchConnection.getInstance().close();
		node.stop();
		if (previousProductDir == null) {
			System.clearProperty("com.sysavio.cms.product.dir");
		} else {
			System.setProperty("com.sysavio.cms.product.dir", previousProductDir);
		}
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

	private static Title title(long id, String assetId, String brief, String name, String buyOption) {
		Group pkg = new Group();
		pkg.setType("PACKAGE");
		pkg.addField(new Field("/Fields/Identifier/Id", "PKG-" + assetId));
		Item item = new Item();
		item.setType("TITLE");
		item.addField(new Field("/Fields/Identifier/Id", assetId));
		item.addField(new Field("/Fields/Title/ShortTitle/Value", brief));
		item.addField(new Field("/Fields/Title/DisplayTitle/Value", name));
		item.addField(new Field(BUY_OPTION, buyOption));
		pkg.addChild(item);
		for (Field f : pkg.getAllDescendantAssetFields()) {
			DataTypeMappingReader.getInstance().typeField(f);
		}
		Title title = new Title();
		title.setId(id);
		title.setPartnerId(5L);
		title.setStatus(TitleStatus.values()[0]);
		title.setIsActive(true);
		title.setCreateDate(new Date());
		title.setLastModifiedTime(new Date());
		title.setAsset(pkg);
		return title;
	}
}
