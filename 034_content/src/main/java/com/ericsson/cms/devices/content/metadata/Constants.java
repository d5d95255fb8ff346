/*
 * Holds one public static array of five asset types in a fixed order, filled once by a static
 * initializer when the class loads.
 */
package com.ericsson.cms.devices.content.metadata;

import com.sysavio.metadatamanager.util.binder.AssetType;

public class Constants
{

   public static AssetType[] assetTypes;

   static
   {
      assetTypes = new AssetType[] {AssetType.MOVIE,
                                    AssetType.PREVIEW,
                                    AssetType.POSTER,
                                    AssetType.BOXCOVER,
                                    AssetType.ENCRYPTED };

   }

}
