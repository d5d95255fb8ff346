/*
 * Serves the remote publisher-management calls by translating between the UI model classes
 * (UIPublisher with its endpoint, format and plugin-property parts) and the entities handled by
 * the injected managers. Reads fetch entities from a manager and convert them to UI objects; the
 * single-publisher path also splits the stored frequency in seconds into days, hours and minutes
 * and adds plugin labels and tooltips. Writes go the other way: days, hours and minutes are summed
 * back to seconds, stations are put into a TreeSet, and each UI plugin property is matched by name
 * against the format's stored property entities. The publisher is then created, updated or
 * validated. Each service method catches exceptions from its manager calls, logs them (the format
 * listing does not) and rethrows them as NeptuneException, or, in create, update and route status,
 * as a ValidationException with the messages of an EpgmgmtException.
 */
package com.ericsson.cms.epgmgmt.server;

import com.ericsson.cms.epgmgmt.client.model.UIEndPoint;
import com.ericsson.cms.epgmgmt.client.model.UIEndPointDetails;
import com.ericsson.cms.epgmgmt.client.model.UIEpgFormat;
import com.ericsson.cms.epgmgmt.client.model.UIPluginProperty;
import com.ericsson.cms.epgmgmt.client.model.UIPublisher;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGPublisherService;
import com.ericsson.cms.epgmgmt.entity.Endpoint;
import com.ericsson.cms.epgmgmt.entity.EndpointDetails;
import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.entity.PluginPropertyEntity;
import com.ericsson.cms.epgmgmt.entity.Publisher;
import com.ericsson.cms.epgmgmt.entity.PublisherPluginValue;
import com.ericsson.cms.epgmgmt.plugin.IEPGPluginManager;
import com.ericsson.cms.epgmgmt.service.EpgmgmtException;
import com.ericsson.cms.epgmgmt.service.ICamelManager;
import com.ericsson.cms.epgmgmt.service.IEPGMetadataManager;
import com.ericsson.cms.epgmgmt.service.IPluginPropertyManager;
import com.ericsson.cms.epgmgmt.service.IPublisherManager;
import com.ericsson.epgmgr.plugin.PluginProperty;
import com.ericsson.epgmgr.plugin.util.StringUtils;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.client.application.ValidationException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class PublisherService implements IEPGPublisherService,NeptuneRemoteService  {
	
	/**
	 * Each manager is looked up through InjectionUtil by name and interface when an instance is
	 * constructed, and all service methods share these references.
	 */
	private IPublisherManager publisherManager = (IPublisherManager) InjectionUtil.injectInstance("cms/PublisherManager/local",IPublisherManager.class);
	private IEPGMetadataManager metadataManager=(IEPGMetadataManager) InjectionUtil.injectInstance("cms/EPGMetadataManager/local",IEPGMetadataManager.class);
	private IEPGPluginManager epgPluginManager=(IEPGPluginManager) InjectionUtil.injectInstance("cms/EPGPluginManager/local",IEPGPluginManager.class);
	private IPluginPropertyManager pluginManager=(IPluginPropertyManager) InjectionUtil.injectInstance("cms/PluginPropertyManager/local",IPluginPropertyManager.class);
	private ICamelManager camelManager = (ICamelManager) InjectionUtil.injectInstance("cms/CamelManager/local",ICamelManager.class);
	
	private static final Logger logger = Logger.getLogger(PublisherService.class);



	public PublisherService() {
		super(); } 

	@Override
	public List<UIPublisher> getPublishers() throws NeptuneException{
		// The list converter runs after the try block, so an exception during conversion is not
		// logged or wrapped here.
		List<Publisher> publisherList;
		try{
			publisherList=publisherManager.getPublishers();
		} catch (Exception ex)
		{
			logger.error(ex);
			throw new NeptuneException(ex.getLocalizedMessage());
		}
		return convertUIPublisherListObject(publisherList);
	}
	
	@Override
	public UIPublisher getPublisher(Long publisherID) throws NeptuneException{
	
		try{
			// Unlike getPublishers, this uses the full converter, which also fills the
			// days/hours/minutes split, stations and plugin properties.
			Publisher publisherEntity=publisherManager.getPublisher(publisherID);
			UIPublisher uiPublisher=convertUIPublisherObject(publisherEntity);
			return uiPublisher;
		} catch (Exception ex)
		{ logger.error(ex);
			throw new NeptuneException(ex.getLocalizedMessage());
		}
		
	}

	/**
	 * Builds only the summary fields, endpoint and format; frequency, stations and plugin
	 * properties are left unset on these list entries.
	 */
	private List<UIPublisher> convertUIPublisherListObject(
			List<Publisher> publisherList) {
		List<UIPublisher> uipublisherList=new ArrayList<UIPublisher>();
		
			for(Publisher publisherEntity : publisherList){
	
				UIPublisher uiPublisher = new UIPublisher();
				uiPublisher.setId(publisherEntity.getId());
				uiPublisher.setName(publisherEntity.getName());
				uiPublisher.setActive(publisherEntity.isActive());
				uiPublisher.setContact(publisherEntity.getContact());
				uiPublisher.setEmail(publisherEntity.getEmail());
				uiPublisher.setRetrievalDetails(getUIEndPointObject(publisherEntity.getPublishDetails()));
				uiPublisher.setFormatDetails(getUIEpgFormatObject(publisherEntity.getEpgFormat()));
				uipublisherList.add(uiPublisher);
				
			};
			
	
		return uipublisherList;
	}

	/**
	 * A null endpoint still yields an empty UIEndPoint, so callers can dereference the retrieval
	 * details without a null check.
	 */
	private UIEndPoint getUIEndPointObject(Endpoint endPoint)
	{
		UIEndPoint uiendpoint=new UIEndPoint();
		if (endPoint!=null){
		uiendpoint.setFileName(endPoint.getFileName());
		uiendpoint.setId(endPoint.getId());
		uiendpoint.setFolder(endPoint.getFolder());
		uiendpoint.setServerIp(endPoint.getServerIp());
		uiendpoint.setPort(endPoint.getPort());
		uiendpoint.setUserName(endPoint.getUserName());
		uiendpoint.setPassword(endPoint.getPassword());
		uiendpoint.setEndpointTypeDetails(getUIEndPointDetailsObject(endPoint.getEndpointTypeDetails()));
		}
		return uiendpoint;
	
	}
	/**
	 * Only the id is carried over; on the write side, update uses it to look the details up again
	 * and create passes it to the manager.
	 */
	private UIEndPointDetails getUIEndPointDetailsObject(EndpointDetails endPointDtls)
	{
		UIEndPointDetails uiEndPointDtls=new UIEndPointDetails();
		if(endPointDtls!=null){
		uiEndPointDtls.setId(endPointDtls.getId());
		}
		return uiEndPointDtls;
	}
	
	/**
	 * A null format gives an empty UIEpgFormat rather than null, so getFormatDetails() on the
	 * result is never null.
	 */
	private UIEpgFormat getUIEpgFormatObject(EpgFormat epgFormat){
		
		UIEpgFormat uiEpgFormat=new UIEpgFormat();
		if (epgFormat!=null){
		uiEpgFormat.setId(epgFormat.getId());
		uiEpgFormat.setName(epgFormat.getFormatName());
		}
		return uiEpgFormat;
	}
	private UIPublisher convertUIPublisherObject(Publisher publisherEntity){
		UIPublisher uiPublisher = new UIPublisher();
		
		//Convert Seconds TO Days,Hours,Minutes
		Long days=TimeUnit.DAYS.convert(publisherEntity.getFrequency(), TimeUnit.SECONDS);
		// TimeUnit.convert truncates, so each step drops a whole unit and keeps the remainder.
		// Example: frequency 93784 gives days 1 (86400 s), remainder 7384, hours 2 (7200 s),
		// remainder 184, minutes 3; the leftover 4 seconds are dropped.
		Long daySeconds=TimeUnit.SECONDS.convert(days, TimeUnit.DAYS);
		Long remainingSecHoursMinutes=publisherEntity.getFrequency()-daySeconds;
		Long hours=TimeUnit.HOURS.convert(remainingSecHoursMinutes, TimeUnit.SECONDS);
		Long hoursSeconds=TimeUnit.SECONDS.convert(hours, TimeUnit.HOURS);
		Long remainingSecMinutes=remainingSecHoursMinutes-hoursSeconds;
		Long minutes=0L;
		// A frequency under one minute with no days or hours shows as 1 minute, not 0. Example:
		// frequency 30 or 0 gives days 0, hours 0, remainder below 60, so minutes is 1.
		if(remainingSecMinutes<60 && days<=0 && hours<=0)
		{
			minutes=1L;
		}
		else
		{
			minutes=TimeUnit.MINUTES.convert(remainingSecMinutes, TimeUnit.SECONDS);
		}
		uiPublisher.setDays(days);
		uiPublisher.setHours(hours);
		uiPublisher.setMinutes(minutes);
		uiPublisher.setFrequency(publisherEntity.getFrequency());
		
		uiPublisher.setId(publisherEntity.getId());
		uiPublisher.setName(publisherEntity.getName());
		uiPublisher.setContact(publisherEntity.getContact());
		uiPublisher.setEmail(publisherEntity.getEmail());
		uiPublisher.setActive(publisherEntity.isActive());
		uiPublisher.setFrequency(publisherEntity.getFrequency());
		uiPublisher.setRetrievalDetails(getUIEndPointObject(publisherEntity.getPublishDetails()));
		uiPublisher.setFormatDetails(getUIEpgFormatObject(publisherEntity.getEpgFormat()));
		
		
		
		
		// Copies the station set into a list in the set's iteration order, because the UI object
		// holds a List.
		Set<String> temp=publisherEntity.getStations();
		List<String> stations=new ArrayList<String>();
		for(String station : temp)
		{ stations.add(station);}
		uiPublisher.setStations(stations);
		
		List<PublisherPluginValue> publisherPluginEntity=new ArrayList<PublisherPluginValue>();
		List<UIPluginProperty> uiPublisherPlugin=new ArrayList<UIPluginProperty>();
		
		
		publisherPluginEntity=publisherEntity.getPluginPropertyValues();
		// Plugin metadata for the publisher's format supplies the labels and tooltips; the format
		// id comes from the converted UI object, which is non-null even when the entity has no
		// format.
		List<PluginProperty> pluginPropertyList = epgPluginManager.getProperties(uiPublisher.getFormatDetails().getId());
		for(PublisherPluginValue publisherPlugin:publisherPluginEntity)
		{
			PluginPropertyEntity pluginPropertyEntity=new PluginPropertyEntity();
			UIPluginProperty uiPluginProperty=new UIPluginProperty();
			// The property name and default value come from the shared property entity, while the
			// value and id come from this publisher's stored value.
			pluginPropertyEntity=publisherPlugin.getPluginPropertyEntity();
		
			uiPluginProperty.setPropertyName(pluginPropertyEntity.getPropertyName());
			uiPluginProperty.setPropertyDefaultValue(pluginPropertyEntity.getPropertyDefaultValue());
			uiPluginProperty.setPropertyValue(publisherPlugin.getValue());
			uiPluginProperty.setId(publisherPlugin.getId());
			for(PluginProperty pluginProperty: pluginPropertyList)
			{
				// Names are matched here without regard to case. When no plugin property matches,
				// the label and tooltip stay unset.
				if(uiPluginProperty.getPropertyName().equalsIgnoreCase(pluginProperty.getName()))
				{
					
					// A blank UI label falls back to the property name, and a blank tooltip
					// becomes an empty string.
					uiPluginProperty.setUiLabel(StringUtils.isNotBlank(pluginProperty.getUiLabel()) ? pluginProperty.getUiLabel() : uiPluginProperty.getPropertyName());
					uiPluginProperty.setUiToolTip(StringUtils.isNotBlank(pluginProperty.getUiToolTip()) ? pluginProperty.getUiToolTip() : "");
					break;
				}
			}
			uiPublisherPlugin.add(uiPluginProperty);

		}
		
		
		uiPublisher.setPluginPropertyValues(uiPublisherPlugin);
		return uiPublisher;
		
	}


	@Override
	public List<String> validatePublisherPlugin(UIPublisher uiPublisher) throws NeptuneException{
		Publisher newPublisher=null;
		List<String> errorMessagesList=new ArrayList<String>();
		try
		{
			// The stored format is fetched so its jar name can be copied on, because
			// getEpgFormatObject carries only the id and name.
			EpgFormat epgFormat=metadataManager.getEpgFormatDetailsbyId(uiPublisher.getFormatDetails().getId());
			
			// The format's stored property entities are loaded so that each UI property can be
			// tied to an entity id by name in getPublisherCreateObject.
			List<PluginPropertyEntity> originalPluginPropertyList=pluginManager.getPluginProperties(uiPublisher.getFormatDetails().getId());
			
			newPublisher=getPublisherCreateObject(uiPublisher,originalPluginPropertyList);
			
			if (epgFormat!=null){newPublisher.getEpgFormat().setJarName(epgFormat.getJarName());}
			
			// The plugin manager returns the properties with any error messages set; a property
			// with a null or empty message counts as valid.
			List<PluginProperty> pluginList = epgPluginManager.validatePublisherProperties(newPublisher);
			
			for (PluginProperty pluginProperty : pluginList){	
				if(pluginProperty.getErrorMessage()!=null && pluginProperty.getErrorMessage().length()>0){
				// Each error becomes "label: message<BR>", so the messages can be joined for
				// display.
				errorMessagesList.add(pluginProperty.getUiLabel()+": "+pluginProperty.getErrorMessage()+"<BR>");}
			}
			if(errorMessagesList.size()>0)
			{
				// This exception is caught by the block below and rethrown with its own localized
				// message, so the method returns normally only when no error message was
				// collected.
				throw new NeptuneException(errorMessagesList.toString());	
			}
		}
		catch (Exception e)
		{
			
			logger.error(e);
			throw new NeptuneException(e.getLocalizedMessage());
		}
	
		return errorMessagesList;
	}
	
	/**
	 * Returns the fixed relative path string that NeptuneRemoteService asks for.
	 */
	public String getRelativePath() {
		return "service/epgmgmt/IEPGPublisherService";
	}

	public Class<?> getServiceImplementation() {
		// Returns the runtime class, so a subclass reports itself rather than PublisherService.
		return getClass();
	}

	@Override
	public void updatePublisher(UIPublisher uiPublisher) throws NeptuneException {
	try{
		// Builds the publisher from the UI object, recomputing frequency from days, hours and
		// minutes and setting the endpoint id from the UI endpoint.
		Publisher existingPublisher=getPublisherUpdateObject(uiPublisher);
		EpgFormat epgFormat=metadataManager.getEpgFormatDetailsbyId(uiPublisher.getFormatDetails().getId());
		
		List<PluginPropertyEntity> originalPluginPropertyList=pluginManager.getPluginProperties(uiPublisher.getFormatDetails().getId());
		
		// The endpoint type details are loaded by id from the metadata manager, since
		// getEndPointUpdateObject copies only connection fields.
		EndpointDetails endpointTypeDetails=metadataManager.getEndpointDetailsbyId(uiPublisher.getRetrievalDetails().getEndpointTypeDetails().getId());
		Endpoint retrievalDetails=new Endpoint();
		retrievalDetails.setEndpointTypeDetails(endpointTypeDetails);
		
		// The connection fields come from the object built from the UI input, so the saved
		// endpoint keeps the UI's id, server, port, folder, file and credentials, plus the
		// looked-up type details.
		retrievalDetails.setId(existingPublisher.getPublishDetails().getId());
		
		retrievalDetails.setServerIp(existingPublisher.getPublishDetails().getServerIp());
		retrievalDetails.setPort(existingPublisher.getPublishDetails().getPort());
		retrievalDetails.setFolder(existingPublisher.getPublishDetails().getFolder());
		retrievalDetails.setFileName(existingPublisher.getPublishDetails().getFileName());
		retrievalDetails.setUserName(existingPublisher.getPublishDetails().getUserName());
		retrievalDetails.setPassword(existingPublisher.getPublishDetails().getPassword());
		
		
		Publisher publisher = new Publisher();
		publisher.setId(existingPublisher.getId());
		publisher.setName(existingPublisher.getName());
		publisher.setContact(existingPublisher.getContact());
		publisher.setEmail(existingPublisher.getEmail());
		// The format comes from the stored record loaded above, not the id/name copy, so the
		// update carries the stored format's full data.
		publisher.setEpgFormat(epgFormat);
		publisher.setActive(existingPublisher.isActive());
		publisher.setFrequency(existingPublisher.getFrequency());
		// This cast is reached only after uiPublisher has been dereferenced, so the stations are
		// the TreeSet built in getPublisherUpdateObject.
		publisher.setStations((SortedSet<String>)existingPublisher.getStations());
		publisher.setCompressType(existingPublisher.getCompressType());
		publisher.setPublishDetails(retrievalDetails);
		
		List<PublisherPluginValue> pluginEntityList=new ArrayList<PublisherPluginValue>();
		// Plugin values are rebuilt from the UI list and linked to this new Publisher instance,
		// not to the intermediate one.
		pluginEntityList=getPluginPropertieValues(uiPublisher.getPluginPropertyValues(),publisher,originalPluginPropertyList);
		publisher.setPluginPropertyValues(pluginEntityList);
		
		publisherManager.update(publisher);
		}
		catch(Exception e){
			logger.error(e);
			if(e instanceof EpgmgmtException)
			{
				
				// A manager's EpgmgmtException keeps its validation messages for the client; any
				// other failure is reduced to its localized message.
				throw new ValidationException(((EpgmgmtException) e).getValidationMessages());
			}
			else{
				throw new NeptuneException(e.getLocalizedMessage());
			}
			
			
		}
		

}

	/**
	 * Returns an empty Publisher for null input. Frequency is the sum of the three parts in
	 * seconds; for example, days 1, hours 2, minutes 3 gives 86400 + 7200 + 180 = 93780.
	 */
	private Publisher getPublisherUpdateObject(UIPublisher uiPublisher) {
		Publisher publisher = new Publisher();
		
		if(uiPublisher!=null)
		{
			
            Long frequency=TimeUnit.SECONDS.convert(uiPublisher.getDays(),TimeUnit.DAYS)+
							TimeUnit.SECONDS.convert(uiPublisher.getHours(),TimeUnit.HOURS)+
							TimeUnit.SECONDS.convert(uiPublisher.getMinutes(),TimeUnit.MINUTES);
		    // The computed frequency is written back onto the caller's UI object before being read
		    // back into the entity.
		    uiPublisher.setFrequency(frequency);
		   
		    UIEndPoint uiendPoint = uiPublisher.getRetrievalDetails();         
			publisher.setContact(uiPublisher.getContact());
			publisher.setEmail(uiPublisher.getEmail());
			publisher.setFrequency(uiPublisher.getFrequency());
			publisher.setName(uiPublisher.getName());				
			publisher.setActive(uiPublisher.isActive());
			// Compress type is set to the fixed value 1 on both the update and the create path.
			publisher.setCompressType(1L);
			// The id is copied only when positive, so a zero id leaves the entity id unset.
			if(uiPublisher.getId()>0){publisher.setId(uiPublisher.getId());}
			
			UIEpgFormat uiEpgFormat = uiPublisher.getFormatDetails();
			
			publisher.setEpgFormat(getEpgFormatObject(uiEpgFormat));
			
			publisher.setPublishDetails(getEndPointUpdateObject(uiendPoint));
			
			// A TreeSet sorts the stations and drops duplicates. Null or empty input gives an
			// empty set rather than null.
			SortedSet<String> sortStations=new TreeSet<String>();
			
			if(uiPublisher.getStations()!=null && !uiPublisher.getStations().isEmpty()){
				sortStations.addAll(uiPublisher.getStations());
			}
			publisher.setStations(sortStations);
		}
		
		return publisher;
}



	/**
	 * Unlike getEndPointObject, this copies the id, so the update targets the existing endpoint
	 * row.
	 */
	private Endpoint getEndPointUpdateObject(UIEndPoint uiendPoint) {
		Endpoint endPoint=new Endpoint();
		if(uiendPoint!=null)
		{
			endPoint.setId(uiendPoint.getId());
			endPoint.setFileName(uiendPoint.getFileName());
			endPoint.setFolder(uiendPoint.getFolder());
			endPoint.setPassword(uiendPoint.getPassword());
			endPoint.setPort(uiendPoint.getPort());
			endPoint.setServerIp(uiendPoint.getServerIp());
			endPoint.setUserName(uiendPoint.getUserName());
		}
		return endPoint;
	}
	
	private EpgFormat getEpgFormatObject(UIEpgFormat uiEpgFormat) {
		EpgFormat epgFormatObject=new EpgFormat();
		if(uiEpgFormat!=null)
		{
			epgFormatObject.setId(uiEpgFormat.getId());
			epgFormatObject.setFormatName(uiEpgFormat.getName());
		}
		return epgFormatObject;
	}
	@Override
	public Boolean getPublisherRouteStatus(UIPublisher uiPublisher)
			throws NeptuneException {
		Boolean routeStatus=Boolean.FALSE;
		try{
			Publisher existingPublisher = getPublisherUpdateObject(uiPublisher);
			// The route check runs on the publisher built from the UI input, so it reflects the
			// submitted values rather than a stored copy.
			routeStatus=camelManager.isPublisherRouteRunning(existingPublisher);
			return routeStatus;
		}
		catch(Exception e){
			logger.error(e);
			if(e instanceof EpgmgmtException)
			{
				
				throw new ValidationException(((EpgmgmtException) e).getValidationMessages());
			}
			else{
				throw new NeptuneException(e.getLocalizedMessage());
			}
		}
		
	}

	@Override
	public long createPublisher(UIPublisher uiPublisher) throws NeptuneException{
		Publisher newPublisher=null;
		long publisherId=0;
		
		try
		{
		// The format's stored property entities are needed before building the publisher so that
		// each UI property can be tied to an entity id.
		List<PluginPropertyEntity> originalPluginPropertyList=pluginManager.getPluginProperties(uiPublisher.getFormatDetails().getId());

		newPublisher=getPublisherCreateObject(uiPublisher,originalPluginPropertyList);
		
		
		// The endpoint type id and format id are passed separately, because the built Publisher's
		// endpoint has no type details and its format carries only an id and name.
		publisherId=publisherManager.create(newPublisher,uiPublisher.getRetrievalDetails().getEndpointTypeDetails().getId(),
				uiPublisher.getFormatDetails().getId());
		
		}
		catch(Exception e)
		{
			logger.error(e);
			if(e instanceof EpgmgmtException)
			{
				
				throw new ValidationException(((EpgmgmtException) e).getValidationMessages());
			}
			else{
				throw new NeptuneException(e.getLocalizedMessage());
			}
	
		}
		// Remains 0 only if the method exits through an exception, since any failure rethrows
		// before this point.
		return publisherId;
	}


	/**
	 * Mirrors getPublisherUpdateObject, but uses getEndPointObject, which sets no endpoint id, and
	 * it also attaches plugin property values built against the given entity list.
	 */
	private Publisher getPublisherCreateObject(UIPublisher uiPublisher,List<PluginPropertyEntity> originalPropertyEntityList) {
		Publisher publisher = new Publisher();	
		
		if(uiPublisher!=null)
		{
            Long frequency=TimeUnit.SECONDS.convert(uiPublisher.getDays(),TimeUnit.DAYS)+
						TimeUnit.SECONDS.convert(uiPublisher.getHours(),TimeUnit.HOURS)+
						TimeUnit.SECONDS.convert(uiPublisher.getMinutes(),TimeUnit.MINUTES);
		    uiPublisher.setFrequency(frequency);
		   
		    UIEndPoint uiendPoint = uiPublisher.getRetrievalDetails();         
			publisher.setContact(uiPublisher.getContact());
			publisher.setEmail(uiPublisher.getEmail());
			publisher.setFrequency(uiPublisher.getFrequency());
			publisher.setName(uiPublisher.getName());				
			publisher.setActive(uiPublisher.isActive());
			
			if(uiPublisher.getId()>0){publisher.setId(uiPublisher.getId());}
			
			UIEpgFormat uiEpgFormat = uiPublisher.getFormatDetails();
			
			publisher.setEpgFormat(getEpgFormatObject(uiEpgFormat));
			
			publisher.setPublishDetails(getEndPointObject(uiendPoint));
			publisher.setCompressType(1L);
			SortedSet<String> sortStations=new TreeSet<String>();
			
			if(uiPublisher.getStations()!=null && !uiPublisher.getStations().isEmpty()){
				sortStations.addAll(uiPublisher.getStations());
			}
			List<PublisherPluginValue> pluginEntityList=new ArrayList<PublisherPluginValue>();
			pluginEntityList=getPluginPropertieValues(uiPublisher.getPluginPropertyValues(),publisher,originalPropertyEntityList);
			publisher.setPluginPropertyValues(pluginEntityList);
			publisher.setStations(sortStations);
		}
		
		return publisher;
}
	/**
	 * Produces one PublisherPluginValue per UI property in input order, each linked to the given
	 * publisher and holding the UI value.
	 */
	private List<PublisherPluginValue> getPluginPropertieValues(
			List<UIPluginProperty> uiPropertyList,Publisher publisher,List<PluginPropertyEntity> originalPropertyEntityList) {
		
		
		List<PublisherPluginValue> pluginEntityList=new ArrayList<PublisherPluginValue>();
		for (UIPluginProperty uiPlugin:uiPropertyList){
			PublisherPluginValue publisherPluginEntity=new PublisherPluginValue();
			publisherPluginEntity.setPluginPropertyEntity(getPublisherPluginPropertieValues(uiPlugin,originalPropertyEntityList));
			publisherPluginEntity.setPublisher(publisher);
			publisherPluginEntity.setValue(uiPlugin.getPropertyValue());
			pluginEntityList.add(publisherPluginEntity);
			
		}
		return pluginEntityList;
		
	}
	
	/**
	 * Returns the first stored entity whose name equals the UI name exactly (case-sensitive),
	 * copying its id but taking the name and default value from the UI side. With no match the
	 * result is an empty entity with no id.
	 */
	public PluginPropertyEntity getPublisherPluginPropertieValues(UIPluginProperty uiPublisherProperty,
			List<PluginPropertyEntity> originalPropertyEntityList) 
	{
		PluginPropertyEntity newPluginEntity=new PluginPropertyEntity();
		for(PluginPropertyEntity originalPluginEntity : originalPropertyEntityList){
			if(originalPluginEntity.getPropertyName().equals(uiPublisherProperty.getPropertyName())){
				newPluginEntity.setId(originalPluginEntity.getId());
				newPluginEntity.setPropertyName(uiPublisherProperty.getPropertyName());
				newPluginEntity.setPropertyDefaultValue(uiPublisherProperty.getPropertyDefaultValue());
			break;
			}
		
	}
		return newPluginEntity;
	}
	 
	/**
	 * Sets no id, so the endpoint is new. Endpoint type details are resolved by the publisher
	 * manager from the id passed to create.
	 */
	private Endpoint getEndPointObject(UIEndPoint uiendPoint) {
		Endpoint endPoint=new Endpoint();
		if(uiendPoint!=null)
		{
			endPoint.setFileName(uiendPoint.getFileName());
			endPoint.setFolder(uiendPoint.getFolder());
			endPoint.setPassword(uiendPoint.getPassword());
			endPoint.setPort(uiendPoint.getPort());
			endPoint.setServerIp(uiendPoint.getServerIp());
			endPoint.setUserName(uiendPoint.getUserName());
		}
		return endPoint;
	}
	
	@Override	
	public List<UIEpgFormat> getPublisherEpgFormats() throws NeptuneException
	{
		List<EpgFormat> epgFormatList;
		try{
			// The exception here is wrapped without being logged, unlike the other service
			// methods.
			epgFormatList=metadataManager.getAllPublishersEpgFormats();
		}catch(Exception ex)
		{
			throw new NeptuneException(ex.getLocalizedMessage());
		}
		return getUIPublisherEPGFormatList(epgFormatList);
	}
	/**
	 * Copies only the id and format name for each format, keeping the list order.
	 */
	private List<UIEpgFormat> getUIPublisherEPGFormatList(List<EpgFormat> epgFormatList) {
		List<UIEpgFormat> uiepgFormatList=new ArrayList<UIEpgFormat>();
		for(EpgFormat epgFormat : epgFormatList){
			UIEpgFormat uiEpgFormat=new UIEpgFormat();
			uiEpgFormat.setId(epgFormat.getId());
			uiEpgFormat.setName(epgFormat.getFormatName());
			uiepgFormatList.add(uiEpgFormat);
		}
		return uiepgFormatList;
	}

	/**
	 * The parameter is passed straight through as the publisher id to remove.
	 */
	@Override
	public void removePublisherById(Long providerId) throws NeptuneException
	{
		try
		{
			publisherManager.removePublisherById(providerId);
		}catch (Exception ex)
		{
			logger.error(ex);
			throw new NeptuneException(ex.getLocalizedMessage());
		}
		
	}
 
}
