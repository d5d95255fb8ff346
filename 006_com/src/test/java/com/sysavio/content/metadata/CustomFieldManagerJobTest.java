/*
 * Starts the test database with a mocked cluster, then registers mocks for the UI specifications,
 * the TITLE_TOPIC topic and the search service. It also binds rule-manager and scheduler mocks in
 * the naming bindings for the delete callbacks to look up. The test saves one group and checks,
 * through the mocks, that the UI specifications were updated and a title message published. It
 * then checks field-name validity inside a rolled-back transaction. Last it saves an empty group
 * list twice: while the search mock reports a title using the field the save fails and the group
 * stays, and once it reports none the group is deleted.
 */
package com.sysavio.content.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Matchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.ericsson.cms.scheduler.IScheduler;
import com.ericsson.cms.scheduler.IWOScheduler;
import com.ericsson.cms.search.IElasticSearchService;
import com.sysavio.cms.rules.service.category.IRuleManager;
import com.sysavio.metadatamanager.customfield.model.CustomField;
import com.sysavio.metadatamanager.customfield.model.CustomFieldGroup;
import com.sysavio.watchpoint.pmm.title.PmmTestDb;
import com.sysavio.watchpoint.pmm.title.PmmTestNaming;
import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.internal.DistributedTopic;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.transaction.UserTransaction;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mockito.ArgumentCaptor;

/**
 * Custom field groups through CustomFieldManager: saved and read back, the UI specifications and the
 * title topic told (cluster mocked: no Hazelcast); a field name taken at the asset path is not valid; a group left out is
 * deleted once the registered delete callbacks (title search, rules, scheduler) find its field unused, and kept while a title
 * uses it.
 */
public class CustomFieldManagerJobTest {

    /**
     * These mocks are static and shared by setUp and the test; verify without a count expects
     * exactly one call, so only the first saveGroups may reach them before they are checked.
     */
    private static final ISpecificationManager SPECIFICATIONS = mock(ISpecificationManager.class);
    @SuppressWarnings("rawtypes")
    private static final DistributedTopic TOPIC = mock(DistributedTopic.class);
    private static final IElasticSearchService SEARCH = mock(IElasticSearchService.class);

    @BeforeClass
    public static void setUp() throws Exception {
        System.setProperty("pmm.test.schema", "title5d_test");
        PmmTestDb.start();
        // The cluster is mocked right after the database starts, so code that asks for the cluster
        // finds a member and starts no Hazelcast.
        PmmTestDb.mockCluster();
        ServiceRegistry.getDefault().register(ISpecificationManager.class.getName(), SPECIFICATIONS);
        ServiceRegistry.getDefault().register("TITLE_TOPIC", TOPIC);
        bindDeleteChecks();
    }

    /** The services the registered custom-field delete callbacks ask (title search, rules, scheduler): nothing in use. */
    public static void bindDeleteChecks() {
        // SEARCH is the one mock the test later stubs; until then advancedSearchIds returns
        // Mockito's default, so no title is reported as using a field.
        ServiceRegistry.getDefault().register(IElasticSearchService.class.getName(), SEARCH);
        // The rule and scheduler mocks are never stubbed and answer with Mockito defaults. Their
        // binding keys, including the double slash in two of them, are used exactly as written.
        PmmTestNaming.BINDINGS.put("java:global/cms/RuleManagerImpl/local", mock(IRuleManager.class));
        PmmTestNaming.BINDINGS.put("java:global//cms/Scheduler/local", mock(IScheduler.class));
        PmmTestNaming.BINDINGS.put("java:global//cms/WOScheduler/local", mock(IWOScheduler.class));
    }

    @AfterClass
    public static void tearDown() {
        // Only the registry entries are removed; the naming bindings put in bindDeleteChecks
        // remain.
        ServiceRegistry.getDefault().unregister(ISpecificationManager.class.getName());
        ServiceRegistry.getDefault().unregister("TITLE_TOPIC");
        ServiceRegistry.getDefault().unregister(IElasticSearchService.class.getName());
        PmmTestDb.stop();
    }

    @Test
    public void groupIsSavedReadBackAndATakenNameRefused() throws Exception {
        CustomFieldManager manager = new CustomFieldManager();
        CustomFieldGroup group = new CustomFieldGroup();
        // Saved groups are committed and stay in the schema, so nanoTime keeps the uuid and the
        // field name new on each run.
        group.setUuid("G" + System.nanoTime());
        group.setDisplayName("Extra " + group.getUuid());
        group.setAssetPath("PACKAGE");
        CustomField field = new CustomField();
        field.setName("mood" + System.nanoTime());
        field.setDisplayName("Mood");
        field.setDataType("String");
        // The assertion on the captured UI specification below expects this one field to come out
        // as multi-line.
        field.setFieldType(4);
        group.getCustomFieldList().add(field);

        manager.saveGroups(Collections.singletonList(group));

        // Finds the saved group by equals; get() throws if saveGroups stored nothing equal to it.
        CustomFieldGroup stored = manager.getAllGroups().stream().filter(group::equals).findFirst().get();
        assertEquals(field.getName(), stored.getCustomFieldList().get(0).getName());
        @SuppressWarnings({"unchecked", "rawtypes"})
        ArgumentCaptor<Map<String, List<com.sysavio.watchpoint.pmm.title.conf.CustomFieldGroup>>> ui =
            (ArgumentCaptor) ArgumentCaptor.forClass(Map.class);
        verify(SPECIFICATIONS).updateUISpecifications(ui.capture());
        // The specification map is keyed by asset path, and this group was saved under "PACKAGE".
        assertTrue(ui.getValue().get("PACKAGE").stream().anyMatch(g -> g.fields.size() == 1 && g.fields.get(0).multiLine));
        verify(TOPIC).publish(any(com.sysavio.watchpoint.pmm.title.DistributedTitleMessage.class));

        UserTransaction tx = (UserTransaction) PmmTestNaming.BINDINGS.get("UserTransaction");
        tx.begin();
        try {
            // The saved field name is refused at its own asset path. The existing group's display
            // name is refused even under SERIES, while the same field name is accepted under
            // SERIES in a differently named group.
            assertFalse(manager.isValidField(field.getName(), "Other", "PACKAGE", "Other group"));
            assertFalse(manager.isValidField("other", "Mood", "SERIES", group.getDisplayName()));
            assertTrue(manager.isValidField(field.getName(), "Mood", "SERIES", "Other group"));
        } finally {
            tx.rollback();
        }

        // Any non-empty id list counts as a title using the field, so leaving the group out of the
        // save must fail.
        when(SEARCH.advancedSearchIds(any(), any())).thenReturn(Arrays.asList(7L));
        try {
            manager.saveGroups(Collections.<CustomFieldGroup>emptyList());
            fail("a field a title uses was deleted");
        } catch (Exception refused) {
            assertTrue(manager.getAllGroups().contains(group));
        }
        when(SEARCH.advancedSearchIds(any(), any())).thenReturn(Collections.<Long>emptyList());
        // With no title using the field, leaving the group out of the list deletes it.
        manager.saveGroups(Collections.<CustomFieldGroup>emptyList());
        List<CustomFieldGroup> left = manager.getAllGroups();
        assertFalse(left.contains(group));
    }
}
