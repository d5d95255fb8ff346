package com.sysavio.neptune.licensing;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.codehaus.jackson.map.ObjectMapper;

import com.sysavio.neptune.util.InjectionUtil;

/**
 * The Neptune licence property service (/cms/services/license/properties/&lt;name&gt;) over the licence
 * manager (cms/LicenseManager/local): the property's value as a JSON string, or JSON null when the licence
 * does not hold it (the licence manager refuses).
 */
public class LicensePropertyServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String name = request.getPathInfo() == null ? "" : request.getPathInfo().replaceAll("^/+|/+$", "");
        if (name.isEmpty()) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        String value;
        try {
            value = InjectionUtil.injectInstance("cms/LicenseManager/local", ILicenseManager.class).getProperty(name);
        } catch (InvalidLicenseException e) {
            value = null;
        }
        response.setContentType("application/json;charset=UTF-8");
        response.getWriter().write(new ObjectMapper().writeValueAsString(value));
    }
}
