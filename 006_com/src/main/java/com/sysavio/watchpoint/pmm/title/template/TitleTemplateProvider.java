/*
 * Looks up the workflow template loader in the default service registry on each call and returns
 * its latest templates. The annotation filter and the category name list are built on that lookup,
 * so every call sees the loader's current set. start and stop do nothing, and the service name is
 * the interface's class name.
 */
package com.sysavio.watchpoint.pmm.title.template;

import com.sysavio.workflow.core.WorkflowTemplate;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.driver.service.ITemplateLoaderService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Title templates from the workflow server's template loader.
 */
public class TitleTemplateProvider implements ITitleTemplateProvider {

    public Collection<WorkflowTemplate> getTemplates() {
        ITemplateLoaderService loader = ServiceRegistry.getDefault().lookup(ITemplateLoaderService.class);
        // A missing loader throws instead of returning an empty collection, so callers can tell an
        // absent loader from having no templates.
        if (loader == null) {
            throw new IllegalStateException("The workflow template loader is not running");
        }
        return loader.getLatestTemplates();
    }

    public List<WorkflowTemplate> getTemplatesWithAnnotation(String name, String value) {
        // Builds the annotation text to look for: name Category and value News give
        // @Category("News"), and a template is kept when its annotations contain that text.
        String annotation = "@" + name + "(\"" + value + "\")";
        List<WorkflowTemplate> found = new ArrayList<WorkflowTemplate>();
        for (WorkflowTemplate t : getTemplates()) {
            if (t.getAnnotations().contains(annotation)) {
                found.add(t);
            }
        }
        return found;
    }

    public List<String> getTemplateNamesByCategory(String category) {
        List<String> names = new ArrayList<String>();
        for (WorkflowTemplate t : getTemplatesWithAnnotation("Category", category)) {
            names.add(t.getName());
        }
        return names;
    }

    public String getServiceName() {
        return ITitleTemplateProvider.class.getName();
    }

    public void start() {
    }

    public void stop() {
    }
}
