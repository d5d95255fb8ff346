/*
 * Supplies one authorization module named "Tools" that carries a single "View" permission.
 * Messages supplies the display texts. getModules builds the module fresh on each call and returns
 * it in a one-element collection.
 */
package com.ericsson.cms.tools.ui.server;

import com.sysavio.neptune.authorization.entity.BasicModule;
import com.sysavio.neptune.authorization.entity.BasicPermission;
import com.sysavio.neptune.authorization.entity.IModule;
import com.sysavio.neptune.authorization.entity.IPermission;
import com.sysavio.neptune.authorization.service.IModuleProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ToolsModuleProvider implements IModuleProvider {

    public Collection<IModule> getModules() {
        Collection<IModule> mList = new ArrayList<IModule>();
        mList.add(buildAssetModule());
        return mList;
    }
 
    private IModule buildAssetModule() {
        String mName = "Tools";
        String mDisplay = Messages.getString("Tools.DisplayName");
        BasicModule m = new BasicModule(mName, mDisplay);
        List<IPermission> pList = m.getPermissions();
        mDisplay = Messages.getString("Tools.Permissions.View");
        // The permission names its module by mName, so it stays tied to "Tools"; mDisplay is
        // reused here for the permission's label.
        pList.add(new BasicPermission("View", mDisplay, mName));
        return m;
    }

}
