/*
 * Adds one more value to a change-causing predicate, a normalization action, kept in a plain field
 * with a getter, a setter and a no-argument constructor.
 */
package com.ericsson.cms.epgmgmt.client.model.predicate;

import com.ericsson.cms.epgmgmt.client.model.enumeration.EPGNormalizationActionEnum;

@SuppressWarnings( "serial" )
public class UiUpdatePredicate extends UiChangeCausingPredicate
{
   ///////////////////////////////////////////////////////////////////
   //
   // fields
   //
   ///////////////////////////////////////////////////////////////////
   

   private EPGNormalizationActionEnum action;

   /**
    * Constructor.
    */
   public UiUpdatePredicate() {}
   
   /**
    * Returns null until setAction has been called.
    */
   public EPGNormalizationActionEnum getAction()
   {
      return action;
   }

   public void setAction( EPGNormalizationActionEnum action )
   {
      this.action = action;
   }



}
