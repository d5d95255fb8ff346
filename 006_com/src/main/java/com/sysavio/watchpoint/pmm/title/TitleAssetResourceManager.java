/*
 * Maps a title's image resources (key frames, still images and thumbnails) onto name/value
 * property rows held by the TitleAssetPropertyManager service, which is looked up from the service
 * registry on every call. Reads fetch rows by title, optionally narrowed to an asset, and by
 * property name. Each row then becomes a TitleAssetResource whose type follows the row's name.
 * Register methods first save a TitleResource for the path through the title resource manager,
 * then create or update the matching property row. Unregister methods load the rows and delete
 * those whose name matches, and thumbnail reads drop "large" and "medium" paths unless an
 * unfiltered getter is used.
 */
package com.sysavio.watchpoint.pmm.title;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.entities.TitleAssetProperty;
import com.sysavio.watchpoint.pmm.entities.TitleAssetResource;
import com.sysavio.watchpoint.pmm.entities.TitleResource;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TitleAssetResourceManager implements ITitleAssetResourceManager
{
   private final String KEY_FRAMES = "KEY_FRAMES";
   private final String STILL_IMAGE = "STILL_IMAGE";
   private final String THUMBNAIL = "THUMBNAIL";
   private final String THUMBNAIL_LARGE_SUFFIX = "large";
   private final String THUMBNAIL_MEDIUM_SUFFIX = "medium";
   
   private TitleAssetPropertyManager getService()
   {
      return ServiceRegistry.getDefault().lookup(TitleAssetPropertyManager.class);
   }
   
   private ITitleResourceManager getTitleResourceManager()
   {
      return ServiceRegistry.getDefault().lookup(ITitleResourceManager.class);
   }
   
   /**
    * Returns null for null input. A row whose name matches none of the three kinds keeps no
    * resource type. The resource's create date is copied from the row's update date, so it shows
    * the last registration rather than the first.
    */
   private TitleAssetResource propertyToResource(TitleAssetProperty property)
   {
      if (property == null)
         return null;
      TitleAssetResource resource = new TitleAssetResource();
      resource.setResourcePath(property.getValue());
      resource.setAssetId(property.getAssetId());
      resource.setTitleId(property.getTitleId());
      if (THUMBNAIL.equals(property.getName()))
      {
         resource.setResourceType(TitleAssetResource.ResourceType.THUMBNAIL);
      }
      else if (STILL_IMAGE.equals(property.getName()))
      {
         resource.setResourceType(TitleAssetResource.ResourceType.STILL_IMAGE);
      }
      else if (KEY_FRAMES.equals(property.getName()))
      {
         resource.setResourceType(TitleAssetResource.ResourceType.KEY_FRAMES);
      }
      resource.setCreateDate(property.getUpdateDate());
      return resource;
   }
   
   private List<TitleAssetResource> propertyListToResourceList(List<TitleAssetProperty> propertyList)
   {
      List<TitleAssetResource> resourceList = new ArrayList<TitleAssetResource>();
      // Maps one-to-one in the same order, so a null element gives a null entry in the result.
      for (TitleAssetProperty property : propertyList)
      {
         TitleAssetResource resource = propertyToResource(property);
         resourceList.add(resource);
      }
      return resourceList;
   }
                  
   @Transactional
   public TitleAssetResource getKeyFrames(long titleId, long assetId)
   {
      // Only the first matching row is used when several exist. Null means the asset has no key
      // frames registered.
      List<TitleAssetProperty> list = getService().getByTitleAsset(titleId, assetId, KEY_FRAMES);
      if (list == null || list.size() == 0)
         return null;
      TitleAssetProperty property = list.get(0);
      TitleAssetResource resource = propertyToResource(property);
      return resource;
   }
   
   @Transactional
   public List<TitleAssetResource> getKeyFrames(long titleId)
   {
      List<TitleAssetProperty> propertyList = getService().getByTitleAsset(titleId, KEY_FRAMES);
      List<TitleAssetResource> resourceList = propertyListToResourceList(propertyList);
      return resourceList;
   }

   @Transactional
   public List<TitleAssetResource> getStillImages(long titleId, long assetId)
   {
      List<TitleAssetProperty> propertyList = getService().getByTitleAsset(titleId, assetId, STILL_IMAGE);
      List<TitleAssetResource> resourceList = propertyListToResourceList(propertyList);
      return resourceList;
   }

   @Transactional
   public List<TitleAssetResource> getStillImages(long titleId)
   {
      List<TitleAssetProperty> propertyList = getService().getByTitleAsset(titleId, STILL_IMAGE);
      List<TitleAssetResource> resourceList = propertyListToResourceList(propertyList);
      return resourceList;
   }

   @Override
   @Transactional
   public TitleAssetResource getThumbnail(long titleId, long assetId)
   {
      List<TitleAssetProperty> propertyList = getService().getByTitleAsset(titleId, assetId, THUMBNAIL);
      // Filtering runs before the first row is picked, so a path containing "large" or "medium" is
      // never returned. The result is null when no other thumbnail remains.
      List<TitleAssetProperty> filterPropertyList = getFilteredThumbnails(propertyList);
      if (filterPropertyList == null || filterPropertyList.size() == 0)
         return null;
      return propertyToResource(filterPropertyList.get(0));
   }

   @Override
   @Transactional
   public List<TitleAssetResource> getThumbnails(long titleId)
   {
      List<TitleAssetProperty> propertyList = getService().getByTitleAsset(titleId, THUMBNAIL);
      List<TitleAssetProperty> filterPropertyList = getFilteredThumbnails(propertyList);
      // Unlike the other list getters, this returns null rather than an empty list when nothing
      // survives the filter.
      if (filterPropertyList == null || filterPropertyList.size() == 0)
         return null;
      return propertyListToResourceList(filterPropertyList);
   }

   /**
    * Returns null for null or empty input. The match is a case-insensitive substring anywhere in
    * the path, directory names included: "/img/Title_Large_01.jpg" lowercases to contain "large"
    * and is skipped, while "/img/t_small.jpg" is kept.
    */
   private List<TitleAssetProperty> getFilteredThumbnails(List<TitleAssetProperty> propertyList)
   {
      if (propertyList == null || propertyList.size() == 0)
         return null;
      List<TitleAssetProperty> filterPropertyList = new ArrayList<TitleAssetProperty>();
      for (TitleAssetProperty property : propertyList)
      {
         String resourcePath = property.getValue();
         if (resourcePath.toLowerCase().contains(THUMBNAIL_LARGE_SUFFIX) || resourcePath.toLowerCase().contains(THUMBNAIL_MEDIUM_SUFFIX))
            continue;
         filterPropertyList.add(property);
      }
      return filterPropertyList;

   }
   
   @Transactional
   public void registerKeyFrames(long titleId, long assetId, String assetType, String keyFramesPath)
   {
      // The title-level resource is saved first, whether the property row below is new or updated.
      getTitleResourceManager().save(new TitleResource(titleId, keyFramesPath));
      TitleAssetProperty property = null;
      List<TitleAssetProperty> properties = getService().getByTitleAsset(titleId, assetId, KEY_FRAMES);
      // Keeps a single KEY_FRAMES row per title and asset by overwriting the first existing row's
      // path. The asset type of an existing row is not changed.
      if (properties != null && properties.size() != 0)
      {
         property = properties.get(0);
         property.setValue(keyFramesPath);
         property.setUpdateDate(new Date());
      }
      else
      {
         property = new TitleAssetProperty();
         property.setAssetId(assetId);
         property.setName(KEY_FRAMES);
         property.setTitleId(titleId);
         // A null assetType leaves the new row's asset type unset.
         if (assetType != null)
         {
            property.setAssetType(assetType);
         }
         property.setValue(keyFramesPath);
         property.setUpdateDate(new Date());
      }
      getService().save(property);
   }

   @Transactional
   public void registerStillImage(long titleId, long assetId, String assetType, String imagePath)
   {
      // This save happens before the duplicate check, so it still runs for a path that then
      // triggers the exception below.
      getTitleResourceManager().save(new TitleResource(titleId, imagePath));
      boolean save = true;
      List<TitleAssetProperty> properties = getService().getByTitleAsset(titleId, assetId, STILL_IMAGE);
      // Several still images per asset are allowed, one per distinct path. The check is exact and
      // case-sensitive, and a null imagePath never counts as a duplicate.
      for (TitleAssetProperty property : properties)
      {
         if (imagePath != null && imagePath.equals(property.getValue()))
            save = false;
      }
      if (save)
      {
         TitleAssetProperty property = new TitleAssetProperty();
         property = new TitleAssetProperty();
         property.setAssetId(assetId);
         property.setName(STILL_IMAGE);
         property.setTitleId(titleId);
         property.setValue(imagePath);
         if (assetType != null)
         {
            property.setAssetType(assetType);
         }
         property.setUpdateDate(new Date());
         getService().save(property);
      }
      else
      {
         // A duplicate path is reported as an error instead of being ignored or refreshed, unlike
         // thumbnails and key frames.
         throw new RuntimeException("Still Image with titleId: " + titleId + " , assetId: " + assetId +
            ", and value: " + imagePath + " already registered in the database");
      }
   }

  @Override
   @Transactional
   public void registerThumbnail(long titleId, long assetId, String assetType, String thumbnailPath)
   {
      getTitleResourceManager().save(new TitleResource(titleId, thumbnailPath));
      TitleAssetProperty property = null;
      List<TitleAssetProperty> properties = getService().getByTitleAsset(titleId, assetId, THUMBNAIL);
      if (properties != null && properties.size() > 0)
      {
         for (TitleAssetProperty p : properties)
         {
            // A row is the same thumbnail only when title, asset, path (ignoring case) and asset
            // type (ignoring case, null matching only null) all agree; only its update date is
            // then refreshed. Any other path adds a row, so one asset can hold small, medium and
            // large variants side by side.
            if (p.getTitleId().equals(titleId) && p.getAssetId().equals(assetId) && (p.getAssetType() == null ? assetType == null : p.getAssetType().equalsIgnoreCase(assetType)) && p.getValue().equalsIgnoreCase(thumbnailPath))
            {
               property = p;
               property.setUpdateDate(new Date());
               break;
            }
         }
      }
      if (property == null)
      {
         property = new TitleAssetProperty();
         property.setAssetId(assetId);
         // Unlike the other register methods, assetType is set even when null, which matches the
         // null-to-null comparison above.
         property.setAssetType(assetType);
         property.setName(THUMBNAIL);
         property.setTitleId(titleId);
         property.setValue(thumbnailPath);
         property.setUpdateDate(new Date());
      }
      getService().save(property);
   }
         
   @Transactional
   public void unregisterKeyFrames(long titleId, long assetId)
   {
      // All rows for the asset are loaded and filtered by name here, so every KEY_FRAMES row is
      // deleted, not only the first.
      List<TitleAssetProperty> properties = getService().getByTitleAsset(titleId, assetId);
      for (TitleAssetProperty property : properties)
      {
         if (KEY_FRAMES.equals(property.getName()))
         {
            getService().delete(property.getId());
         }
      }
   }
   
   @Transactional
   public void unregisterResourcesForTitle(long titleId)
   {
      // Only the three image kinds are removed; rows with any other name for the title stay.
      List<TitleAssetProperty> properties = getService().getByTitle(titleId);
      for (TitleAssetProperty property : properties)
      {
         if (KEY_FRAMES.equals(property.getName()))
         {
            getService().delete(property.getId());
         }
         else if (THUMBNAIL.equals(property.getName()))
         {
            getService().delete(property.getId());
         }
         else if (STILL_IMAGE.equals(property.getName()))
         {
            getService().delete(property.getId());
         }
      }
   }

   @Transactional
   public void unregisterStillImages(long titleId, long assetId, String imagePath)
   {
      List<TitleAssetProperty> properties = getService().getByTitleAsset(titleId, assetId);
      for (TitleAssetProperty property : properties)
      {
         // The path must match exactly and case-sensitively, unlike the case-insensitive matching
         // in thumbnail registration.
         if (STILL_IMAGE.equals(property.getName()) && property.getValue().equals(imagePath))
         {
            getService().delete(property.getId());
         }
      }
   }

   @Transactional
   public void unregisterStillImages(long titleId, long assetId)
   {
      List<TitleAssetProperty> properties = getService().getByTitleAsset(titleId, assetId);
      for (TitleAssetProperty property : properties)
      {
         if (STILL_IMAGE.equals(property.getName()))
         {
            getService().delete(property.getId());
         }
      }
   }
   
   @Override
   @Transactional
   public void unregisterThumbnail(long titleId, long assetId)
   {
      // Deletes every thumbnail row for the asset, including the "large" and "medium" variants the
      // getters hide.
      List<TitleAssetProperty> properties = getService().getByTitleAsset(titleId, assetId);
      for (TitleAssetProperty property : properties)
      {
         if (THUMBNAIL.equals(property.getName()))
         {
            getService().delete(property.getId());
         }
      }
   }

   @Override
   public String getServiceName() {
      return "TitleAssetResourceManager";
   }

   /**
    * The lifecycle hooks do nothing; the manager holds no state beyond its constant property
    * names.
    */
   @Override
   public void start() {

   }

   @Override
   public void stop() {

   }

   /**
    * Returns every thumbnail row without the size filter, and skips the null-on-empty rule of the
    * filtered getters.
    */
   public List<TitleAssetResource> getUnfilterThumbnailList(long titleId, long assetId){
      List<TitleAssetProperty> propertyList = getService().getByTitleAsset(titleId, assetId, THUMBNAIL);
      List<TitleAssetResource> resourceList = propertyListToResourceList(propertyList);
      return resourceList;
   }

   public List<TitleAssetResource> getUnfilterThumbnailList(long titleId){
      List<TitleAssetProperty> propertyList = getService().getByTitleAsset(titleId, THUMBNAIL);
      List<TitleAssetResource> resourceList = propertyListToResourceList(propertyList);
      return resourceList;
   }
}
