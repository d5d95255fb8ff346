package com.ericsson.cms.action;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;

import org.jbpm.context.exe.ContextInstance;
import org.jbpm.graph.def.ProcessDefinition;
import org.jbpm.graph.exe.ProcessInstance;
import org.junit.Test;

/**
 * The packaging mapping parameters of a title's encoded titles, from the packaging profile
 * of the installation's prepack profiles (product/workflow/preferences/profiles/packaging.xml,
 * validated against the profile loader's schemas), computed by the workflow step as a node-enter
 * action of a jPDL process instance.
 */
public class PackagingMappingJobTest {

    @Test
    public void mappingParametersOfEachEncodedTitleComeFromTheProfile() {
        System.setProperty("com.sysavio.cms.product.dir", new File("product").getAbsolutePath());
        ProcessInstance process = new ProcessInstance(ProcessDefinition.parseXmlString("<process-definition name='packaging'>"
                + "<start-state name='start'><transition to='mapping'/></start-state>"
                + "<node name='mapping'><event type='node-enter'>"
                + "<action class='com.ericsson.cms.action.GetMappingParametersActionHandler'>"
                + "<mfEncodedTitlesKey>encodedTitles</mfEncodedTitlesKey><packagingProfileNameKey>profile</packagingProfileNameKey>"
                + "<parametersKey>parameters</parametersKey><packagingContentIdKey>contentId</packagingContentIdKey></action>"
                + "</event><transition to='end'/></node>"
                + "<end-state name='end'/></process-definition>"));
        ContextInstance vars = process.getContextInstance();
        vars.setVariable("profile", "MBR-Packaging");
        vars.setVariable("encodedTitles", "{\"id\":\"T1\",\"clientType\":\"Phone\",\"qualityLevel\":\"SD\"};"
                + "{\"id\":\"T2\",\"clientType\":\"TV\",\"qualityLevel\":\"HD\"};{\"id\":\"T3\",\"clientType\":\"Web\"}");

        process.signal();

        assertEquals("T1_pkg", vars.getVariable("contentId"));
        assertEquals(Arrays.asList("phone_sd_video:T1_v", "phone_sd_audio:T1_a", "tv_hd_video:T2_v"), vars.getVariable("parameters"));
    }
}
