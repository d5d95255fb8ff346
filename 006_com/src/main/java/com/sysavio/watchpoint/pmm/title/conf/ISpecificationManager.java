package com.sysavio.watchpoint.pmm.title.conf;

import com.sysavio.workflow.core.service.Service;

import java.util.Collection;

import org.w3c.dom.Document;

/**
 * The metadata formats (specifications) the content server knows, the internal one among them,
 * and the UI specifications of the title screens.
 */
public interface ISpecificationManager extends Service
{
	void addSpecification(Specification specification);

	Collection<Specification> getAllSpecifications();

	Specification getSpecificationByName(String name);

	Specification getSpecificationByAlias(String alias);

	/** The specification whose documents look like this one, or null. */
	Specification getSpecificationForDocument(Document document);

	Specification getInternalSpecification();

	void setInternalSpecification(Specification specification);

	boolean isInternalSpecificationDocument(Document document);

	UISpecification getUISpecification(UISpecification.Type type);

	void setUISpecification(UISpecification.Type type, UISpecification specification);

	/** The custom field groups (by asset path) the title screens show, in every UI specification. */
	void updateUISpecifications(java.util.Map<String, java.util.List<CustomFieldGroup>> customFieldGroups);
}
