/*
 * Drives the download servlet directly through its service method with Spring mock requests, with
 * no container. A POST stores text and returns a key as the whole response body. A GET with that
 * key returns the text as a download named after the posted file name.
 */
package com.ericsson.cms.epgmgmt.web.servlet.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

/**
 * File download: text posted by a screen is kept under a key and downloaded with it.
 */
public class ClientTxtDataToFileServletTest {

    private ClientTxtDataToFileServlet servlet;

    @Before
    public void init() throws Exception {
        servlet = new ClientTxtDataToFileServlet();
        // A container would call init before service, so the test does the same. The mock config
        // supplies only the servlet name.
        servlet.init(new MockServletConfig("txtDataToFile"));
    }

    @Test
    public void postedTextIsDownloadedByItsKey() throws Exception {
        MockHttpServletRequest post = new MockHttpServletRequest("POST", "/cms_epgmgmt_ui/txtDataToFile");
        post.setParameter("fileName", "activity.csv");
        post.setParameter("content", "severity,component\nMajor,Ingest\n");
        MockHttpServletResponse key = new MockHttpServletResponse();
        servlet.service(post, key);

        MockHttpServletRequest get = new MockHttpServletRequest("GET", "/cms_epgmgmt_ui/txtDataToFile");
        // The whole POST response body is used as the key, so any other output written on POST
        // would break this lookup.
        get.setParameter("cacheKey", key.getContentAsString());
        MockHttpServletResponse file = new MockHttpServletResponse();
        servlet.service(get, file);

        assertEquals("severity,component\nMajor,Ingest\n", file.getContentAsString());
        assertTrue(file.getHeader("Content-Disposition").contains("activity.csv"));
    }

    @Test
    public void unknownKeyIsABadRequest() throws Exception {
        MockHttpServletRequest get = new MockHttpServletRequest("GET", "/cms_epgmgmt_ui/txtDataToFile");
        // A fresh servlet is built before each test, so this instance has stored nothing and no
        // key can match; the servlet answers 400.
        get.setParameter("cacheKey", "1-1");
        MockHttpServletResponse response = new MockHttpServletResponse();
        servlet.service(get, response);
        assertEquals(400, response.getStatus());
    }
}
