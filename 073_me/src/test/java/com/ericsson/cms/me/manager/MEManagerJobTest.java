package com.ericsson.cms.me.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.postgresql.ds.PGSimpleDataSource;

import com.ericsson.cms.me.client.model.UiEnhancedField;
import com.ericsson.cms.me.client.model.UiFieldDefinition;
import com.ericsson.cms.me.client.model.UiProfileParam;
import com.ericsson.cms.me.client.model.UiSearchFieldCriteria;
import com.ericsson.cms.me.client.model.UiCacheResult;
import com.ericsson.cms.me.client.model.UiSubscriptionProfile;
import com.ericsson.cms.me.entitymanager.MEEntityManager;
import com.ericsson.cms.me.enumeration.CacheResultStatus;
import com.ericsson.cms.me.exception.MetadataEnhancementException;
import com.ericsson.cms.me.exception.SubsProfileValidationException;
import com.ericsson.cms.me.hazelcast.MEHazelcastManager;
import com.ericsson.cms.me.plugin.ua.UATitleIndex;
import com.ericsson.cms.me.pluginmanager.MEPluginManager;
import com.ericsson.cms.me.server.MEManagerServiceImpl;
import com.ericsson.cms.me.service.IMEEntityManagerLocal;
import com.ericsson.cms.me.service.IMEHazelcastManagerLocal;
import com.ericsson.cms.me.service.IMEManagerLocal;
import com.ericsson.cms.me.service.IMEPluginManagerLocal;
import com.ericsson.cms.me.service.dto.CacheResult;
import com.ericsson.cms.me.service.dto.EnhancedField;
import com.ericsson.cms.me.service.dto.FieldDefinition;
import com.ericsson.cms.me.service.dto.SearchFieldCriteria;
import com.ericsson.cms.me.service.dto.SubscriptionProfile;
import com.ericsson.cms.me.service.dto.SubscriptionProfileParam;
import com.ericsson.rules.fieldprovider.fieldvalue.FieldValue;
import com.ericsson.rules.fieldprovider.metadataenhancement.ISubscriptionProfile;
import com.ericsson.rules.fieldprovider.metadataenhancement.ISubscriptionProfileProvider;
import com.ericsson.rules.fieldprovider.metadataenhancement.RuleSetSubscriptionProfile;
import com.sysavio.neptune.i18n.common.MessageBundle;
import com.sysavio.neptune.i18n.service.I18nResourceService;
import com.sysavio.neptune.widgettoolkit.client.application.ValidationException;
import com.sysavio.marvin.udt.TreEvent;
import com.sysavio.watchpoint.pmm.entities.Title;

import stubs.jboss.CallScope;
import stubs.jboss.HostNaming;
import stubs.jboss.HostTransactionManager;

/**
 * Metadata enhancement of a title, through the beans as the host joins them (and the
 * profile screens' RPC service over them): MEManager
 * over MEEntityManager (unit MetadataEnhancementRealm, PostgreSQL db "test", own schema), the JPF
 * plug-in manager reading the ME plug-in folder (the UA provider, searching the titles of
 * UATitleIndex) and the Neptune cluster's profile-change topic. Each bean call runs in its own
 * container call, as the host runs it. The rules engine's subscription profile provider is not in
 * the program yet: the rule sets using a profile are given here.
 */
public class MEManagerJobTest {

	private static final String SCHEMA = "me_test";

	private static PGSimpleDataSource dataSource;
	private static EntityManagerFactory emf;
	private static IMEManagerLocal meManager;
	private static IMEEntityManagerLocal entityManager;
	private static UATitleIndex index;
	private static final Map<Long, Collection<RuleSetSubscriptionProfile>> RULES = new HashMap<>();

