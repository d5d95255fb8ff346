package com.ericsson.cms.devices.contractmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.ericsson.rules.contract.ILicensingRule;
import com.ericsson.service.ICMLicenseProxyService;
import com.sysavio.workflow.device.WorkflowPluginHost;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.jboss.HostNaming;

/**
 * The older form (037): the contract manager plug-in (product/workflow/plugins) is loaded as
 * the workflow server loads it (from behind its licence check); 01CO01 goes through the routing
 * service to FindLicensesForTitleDispatcher, which keeps of the licensing rule's candidate licences
 * those the licence manager reports active, and refuses a title id that is no number.
 */
public class ContractManagerPluginJobTest {

    @BeforeClass
    public static void load() throws Exception {
        WorkflowPluginHost.load("product/workflow/plugins/com.ericsson.cms.devices.contractmanager");
        ILicensingRule rule = mock(ILicensingRule.class);
        when(rule.identifyLicenses(42L)).thenReturn(Arrays.asList(41L, 43L));
        ICMLicenseProxyService licences = mock(ICMLicenseProxyService.class);
        when(licences.getActiveLicenses(Arrays.asList(41L, 43L))).thenReturn(Arrays.asList(41L));
        HostNaming.bind("cms/LicensingRuleImpl/local", rule);
        HostNaming.bind("cms/CMLicenseManager/local", licences);
    }

    private static WorkflowMessage find(String titleId) {
        WorkflowMessage m = new WorkflowMessage(new MessageUIDImpl("01CO01"));
        m.putValue("titleId", titleId);
        return m;
    }

    @Test
    public void onlyActiveCandidateLicencesAreAnswered() throws Exception {
        WorkflowMessage ack = WorkflowPluginHost.send(find("42"), "http://localhost:8080/contractmanager");
        assertEquals(WorkflowMessage.MessageType.ack, ack.getType());
        assertEquals(Arrays.asList(41L).toString(), String.valueOf(ack.getValue("licenseIdList")));
    }

    @Test
    public void aTitleIdThatIsNoNumberIsRefused() throws Exception {
        WorkflowMessage nack = WorkflowPluginHost.send(find("forty-two"), "http://localhost:8080/contractmanager");
        assertEquals(WorkflowMessage.MessageType.nack, nack.getType());
        assertTrue(String.valueOf(nack.getValue("error-message")).contains("NumberFormatException"));
    }
}
