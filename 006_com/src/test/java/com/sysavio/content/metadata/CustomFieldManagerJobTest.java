package com.sysavio.content.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Matchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import com.sysavio.metadatamanager.customfield.model.CustomField;
import com.sysavio.metadatamanager.customfield.model.CustomFieldGroup;
import com.sysavio.watchpoint.pmm.title.PmmTestDb;
import com.sysavio.watchpoint.pmm.title.PmmTestNaming;
import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.internal.DistributedTopic;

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
 * title topic told (cluster mocked: no Hazelcast); a field name taken at the asset path is not valid; a group left out is deleted.
 */
public class CustomFieldManagerJobTest {

    private static final ISpecificationManager SPECIFICATIONS = mock(ISpecificationManager.class);
    @SuppressWarnings("rawtypes")
    private static final DistributedTopic TOPIC = mock(DistributedTopic.class);

    @BeforeClass
    public static void setUp() throws Exception {
        System.setProperty("pmm.test.schema", "title5d_test");
        PmmTestDb.start();
        PmmTestDb.mockCluster();
        ServiceRegistry.getDefault().register(ISpecificationManager.class.getName(), SPECIFICATIONS);
        ServiceRegistry.getDefault().register("TITLE_TOPIC", TOPIC);
    }

    @AfterClass
    public static void tearDown() {
        ServiceRegistry.getDefault().unregister(ISpecificationManager.class.getName());
        ServiceRegistry.getDefault().unregister("TITLE_TOPIC");
        PmmTestDb.stop();
    }

    @Test
    public void groupIsSavedReadBackAndATakenNameRefused() throws Exception {
        CustomFieldManager manager = new CustomFieldManager();
        CustomFieldGroup group = new CustomFieldGroup();
        group.setUuid("G" + System.nanoTime());
        group.setDisplayName("Extra " + group.getUuid());
        group.setAssetPath("PACKAGE");
        CustomField field = new CustomField();
        field.setName("mood" + System.nanoTime());
        field.setDisplayName("Mood");
        field.setDataType("String");
        field.setFieldType(4);
        group.getCustomFieldList().add(field);

        manager.saveGroups(Collections.singletonList(group));

        CustomFieldGroup stored = manager.getAllGroups().stream().filter(group::equals).findFirst().get();
        assertEquals(field.getName(), stored.getCustomFieldList().get(0).getName());
        @SuppressWarnings({"unchecked", "rawtypes"})
        ArgumentCaptor<Map<String, List<com.sysavio.watchpoint.pmm.title.conf.CustomFieldGroup>>> ui =
            (ArgumentCaptor) ArgumentCaptor.forClass(Map.class);
        verify(SPECIFICATIONS).updateUISpecifications(ui.capture());
        assertTrue(ui.getValue().get("PACKAGE").stream().anyMatch(g -> g.fields.size() == 1 && g.fields.get(0).multiLine));
        verify(TOPIC).publish(any(com.sysavio.watchpoint.pmm.title.DistributedTitleMessage.class));

        UserTransaction tx = (UserTransaction) PmmTestNaming.BINDINGS.get("UserTransaction");
        tx.begin();
        try {
            assertFalse(manager.isValidField(field.getName(), "Other", "PACKAGE", "Other group"));
            assertFalse(manager.isValidField("other", "Mood", "SERIES", group.getDisplayName()));
            assertTrue(manager.isValidField(field.getName(), "Mood", "SERIES", "Other group"));
        } finally {
            tx.rollback();
        }

        manager.saveGroups(Collections.<CustomFieldGroup>emptyList());
        List<CustomFieldGroup> left = manager.getAllGroups();
        assertFalse(left.contains(group));
    }
}
