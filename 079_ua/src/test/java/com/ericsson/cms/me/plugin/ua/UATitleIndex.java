package com.ericsson.cms.me.plugin.ua;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Proxy;
import java.nio.file.Paths;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.io.FileUtils;

import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.info.PagingInfo;
import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.ElasticSearchService;
import com.ericsson.cms.search.SearchParametersBuilder;
import com.ericsson.cms.search.cmd.SaveTitleCommand;
import com.ericsson.cms.search.util.ElasticSearchConnection;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.metadatamanager.util.DataTypeMappingReader;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.core.service.ServiceRegistry;

import stubs.jboss.HostNaming;
import stubs.search.EmbeddedElasticsearch;

/**
 * The titles the UA provider searches, for the ME tests: a product folder of their own (the ME
 * plug-ins, the Neptune cluster settings, the title index settings), the title index on an
 * in-process Elasticsearch node with the titles saved in it, the index service in the service
 * registry, and two pieces not in the program yet: the title search service (its master-title
 * query on the index service) and the title store cms/TitleManagerProxy/local (the titles held here).
 */
public final class UATitleIndex {

	public static final String BUY_OPTION = "/Fields/CustomFields/CustomField[@name=BuyOption]/@value";

	private final Map<Long, Title> titles = new TreeMap<>();
	private EmbeddedElasticsearch node;
	private ElasticSearchService search;
	private ITitleSearchService titleSearch;
	private String previousProductDir;

	public static UATitleIndex start(File home, int port, Title... titles) throws Exception {
		UATitleIndex index = new UATitleIndex();
		FileUtils.deleteDirectory(home);
		File product = new File(home, "product");
		FileUtils.copyDirectory(Paths.get("product", "plugins", "metadataenhancement").toFile(),
				new File(product, "plugins/metadataenhancement"));
		FileUtils.copyDirectory(Paths.get("product", "conf", "neptune").toFile(), new File(product, "conf/neptune"));
		File conf = new File(product, ElasticSearchConnection.CONFIG_FILE);
		conf.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(conf)) {
			w.write("cluster.name=cms-me-" + port + "\nhosts=127.0.0.1:" + port + "\n");
		}
		index.previousProductDir = System.setProperty("com.sysavio.cms.product.dir", product.getAbsolutePath());
		index.node = EmbeddedElasticsearch.start(new File(home, "node"), "cms-me-" + port, port);
		index.search = new ElasticSearchService();
		index.search.start();
		ServiceRegistry.getDefault().register("ElasticSearchService", index.search);
		final ElasticSearchService search = index.search;
		index.titleSearch = (ITitleSearchService) Proxy.newProxyInstance(ITitleSearchService.class.getClassLoader(),
				new Class<?>[] { ITitleSearchService.class }, (proxy, method, args) -> {
					if (method.getName().equals("getTitleIds")) {
						SearchParametersBuilder bld = new SearchParametersBuilder();
						bld.setPagingInfo(new PagingInfo(0, 10000));
						bld.setCriteriaMode(CriteriaMode.MASTER);
						return search.advancedSearchIds((ExpNode) args[0], bld.build());
					}
					throw new UnsupportedOperationException(method.getName());
				});
		ServiceRegistry.getDefault().register("TitleSearchService", index.titleSearch);
		for (Title t : titles) {
			index.titles.put(t.getId(), t);
			ElasticSearchConnection.getInstance().runCommandHA(new SaveTitleCommand(ElasticSearchIndexType.MASTER, t, false));
		}
		ElasticSearchConnection.getInstance().getTransportClient().admin().indices().prepareRefresh().get();
		final Map<Long, Title> held = index.titles;
		HostNaming.install();
		HostNaming.bind("cms/TitleManagerProxy/local", Proxy.newProxyInstance(ITitleManager.class.getClassLoader(),
				new Class<?>[] { ITitleManager.class }, (proxy, method, args) -> {
					if (method.getName().equals("get") && args.length == 1) {
						return held.get(((Number) args[0]).longValue());
					}
					throw new UnsupportedOperationException(method.getName());
				}));
		return index;
	}

	public Title get(long id) {
		return titles.get(id);
	}

	public void stop() throws Exception {
		ServiceRegistry.getDefault().unregister(search);
		ServiceRegistry.getDefault().unregister(titleSearch);
		HostNaming.unbind("cms/TitleManagerProxy/local");
		ElasticSearchConnection.getInstance().close();
		node.stop();
		if (previousProductDir == null) {
			System.clearProperty("com.sysavio.cms.product.dir");
		} else {
			System.setProperty("com.sysavio.cms.product.dir", previousProductDir);
		}
	}

	/** A title: a package with one TITLE asset of the given id, short title, name and buy option. */
	public static Title title(long id, String assetId, String brief, String name, String buyOption) {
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
