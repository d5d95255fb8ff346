/*
 * Calls EPGComponentService.getComponents directly with a mock request and checks the status, the
 * component's name, its first module's name and its permission count. It then marshals the entity
 * with JAXB to look for two screen anchors in the XML text.
 */
package com.ericsson.cms.epgmgmt.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;

import javax.ws.rs.core.Response;
import javax.xml.bind.JAXBContext;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.ericsson.neptune.distributed.component.jaxb.ComponentType;
import com.ericsson.neptune.distributed.component.jaxb.ModuleType;

/**
 * The portal component descriptor served at /components/epg/component.
 */
public class EPGComponentServiceTest {

    @Test
    public void descriptorNamesModulePermissionsAndScreens() throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/epgmanager/components/epg/component");
        // The request carries a context path, as a request arriving under a deployed web
        // application would.
        request.setContextPath("/cms");
        Response response = new EPGComponentService().getComponents(request, null);
        assertEquals(200, response.getStatus());

        ComponentType component = (ComponentType) response.getEntity();
        assertEquals("epg", component.getName());
        ModuleType module = component.getModules().getModule().get(0);
        assertEquals("EPGManager", module.getName());
        // Ten permissions are listed for the module.
        assertEquals(10, module.getPermissions().getPermission().size());

        StringWriter xml = new StringWriter();
        // The anchors are checked in the marshalled XML text, not by walking the object tree.
        JAXBContext.newInstance(ComponentType.class).createMarshaller().marshal(component, xml);
        assertTrue(xml.toString().contains("EPGApplication.jsp#pg.programGuide"));
        assertTrue(xml.toString().contains("EPGApplication.jsp#pluginManagement"));
    }
}