	@BeforeClass
	public static void deploy() throws Exception {
		index = UATitleIndex.start("me_titles", UATitleIndex.title("T1", "Heat", "Heat", "SD"),
				UATitleIndex.title("T2", "Heat", "Heat (HD)", "HD"),
				UATitleIndex.title("T5", "Heat", "Heat - Director's Cut", "HD"),
				UATitleIndex.title("T4", "Ronin", "Ronin (HD)", "HD"));
		dataSource = new PGSimpleDataSource();
		dataSource.setUrl("jdbc:postgresql://127.0.0.1:5432/test?currentSchema=" + SCHEMA);
		dataSource.setUser("postgres");
		try (Connection con = dataSource.getConnection(); Statement st = con.createStatement()) {
			st.execute("DROP SCHEMA IF EXISTS " + SCHEMA + " CASCADE");
			st.execute("CREATE SCHEMA " + SCHEMA);
		}
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("javax.persistence.nonJtaDataSource", dataSource);
		props.put("hibernate.default_schema", SCHEMA);
		props.put("hibernate.hbm2ddl.auto", "create");
		emf = Persistence.createEntityManagerFactory("MetadataEnhancementRealm", props);

		HostNaming.install();
		HostNaming.bind("java:/TransactionManager", new HostTransactionManager());
		// the portal's message service (not in the program yet) with its default bundles
		HostNaming.bind("cms/neptune/Neptune:service=com.sysavio.neptune.i18n.service.I18nResourceService",
				new I18nResourceService() {
					public MessageBundle getMessageBundleInstance() {
						return new MessageBundle();
					}

					public Map<String, String> getAvailableLanguageMap() {
						return Collections.singletonMap("en_US", "English");
					}
				});

		MEEntityManager entities = new MEEntityManager();
		set(entities, "entityManager", CallScope.sharedEntityManager(emf));
		entityManager = view(IMEEntityManagerLocal.class, entities);

		MEManager manager = new MEManager();
		set(manager, "entityManager", entityManager);
		set(manager, "mePluginManager", view(IMEPluginManagerLocal.class, new MEPluginManager()));
		set(manager, "hazelcastManager", view(IMEHazelcastManagerLocal.class, new MEHazelcastManager()));
		set(manager, "rulesSubscriptionProfileProvider", new ISubscriptionProfileProvider() {
			public Collection<Long> getSubscriptionProfiles(Title title) {
				return Collections.emptyList();
			}

			public Collection<Long> getSubscriptionProfiles(Title title, TreEvent event) {
				return Collections.emptyList();
			}

			public Collection<RuleSetSubscriptionProfile> getAllRulesUsingThisProfile(Long id) {
				return RULES.containsKey(id) ? RULES.get(id) : Collections.<RuleSetSubscriptionProfile>emptyList();
			}

			public Collection<RuleSetSubscriptionProfile> getAllRulesUsingThisProfile(ISubscriptionProfile p) {
				return getAllRulesUsingThisProfile(p.getId());
			}
		});
		manager.initialize();
		meManager = view(IMEManagerLocal.class, manager);
		HostNaming.bind("cms/MEManager/local", meManager);
	}

	@AfterClass
	public static void undeploy() throws Exception {
		emf.close();
		index.stop();
		HostNaming.clear();
		try (Connection con = dataSource.getConnection(); Statement st = con.createStatement()) {
			st.execute("DROP SCHEMA IF EXISTS " + SCHEMA + " CASCADE");
		}
	}

