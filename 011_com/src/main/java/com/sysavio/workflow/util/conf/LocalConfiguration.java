/*
 * A configuration service that works without a settings store. It resolves files under a conf
 * directory below an install directory read from a system property, and reports fixed product
 * information. start and stop do nothing, and every settings method throws.
 */
package com.sysavio.workflow.util.conf;

import com.sysavio.neptune.configuration.entity.IProductInfo;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.validation.SettingValidationException;
import com.sysavio.workflow.core.licensing.LicenseManager;
import com.sysavio.workflow.core.service.Service;

import java.io.File;
import java.util.Map;

public class LocalConfiguration implements IConfigurationService, Service {

	/**
	 * The key of the system property that holds the install directory.
	 */
	private static final String PRODUCT_DIR = "com.sysavio.cms.product.dir";	
	
	@Override
	public File getFile(String filename) {
		// Example: install directory /opt/cms and file x.xml give /opt/cms/conf/x.xml; when the
		// property is unset, the joined text begins with null.
		String path = getInstallDirectory() + File.separator + "conf" + File.separator + filename;
		return new File(path);
	}

	@Override
	public File getFile(String folder, String filename) {
		// Same layout with a subfolder: folder workflow and file auth.xml give
		// /opt/cms/conf/workflow/auth.xml.
		String path = getInstallDirectory() + File.separator + "conf" + File.separator + folder + File.separator + filename;
		return new File(path);
	}

	@Override
	public String getInstallDirectory() {
		// Returns null when the property is not set.
		String dir = System.getProperty(PRODUCT_DIR);
		return dir;
	}

	@Override
	public String getServiceName() {
		// This matches the name the conf Activator uses to register and look up the service.
		return "Configuration Admin";
	}

	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}

	@Override
	public IProductInfo getProductInfo() {
		// A new object is built on each call; every value is fixed except the licence check, which
		// asks LicenseManager each time.
		return new IProductInfo() {
			public String getProductVersion() {
				return "2.10";
			}
			
			public String getProductTitle() {
				// The title carries HTML markup, so it is only shown as intended where it is
				// rendered as HTML.
				return "WatchPoint<span>&reg</span> Workflow";
			}
			
			public String getProductSubtitle() {
				return "Extensible Workflow Management Platform";
			}

			public String getServerTimeDisplayPattern() {
				// A SimpleDateFormat-style pattern that ends with the time zone.
				return "yyyy-MM-dd HH:mm:ss z";
			}

			public Boolean isLicenseValid() {
				// The workflow product licence: false when it cannot be read or has expired.
				return LicenseManager.getInstance().isExpirationDateValid();
			}};
	}


	/*
	 * A local configuration has no settings store: settings are kept by the Neptune configuration
	 * service only.
	 */

	@Override
	public Map<String, String> getProperties(String group) {
		throw noSettings();
	}

	@Override
	public String getAllSettingDefinitionsAsJSON() {
		throw noSettings();
	}

	@Override
	public void saveSettings(String group, Map<String, String> keyValues) throws SettingValidationException {
		throw noSettings();
	}

	@Override
	public String getPropertiesAsJSON(String group) {
		throw noSettings();
	}

	@Override
	public void importAllSettings(Map<String, Map<String, String>> importSettings, boolean overWrite)
			throws SettingValidationException {
		throw noSettings();
	}

	@Override
	public void saveSettings(String group, Map<String, String> keyValues, boolean overwrite)
			throws SettingValidationException {
		throw noSettings();
	}

	@Override
	public void saveSingleSetting(String groupName, String variablePath, String value)
			throws SettingValidationException {
		throw noSettings();
	}

	/**
	 * Returns the exception rather than throwing it, so each caller writes throw noSettings() and
	 * the compiler sees that the method ends there.
	 */
	private static UnsupportedOperationException noSettings() {
		return new UnsupportedOperationException("Settings are kept by the Neptune configuration service; "
				+ "the local configuration has none");
	}
}
