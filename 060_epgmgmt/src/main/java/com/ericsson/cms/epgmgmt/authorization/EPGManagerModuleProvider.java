package com.ericsson.cms.epgmgmt.authorization;

import com.sysavio.neptune.authorization.entity.BasicModule;
import com.sysavio.neptune.authorization.entity.BasicPermission;
import com.sysavio.neptune.authorization.entity.IModule;
import com.sysavio.neptune.authorization.entity.IPermission;
import com.sysavio.neptune.authorization.service.IModuleProvider;
import com.sysavio.neptune.licensing.InvalidLicenseException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

/**
 * A <b>EPGManagerModuleProvider</b> implementation of the interface IModuleProvider
 */
public class EPGManagerModuleProvider implements IModuleProvider {

    private static final String MODULE_INFO_PATH = System.getProperty("com.sysavio.cms.product.dir", "/opt/sysavio/cms") + "/conf/epgmgmt/moduleinfo.json";

    /* (non-Javadoc)
     * @see com.sysavio.neptune.authorization.service.IModuleProvider#getModules()
     */
    @Override
    public Collection<IModule> getModules() {
        // The result is never null; it is empty whenever the module cannot be built.
        Collection<IModule> modules = new ArrayList<IModule>();
        try
        {
            // retrieve the module description from the module info file
            IModule module = buildEPGManagerModule();
            // The builder returns null on any read or parse failure, and such a module is left out
            // rather than failing the caller.
            if (module != null)
            	modules.add(module);
         }
        catch (InvalidLicenseException ile)
        {
            // EPG Manager licence validation failed meaning it cannot be used, the exception can be safely ignored
        }
        catch (Exception e)
        {
            throw new IllegalStateException("Error when loading EPG module info", e);
        }
        return modules;
    }

    /**
     * init EPG manager module
     *
     */
	private IModule buildEPGManagerModule() throws Exception {
		try 
		{
			// The file must be a JSON object with moduleName, moduleDisplayName and a permissions
			// array of objects holding name and displayName. A missing file, bad JSON or any
			// missing key ends in the catch below and gives null.
			JSONObject info = new JSONObject(FileUtils.readFileToString(new File(MODULE_INFO_PATH)));
			String moduleName=info.getString("moduleName");
			String displayName=info.getString("moduleDisplayName");
			
			BasicModule module = new BasicModule(moduleName, displayName);
			List<IPermission> permissions = module.getPermissions();
            JSONArray permissionArr = info.getJSONArray("permissions");
            for(int i=0;i < permissionArr.length();i++){
            	String permission=permissionArr.getJSONObject(i).getString("name");
            	String permissionDisplayName=permissionArr.getJSONObject(i).getString("displayName");
	            // Each permission carries the module name, so it is tied to the module built here.
	            permissions.add(new BasicPermission(permission, permissionDisplayName, moduleName));
            }
			return module;
		} catch(Exception e) {
			 return null;// let code continue execution, if the module info can't be read, just return null.
		} 

	}
}
