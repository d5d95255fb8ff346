package com.ericsson.neptune.security.filter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Base of the Neptune SSO servlet filters. On init it reads the SSO provider URLs
 * (neptune_sso_oauth2_provider_login_url, _validate_url, _logout_url, neptune_sso_webservice_url) from the
 * properties file named by the init parameter "neptune_sso_provider_urls_file" (else the system property of
 * the same name, else conf/neptune/sso.properties of the installation folder com.sysavio.cms.product.dir, else
 * /opt/sysavio/cms/conf/neptune/sso.properties), learns from the init parameter
 * "is_neptune" whether it guards the Neptune portal itself, then lets the subclass load its own
 * configuration. Each HTTP request goes to {@link #applyFilter}; an {@link AuthenticationException} from it is
 * answered with 401.
 */
public abstract class BaseSecurityFilter implements Filter {

	public static final String PROVIDER_URLS_FILE = "neptune_sso_provider_urls_file";
	public static final String IS_NEPTUNE = "is_neptune";
	private static final String DEFAULT_PROVIDER_URLS_FILE = "/opt/sysavio/cms/conf/neptune/sso.properties";
	// the installation folder (as the start sets it); the file is conf/neptune/sso.properties in it
	private static final String PRODUCT_DIR = "com.sysavio.cms.product.dir";
	private static final String PRODUCT_PROVIDER_URLS_FILE = "conf/neptune/sso.properties";
	private static final String LOGOUT_PATH = "/logout";
	private static final String LOGOUT_PARAM = "logoutsrc";

	protected Logger logger = Logger.getLogger(getClass());

	protected Properties providerUrls = new Properties();

	protected boolean isNeptune;

	@Override
	public void init(FilterConfig config) throws ServletException {
		isNeptune = Boolean.parseBoolean(config.getInitParameter(IS_NEPTUNE));
		String file = config.getInitParameter(PROVIDER_URLS_FILE);
		if (file == null || file.trim().isEmpty()) {
			String productDir = System.getProperty(PRODUCT_DIR);
			file = System.getProperty(PROVIDER_URLS_FILE, productDir == null ? DEFAULT_PROVIDER_URLS_FILE
					: new File(productDir, PRODUCT_PROVIDER_URLS_FILE).getPath());
		}
		providerUrls = loadProviderUrls(file);
		loadConfiguration(config);
	}

	private Properties loadProviderUrls(String file) {
		Properties props = new Properties();
		File f = new File(file);
		if (!f.isFile()) {
			logger.warn("SSO provider URL file " + file + " not found, using the defaults");
			return props;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(f);
			props.load(in);
		} catch (IOException e) {
			logger.error("Cannot read SSO provider URL file " + file, e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
		return props;
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		if (!(request instanceof HttpServletRequest) || !(response instanceof HttpServletResponse)) {
			chain.doFilter(request, response);
			return;
		}
		HttpServletResponse httpResponse = (HttpServletResponse) response;
		try {
			applyFilter((HttpServletRequest) request, httpResponse, chain);
		} catch (AuthenticationException e) {
			logger.debug("Request refused: " + e.getMessage());
			httpResponse.sendError(HttpServletResponse.SC_UNAUTHORIZED, e.getMessage());
		}
	}

	/**
	 * @return true when the request asks to log out: its path ends with /logout or it carries the
	 *         logoutsrc parameter
	 */
	protected boolean isLogoutRequested(HttpServletRequest request, HttpServletResponse response) {
		String uri = request.getRequestURI();
		return (uri != null && uri.endsWith(LOGOUT_PATH)) || request.getParameter(LOGOUT_PARAM) != null;
	}

	@Override
	public void destroy() {
		logger.debug("Destroying filter " + getClass().getName());
	}

	public abstract void loadConfiguration(FilterConfig config) throws ServletException;

	public abstract void applyFilter(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
			throws IOException, ServletException;
}
