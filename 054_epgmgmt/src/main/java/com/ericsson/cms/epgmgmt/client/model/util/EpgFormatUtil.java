package com.ericsson.cms.epgmgmt.client.model.util;

import com.google.common.base.Strings;

public class EpgFormatUtil
{
   private EpgFormatUtil() {
   }
   
   /**
    * Returns the entity name split into it's type and name.  ex. ColumnA_NameA == {ColumnA, NameA}
    * @param string full entity name
    * @return the entity name split into it's type and name.
    */
   public static String[] toParts(String string) {
      // Splits on every underscore, so ColumnA_Name_B gives three parts, and getType and getName
      // read only the first two.
      return string.split("_");
   }
   
   /**
    * Returns the type portion of the entity name.  ex. ColumnA_NameA -> ColumnA
    * @param string full entity name
    * @return the type of entity
    */
   public static String getType(String string) {
      return toParts(string)[0];
   }
   
   /**
    * Returns the name portion of the entity name.  ex. ColumnA_NameA -> NameA
    * @param string full entity name
    * @return the name of entity
    */
   public static String getName(String string) {
      if (Strings.isNullOrEmpty(string)) {
         return null;
      }
      // A non-empty name without an underscore has no second part, so this index throws
      // ArrayIndexOutOfBoundsException.
      return toParts(string)[1];
   }
   
   public static String getFrameworkFormat(String string) {
      // Rebuilds type_name from the first two parts, so A_B_C becomes A_B.
      return getType(string) + "_"  + getName(string);
   }
}
