/*
 * Looks up a title's assets by one lookup key type and a comma-separated list of keys, and returns
 * them with a parallel list naming the key that found each asset. performOperation reads the
 * request, loads the title and calls findAllAssetsByLookupKeys, which fills that key list as it
 * goes. It then builds the reply with the inherited generateResponseWithAssetList and adds the key
 * list to it. Keys are trimmed, and blank and repeated keys are dropped, before each is queried in
 * turn. The literal ALL returns every prepack asset instead.
 */
package com.ericsson.cms.devices.content.metadata;

import com.ericsson.cms.prepack.common.PrepackCommonUtil;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Retrieves assets associated with the Title based on the specified asset lookup key type and a list of keys
 */
public class GetAllAssetIdsByLookupKeyListMessageDispatcher extends GetAssetIdsByLookupKeyMessageDispatcher
{

   private static final String LOOKUP_KEY_TYPE = "lookupKeyType";
   private static final String LOOKUP_KEYS = "lookupKeys";

   private static final String LOOKUP_KEY_MAP_LIST = "lookupKeyMapList";

   // CONSTS
   protected static final String ALL_KEYS = "ALL";

   private static final Logger logger = Logger.getLogger(GetAllAssetIdsByLookupKeyListMessageDispatcher.class);

   @Transactional
   protected WorkflowMessage performOperation(final WorkflowMessage message, final WorkflowMessage response)
         throws Exception
   {

      // The title id, key type and keys read below are all required fields of the request.
      Util.validateRequired(message,
                            new String[] {"titleId",
                                          LOOKUP_KEY_TYPE,
                                          LOOKUP_KEYS});

      final long titleId = Util.getLongValue(message, "titleId");
      final String lookupKeyType = getLookupKeyType(message, LOOKUP_KEY_TYPE);
      final String lookupKeys = Util.getStringValueTrimmed(message, LOOKUP_KEYS);

      final Title title = getTitle(titleId);
      final List<String> lookupKeyMapList = new ArrayList<String>();

      // lookupKeyMapList is filled as a side effect, in the same order as the returned assets.
      List<Asset> assets = findAllAssetsByLookupKeys(title, lookupKeyType, lookupKeys, lookupKeyMapList);

      WorkflowMessage ret = generateResponseWithAssetList(message, assets, response);

      // Entry i is the key that found asset i; keys "a,b" matching two assets and then one give
      // [a, a, b]. The list stays empty for ALL or blank keys.
      ret.putValue(LOOKUP_KEY_MAP_LIST, lookupKeyMapList);

      return ret;
   }

   /**
    * Retrieves a list of assets associated with a Title matching the lookupKeyType and one of the lookupKeys.
    * 
    * @param title
    * @param assetLookupKeyType
    * @param assetLookupKeys
    * @param lookupKeyMap receives the lookup key of each returned asset, may be null
    * @return List<Asset>
    */

   protected List<Asset> findAllAssetsByLookupKeys(Title title,
                                                   String assetLookupKeyType,
                                                   String assetLookupKeys,
                                                   List<String> lookupKeyMap)
   {
      List<Asset> assets = new ArrayList<Asset>();

      // Null or blank keys give an empty list, never null.
      if (assetLookupKeys == null || assetLookupKeys.trim().isEmpty())
         return assets;

      // check if it is "ALL" keys
      if (ALL_KEYS.equals(assetLookupKeys))
         return PrepackCommonUtil.getAllPrepackAssets(title);

      // parse the keys
      List<String> lookupKeys = parseLookupKeys(assetLookupKeys);
      // find assets by each key
      for (String key : lookupKeys)
      {
         // No de-duplication across keys: an asset found by two keys is added twice, once per key.
         List<Asset> assetsForLookupKey = getAssetsByLookupKey(title, assetLookupKeyType, key);

         assets.addAll(assetsForLookupKey);

         if (lookupKeyMap != null)
         {
            // One entry per asset keeps the key list aligned index by index with the asset list.
            for (int i = 0; i < assetsForLookupKey.size(); i++)
            {
               lookupKeyMap.add(key);
            }
         }
      }

      return assets;
   }

   /**
    * Runs the same lookup without recording which key matched each asset.
    */
   protected List<Asset> findAllAssetsByLookupKeys(Title title, String assetLookupKeyType, String assetLookupKeys)
   {
      return findAllAssetsByLookupKeys(title, assetLookupKeyType, assetLookupKeys, null);
   }

   // Private helpers
   private List<String> parseLookupKeys(String assetLookupKeys)
   {
      List<String> allRequiredLookupKeys = new ArrayList<String>();

      // Example: " b, a,,b " splits into " b", " a", "" and "b ". Trimming, then dropping blanks
      // and repeats, gives [b, a] in first-seen order.
      String[] keys = assetLookupKeys.split(",");

      for (String key : keys)
      {
         if (!key.trim().equals("") && !allRequiredLookupKeys.contains(key.trim()))
         {
            allRequiredLookupKeys.add(key.trim());
         }
      }

      return allRequiredLookupKeys;
   }

}
