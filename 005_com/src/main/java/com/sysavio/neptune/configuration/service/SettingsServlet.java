/*
 * Exposes the configuration service over HTTP: the path after the servlet is split into segments,
 * a GET with one segment returns a group as JSON, and a PUT with two segments stores the request
 * body as one setting.
 */
package com.sysavio.neptune.configuration.service;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.validation.SettingValidationException;

/**
 * The Neptune settings service (/cms/services/settings) over the configuration service
 * (cms/ConfigurationService/local): GET settings/&lt;group&gt; answers the group's values as JSON (404 for
 * an unknown group), PUT settings/&lt;group&gt;/&lt;name&gt; sets one value to the request's text (400 with
 * the messages when it is not valid).
 */
public class SettingsServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    private IConfigurationService configuration() {
        // The service is looked up again on each request; nothing is held in a field.
        return InjectionUtil.injectInstance("cms/ConfigurationService/local", IConfigurationService.class);
    }

    private static String[] path(HttpServletRequest request) {
        String info = request.getPathInfo();
        // Trims leading and trailing slashes before splitting, e.g. "/mail/host/" gives ["mail",
        // "host"]; a null path gives no segments, and "/" gives one empty segment.
        return info == null ? new String[0] : info.replaceAll("^/+|/+$", "").split("/");
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String[] path = path(request);
        // Rejects both the single empty segment left by "/" and any path with more than one
        // segment.
        if (path.length != 1 || path[0].isEmpty()) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        String json;
        try {
            json = configuration().getPropertiesAsJSON(path[0]);
        } catch (RuntimeException e) {
            // Any runtime failure while building the JSON is answered as not found, along with its
            // message.
            response.sendError(HttpServletResponse.SC_NOT_FOUND, e.getMessage());
            return;
        }
        response.setContentType("application/json;charset=UTF-8");
        response.getWriter().write(json);
    }

    @Override
    protected void doPut(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String[] path = path(request);
        // Inner empty segments count, so "/mail//host" has three segments and is refused.
        if (path.length != 2) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        // The whole body, decoded as UTF-8 and not trimmed, becomes the new value.
        String value = IOUtils.toString(request.getInputStream(), StandardCharsets.UTF_8);
        try {
            configuration().saveSingleSetting(path[0], path[1], value);
        } catch (SettingValidationException e) {
            // Validation failures, including an unknown group, become 400 with the exception's
            // message.
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
            return;
        } catch (IllegalArgumentException e) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND, e.getMessage());
            return;
        }
        // A successful save answers with no body.
        response.setStatus(HttpServletResponse.SC_NO_CONTENT);
    }
}
