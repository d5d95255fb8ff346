package com.sysavio.watchpoint.pmm.title.template;

import com.sysavio.workflow.core.WorkflowTemplate;
import com.sysavio.workflow.core.service.Service;

import java.util.Collection;
import java.util.List;

/**
 * The workflow templates that work orders of titles can run.
 */
public interface ITitleTemplateProvider extends Service {

    /** The latest version of each deployed template. */
    Collection<WorkflowTemplate> getTemplates();

    /** The templates annotated &#64;name("value"), e.g. &#64;Category("LocalContentProcessing"). */
    List<WorkflowTemplate> getTemplatesWithAnnotation(String name, String value);

    /** The names of the templates of the category (&#64;Category("category")). */
    List<String> getTemplateNamesByCategory(String category);
}
