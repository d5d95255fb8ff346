package com.ericsson.cms.me.plugin.ua;

import java.util.ArrayList;
import java.util.List;

import com.ericsson.cms.devices.content.ContentTestsServer;
import com.ericsson.cms.search.util.ElasticSearchConnection;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassType;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.metadatamanager.util.DataTypeMappingReader;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleActionSource;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.core.service.ServiceRegistry;

/**
 * The titles the ME tests search, on the started program (ContentTestsServer.start: the host and, behind the
 * workflow licence check, the title services, whose title search service and cms/TitleManagerProxy/local the ME
 * plug-ins call): saved by the program's title manager, whose persist callback writes them to its title index.
 */
public final class UATitleIndex {

	public static final String BUY_OPTION = "/Fields/CustomFields/CustomField[@name=BuyOption]/@value";

	private final List<Title> titles = new ArrayList<>();
	private AutoCloseable program;

	/** The program on the schema, with the titles saved as titles of one content class. */
	public static UATitleIndex start(String schema, Title... titles) throws Exception {
		UATitleIndex index = new UATitleIndex();
		index.program = ContentTestsServer.start(schema, 0);
		index.save(ContentClass.Type.Content, titles);
		return index;
	}

	/** Saves the titles as titles of a new content class of that type (Offer: a title group). */
	public void save(ContentClass.Type type, Title... given) throws Exception {
		ContentClass cc = new ContentClass(null, "ME " + type + " " + System.nanoTime());
		cc.setType(type);
		// the type's row as ContentTestsServer.start made it (the service keeps the class as given)
		cc.setContentClassType(new ContentClassType(type.ordinal(), type.name(), type == ContentClass.Type.Offer));
		ServiceRegistry.getDefault().lookup(IContentClassService.class).saveContentClass(cc);
		ITitleManager manager = ServiceRegistry.getDefault().lookup(ITitleManager.class);
		for (Title t : given) {
			t.setContentClassId(cc.getId());
			Title saved = manager.get(manager.savePlannerTitle(t, new TitleActionSource("test", null, "me")).getTitle().getId());
			titles.add(saved);
		}
		ElasticSearchConnection.getInstance().getTransportClient().admin().indices().prepareRefresh().get();
	}

	/** The n-th title saved (from 1), as the title manager read it back. */
	public Title get(int n) {
		return titles.get(n - 1);
	}

	public void stop() throws Exception {
		program.close();
	}

	/** A title: a package with one TITLE asset of the given id, short title, name and buy option. */
	public static Title title(String assetId, String brief, String name, String buyOption) {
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
		title.setAsset(pkg);
		return title;
	}
}