	@Test
	public void profileIsCheckedAgainstThePluginSavedAnnouncedAndDeletedUnlessARuleUsesIt() throws Exception {
		assertTrue(meManager.getAllPlugins().contains("UA"));
		assertEquals(new HashSet<>(Arrays.asList("BuyOption", "ForceConflictResolution")),
				meManager.getPluginProfileParameters("UA"));

		final List<String> changes = new ArrayList<>();
		meManager.addMetadataEnhancementProvidersChangeListener(() -> changes.add("changed"));
		meManager.saveSubscriptionProfile(profile("UA HD", "HD"));
		SubscriptionProfile saved = meManager.getSubscriptionProfile("UA HD");
		assertNotNull(saved.getId());
		assertEquals("UA", saved.getPluginName());
		assertEquals(2, saved.getSearchCriteria().size());
		assertEquals("HD", saved.getParams().iterator().next().getValue());
		// the saved profile is announced on the cluster topic to the rules' provider listeners
		waitFor(changes);

		try {
			SubscriptionProfile broken = profile("UA HD", " HD");
			broken.getEnhancedFields().add(enhanced("DisplayTitle", "text"));
			meManager.saveSubscriptionProfile(broken);
			fail("a second profile of one name was saved");
		} catch (SubsProfileValidationException e) {
			assertTrue(e.getValidationErrors().toString(), e.getValidationErrors().contains("A profile named UA HD already exists."));
			assertTrue(e.getValidationErrors().contains("BuyOption starts or ends with a blank."));
			assertTrue(e.getValidationErrors().contains("DisplayTitle is chosen more than once as an enhanced field."));
		}

		RULES.put(saved.getId(), Collections.singletonList(
				new RuleSetSubscriptionProfile(7, "HD enhancement", "me", Arrays.asList("DisplayTitle"))));
		try {
			meManager.deleteSubscriptionProfile(saved.getId());
			fail("a profile a rule uses was deleted");
		} catch (MetadataEnhancementException e) {
			assertEquals("The subscription profile " + saved.getId() + " is used by rules and cannot be deleted.", e.getMessage());
		}
		assertEquals(Collections.singleton("DisplayTitle"), meManager.getProfileFieldsUsed(saved.getId()));
		RULES.clear();
		meManager.deleteSubscriptionProfile(saved.getId());
		assertNull(meManager.getSubscriptionProfile("UA HD"));
	}

	@Test
	public void aTitleWithoutTheProvidersRequiredSearchValueIsRefused() throws Exception {
		meManager.saveSubscriptionProfile(profile("UA SD", "SD"));
		Long id = meManager.getSubscriptionProfile("UA SD").getId();
		try {
			meManager.searchEnhancement(Collections.singleton(id), new Title(), "wo-1");
			fail("a title without the required search field was searched");
		} catch (MetadataEnhancementException e) {
			assertEquals("The title has no value for the required search fields: [TitleAssetId]", e.getMessage());
		}
		assertFalse(meManager.requestExists("wo-1"));
	}

	@Test
	public void theProvidersMatchesAreCachedAndResolvedAndGiveTheSelectedValues() throws Exception {
		meManager.saveSubscriptionProfile(profile("UA HD search", "HD"));
		SubscriptionProfile profile = meManager.getSubscriptionProfile("UA HD search");

		// the UA provider finds the two HD titles of the incoming title's short title: a conflict
		assertTrue(meManager.searchEnhancement(Collections.singleton(profile.getId()), index.get(1), "wo-2"));
		assertTrue(meManager.requiresConflictResolution("wo-2"));
		List<CacheResult> conflicts = meManager.getConflictsToResolve(profile.getId(), "wo-2");
		Map<String, CacheResult> byTitleId = new HashMap<>();
		for (CacheResult r : conflicts) {
			byTitleId.put(r.getId(), r);
		}
		String heatHd = String.valueOf(index.get(2).getId());
		String directorsCut = String.valueOf(index.get(3).getId());
		assertEquals(new HashSet<>(Arrays.asList(heatHd, directorsCut)), byTitleId.keySet());
		assertEquals(Collections.singleton(profile), meManager.getProfilesInConflict("wo-2"));
		// the conflict screen offers both undecided matches as available
		for (UiCacheResult r : new MEManagerServiceImpl().getConflictsToResolve(profile.getId(), "wo-2")) {
			assertEquals("AVAILABLE", r.getStatus());
		}

		meManager.updateMeCacheResultStatus("wo-2", profile.getId(), byTitleId.get(directorsCut).getDbId(),
				CacheResultStatus.SELECTED.toString());
		assertFalse(meManager.requiresConflictResolution("wo-2"));
		Collection<FieldValue<?>> values = meManager.getFieldValues(profile.getId(), "DisplayTitle", "wo-2");
		assertEquals(1, values.size());
		assertEquals("Heat - Director's Cut", values.iterator().next().getValue());
		List<String> statuses = statuses(meManager.getMetadataEnhancements("UA HD search", "wo-2"));
		Collections.sort(statuses);
		assertEquals(Arrays.asList("AVAILABLE", "SELECTED"), statuses);

		meManager.deleteRequest("wo-2");
		assertFalse(meManager.requestExists("wo-2"));
	}

