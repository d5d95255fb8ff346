/*
 * Fetches each registered component's registration over HTTP, caches it in memory by component
 * name and records the outcome on the component's database row. synchronize refreshes every
 * component through updateRegistration. updateRegistration calls read, which builds the URL,
 * passes on the caller's token and unmarshals the XML. getComponentRegistrationData fetches only
 * what the cache lacks, and deleteComponentRegistrationData drops both the cache entry and the
 * row. The cache is static, so it outlives bean instances and they all share it, while status
 * changes are made on managed Component entities and not saved explicitly.
 */
package com.ericsson.neptune.componentmgr.service;

import com.ericsson.neptune.distributed.component.jaxb.ComponentType;
import com.ericsson.neptune.security.NeptunePrincipal;
import com.sysavio.neptune.realm.persist.Component;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.xml.bind.JAXBContext;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;
import org.jboss.security.SecurityContextAssociation;

/**
 * Keeps the registration data of the registered components (cms/ComponentSynchronizer/local). Each
 * component (CMS_COMPONENT: name, base URL) serves its registration, the XML of a {@link ComponentType},
 * at &lt;base URL&gt;/components/&lt;name&gt;/component; updating a registration reads it again and marks
 * the component active (or inactive when it cannot be read).
 */
@Stateless(name = "ComponentSynchronizer")
@Local(IComponentSynchronizer.class)
public class ComponentSynchronizer implements IComponentSynchronizer
{
	private static final Logger logger = Logger.getLogger(ComponentSynchronizer.class);
	/**
	 * Used as both connect and read timeout, in milliseconds.
	 */
	private static final int TIMEOUT = 15000;

	/** The registration data read last, by component name; shared by all bean instances. */
	private static final Map<String, ComponentType> REGISTRATIONS = new ConcurrentHashMap<String, ComponentType>();

	@PersistenceContext(unitName = "NeptuneRealm")
	private EntityManager em;

	@Override
	public void synchronize()
	{
		for (Component component : em.createNamedQuery("Component.FindAll", Component.class).getResultList())
		{
			// Each component is updated on its own; because updateRegistration catches every
			// exception, one failure only marks that component inactive and the loop goes on.
			updateRegistration(component.getName());
		}
	}

	@Override
	public boolean updateRegistration(String hostName)
	{
		List<Component> found = em.createNamedQuery("Component.FindByName", Component.class)
				.setParameter("name", hostName).getResultList();
		// An unknown name changes nothing, not even a cached entry, and returns false.
		if (found.isEmpty())
		{
			logger.warn("No component registered with the name " + hostName);
			return false;
		}
		// If the name query returns more than one row, only the first is used.
		Component component = found.get(0);
		try
		{
			ComponentType registration = read(component);
			// The cache is written only after a successful read, so a failed refresh keeps the
			// last good registration while the status becomes INACTIVE.
			REGISTRATIONS.put(component.getName(), registration);
			component.setStatusId(IComponentManager.ComponentStatusType.ACTIVE.id());
			component.setLastSuccessfulSynchTimestamp(new Date());
			return true;
		}
		catch (Exception e)
		{
			logger.error("Cannot read the registration of component " + hostName + " at " + component.getBaseURL(), e);
			component.setStatusId(IComponentManager.ComponentStatusType.INACTIVE.id());
			return false;
		}
	}

	private ComponentType read(Component component) throws Exception
	{
		String base = component.getBaseURL().endsWith("/") ? component.getBaseURL() : component.getBaseURL() + "/";
		HttpURLConnection conn = (HttpURLConnection) new URL(base + "components/" + component.getName() + "/component")
				.openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestProperty("Accept", "application/xml");
		// the component's web-services filter wants a token: the calling user's, passed on
		Principal caller = SecurityContextAssociation.getPrincipal();
		// Without a principal of this type, or with a null token, the request goes out with no
		// Authorization header.
		if (caller instanceof NeptunePrincipal && ((NeptunePrincipal) caller).getToken() != null)
		{
			conn.setRequestProperty("Authorization", "Bearer " + ((NeptunePrincipal) caller).getToken());
		}
		try
		{
			// Any status but 200, even another 2xx, fails the read and so marks the component
			// inactive.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				throw new IllegalStateException("registration request answered " + conn.getResponseCode());
			}
			return JAXBContext.newInstance(ComponentType.class).createUnmarshaller()
					.unmarshal(new StreamSource(conn.getInputStream()), ComponentType.class).getValue();
		}
		finally
		{
			// Runs whether the read succeeded or threw, after the body has been unmarshalled.
			conn.disconnect();
		}
	}

	@Override
	public List<ComponentType> getComponentRegistrationData()
	{
		List<ComponentType> registrations = new ArrayList<ComponentType>();
		for (Component component : em.createNamedQuery("Component.FindAllOrderByName", Component.class).getResultList())
		{
			// Only components missing from the cache are fetched here; cached ones come back as
			// last read, however old, until synchronize or updateRegistration refreshes them.
			if (!REGISTRATIONS.containsKey(component.getName()))
			{
				updateRegistration(component.getName());
			}
			ComponentType registration = REGISTRATIONS.get(component.getName());
			// A component whose fetch failed has no entry and is left out, so the list can be
			// shorter than the component table; its order follows the name-ordered query.
			if (registration != null)
			{
				registrations.add(registration);
			}
		}
		return registrations;
	}

	@Override
	public void deleteComponentRegistrationData(List<String> hostNames)
	{
		for (String name : hostNames)
		{
			// Removing the cache entry as well as the row keeps getComponentRegistrationData from
			// returning a deleted component's data.
			REGISTRATIONS.remove(name);
			em.createNamedQuery("Component.DeleteByName").setParameter("name", name).executeUpdate();
		}
	}
}
