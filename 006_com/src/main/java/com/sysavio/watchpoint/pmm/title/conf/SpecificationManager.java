/*
 * Keeps the registered metadata specifications by name, in registration order, and one internal
 * specification held apart from them, and finds a specification by name, alias or document root
 * element, checking the internal one first in each lookup. It also holds one UISpecification per
 * UISpecification.Type, made empty on first request, and hands each of them the same custom field
 * group map. Every method that reads or changes this state is synchronized on the manager.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * Holds the specifications TitleActivator builds from the metadata plug-ins.
 */
public class SpecificationManager implements ISpecificationManager
{
	/**
	 * Keyed by name, so adding a second specification with the same name replaces the first but
	 * keeps the first one's place in the iteration order.
	 */
	private final Map<String, Specification> specifications = new LinkedHashMap<String, Specification>();
	private final Map<UISpecification.Type, UISpecification> uiSpecifications =
			new EnumMap<UISpecification.Type, UISpecification>(UISpecification.Type.class);
	/**
	 * Not stored in the map, so getAllSpecifications leaves it out unless it was also added.
	 */
	private Specification internalSpecification;

	@Override
	public synchronized void addSpecification(Specification specification)
	{
		specifications.put(specification.getName(), specification);
	}

	@Override
	public synchronized Collection<Specification> getAllSpecifications()
	{
		// A copy, so callers may iterate it while other threads add specifications.
		return new ArrayList<Specification>(specifications.values());
	}

	@Override
	public synchronized Specification getSpecificationByName(String name)
	{
		// The internal specification wins over a registered one with the same name.
		if (internalSpecification != null && internalSpecification.getName().equals(name)) {
			return internalSpecification;
		}
		return specifications.get(name);
	}

	@Override
	public synchronized Specification getSpecificationByAlias(String alias)
	{
		if (internalSpecification != null && internalSpecification.getAlias().equals(alias)) {
			return internalSpecification;
		}
		for (Specification s : specifications.values()) {
			if (s.getAlias().equals(alias)) {
				return s;
			}
		}
		return null;
	}

	@Override
	public synchronized Specification getSpecificationForDocument(Document document)
	{
		if (isInternalSpecificationDocument(document)) {
			return internalSpecification;
		}
		// The first registered specification whose root element matches is returned, for example
		// when two formats share a root element name.
		for (Specification s : specifications.values()) {
			if (s.isSpecificationDocument(document)) {
				return s;
			}
		}
		return null;
	}

	@Override
	public synchronized Specification getInternalSpecification()
	{
		return internalSpecification;
	}

	@Override
	public synchronized void setInternalSpecification(Specification specification)
	{
		this.internalSpecification = specification;
	}

	@Override
	public synchronized boolean isInternalSpecificationDocument(Document document)
	{
		return internalSpecification != null && internalSpecification.isSpecificationDocument(document);
	}

	@Override
	public synchronized UISpecification getUISpecification(UISpecification.Type type)
	{
		// Made empty on first request, so this never returns null.
		UISpecification spec = uiSpecifications.get(type);
		if (spec == null) {
			spec = new UISpecification();
			uiSpecifications.put(type, spec);
		}
		return spec;
	}

	@Override
	public synchronized void setUISpecification(UISpecification.Type type, UISpecification specification)
	{
		uiSpecifications.put(type, specification);
	}

	@Override
	public synchronized void updateUISpecifications(Map<String, java.util.List<CustomFieldGroup>> customFieldGroups)
	{
		// Both types get the same map instance, not copies.
		for (UISpecification.Type type : UISpecification.Type.values()) {
			getUISpecification(type).setCustomFieldGroups(customFieldGroups);
		}
	}

	@Override
	public String getServiceName()
	{
		return "Specification Manager";
	}

	@Override
	public void start()
	{
	}

	@Override
	public void stop()
	{
	}
}