	@Test
	public void theProfileScreensServiceSavesAFormAndHandsBackTheErrors() throws Exception {
		MEManagerServiceImpl service = new MEManagerServiceImpl();
		UiSubscriptionProfile form = new UiSubscriptionProfile();
		form.setName("UA screen");
		form.setPluginName("UA");
		UiSearchFieldCriteria criteria = new UiSearchFieldCriteria();
		criteria.setField(uiField("TitleAssetId"));
		criteria.setValue("/Fields/Identifier/Id");
		form.setSearchCriteria(new HashSet<>(Collections.singleton(criteria)));
		UiEnhancedField enhanced = new UiEnhancedField();
		enhanced.setFieldDefinition(uiField("Duration"));
		form.setEnhancedFields(new HashSet<>(Collections.singleton(enhanced)));
		form.setParams(new HashSet<UiProfileParam>());

		UiSubscriptionProfile saved = service.saveSubscriptionProfile(form);
		assertNotNull(saved.getKey());
		// the field's path and data type come from the provider's mapping
		assertEquals("time", meManager.getSubscriptionProfile(saved.getKey()).getEnhancedFields().iterator().next()
				.getFieldDefinition().getDatatype());
		assertTrue(service.getPluginsList().contains("UA"));

		form.setName("UA screen 2");
		form.setEnhancedFields(new HashSet<UiEnhancedField>());
		try {
			service.saveSubscriptionProfile(form);
			fail("a profile without enhanced fields was saved");
		} catch (ValidationException e) {
			assertEquals(Arrays.asList("At least one enhanced field is needed."), e.getValidationMessages());
		}
	}

	private static UiFieldDefinition uiField(String name) {
		UiFieldDefinition f = new UiFieldDefinition();
		f.setName(name);
		return f;
	}

	private static List<String> statuses(List<CacheResult> results) {
		List<String> s = new ArrayList<>();
		for (CacheResult r : results) {
			s.add(r.getStatus());
		}
		return s;
	}

	private static SubscriptionProfile profile(String name, String buyOption) {
		SubscriptionProfile p = new SubscriptionProfile();
		p.setName(name);
		p.setPluginName("UA");
		SearchFieldCriteria criteria = new SearchFieldCriteria();
		criteria.setField(definition("TitleAssetId", "string"));
		criteria.setValue("/Fields/Identifier/Id");
		criteria.setAssetType("PACKAGE/TITLE");
		SearchFieldCriteria brief = new SearchFieldCriteria();
		brief.setField(definition("TitleBrief", "string"));
		brief.setValue("/Fields/Title/ShortTitle/Value");
		brief.setAssetType("PACKAGE/TITLE");
		p.setSearchCriteria(new HashSet<>(Arrays.asList(criteria, brief)));
		p.setEnhancedFields(new HashSet<>(Collections.singleton(enhanced("DisplayTitle", "string"))));
		SubscriptionProfileParam param = new SubscriptionProfileParam();
		param.setName("BuyOption");
		param.setValue(buyOption);
		p.setParams(new HashSet<>(Collections.singleton(param)));
		return p;
	}

	private static EnhancedField enhanced(String name, String datatype) {
		EnhancedField f = new EnhancedField();
		f.setFieldDefinition(definition(name, datatype));
		return f;
	}

	private static FieldDefinition definition(String name, String datatype) {
		FieldDefinition d = new FieldDefinition();
		d.setName(name);
		d.setDatatype(datatype);
		return d;
	}

	private static void waitFor(List<String> changes) throws InterruptedException {
		for (int i = 0; i < 100 && changes.isEmpty(); i++) {
			Thread.sleep(100);
		}
		assertFalse("no profile change was announced", changes.isEmpty());
	}

	private static void set(Object target, String name, Object value) throws Exception {
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(target, value);
	}

	/** The bean's business view as the host binds it: each call is a container call. */
	@SuppressWarnings("unchecked")
	private static <T> T view(Class<T> type, final Object bean) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> CallScope.invoke(bean, method, args));
	}
}
