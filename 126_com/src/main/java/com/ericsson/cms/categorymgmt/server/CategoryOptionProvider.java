/*
 * Supplies selectable options built from the category manager's path list, one option per path,
 * passing the same string as both constructor arguments of VariableOption. If the manager throws
 * CategoryManagerException, only its message is logged and an empty list is returned, so callers
 * get no options rather than an error.
 */
package com.ericsson.cms.categorymgmt.server;

import com.ericsson.cms.categorymgmt.exception.CategoryManagerException;
import com.ericsson.cms.categorymgmt.service.ICategoryManagerLocal;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.title.conf.IVariableOptionProvider;
import com.sysavio.watchpoint.pmm.title.conf.VariableOption;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class CategoryOptionProvider implements IVariableOptionProvider {

    private static final Logger logger = Logger.getLogger(CategoryOptionProvider.class);

    private ICategoryManagerLocal categoryManager = InjectionUtil.injectInstance("cms/CategoryManager/local",
            ICategoryManagerLocal.class);

    @Override
    public List<VariableOption> getOptions() {
        List<VariableOption> results = new ArrayList<VariableOption>();
        try {
            List<String> list = categoryManager.getCategoryPathList();
            for (String item : list) {
                VariableOption pair = new VariableOption(item, item);
                results.add(pair);
            }
        } catch (CategoryManagerException cme) {
            logger.error(cme.getMessage());
        }
        return results;
    }
}
