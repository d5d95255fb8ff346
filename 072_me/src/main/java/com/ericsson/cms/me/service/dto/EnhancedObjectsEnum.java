package com.ericsson.cms.me.service.dto;

/**
 * enum to hold all the metadata provider enhanced objects
 */
public enum EnhancedObjectsEnum
{

Awards, Genres, Images, Participants, Ratings;

  /**
   * Exact, case-sensitive match on the constant name: "Genres" is true, "genres" is false. Null
   * returns false.
   */
  public static boolean belongToEnum( String name )
  {
    for ( EnhancedObjectsEnum enhancedObjectsEnum : EnhancedObjectsEnum.values() )
    {
      if ( enhancedObjectsEnum.name().equals( name ) )
      {
        return true;
      }
    }
    return false;
  }

}
