package com.ericsson.cms.epgmgmt.client.model.predicate;

import com.ericsson.cms.epgmgmt.client.model.UiEntityMapping;
import com.ericsson.cms.epgmgmt.client.model.enumeration.UiPredicateValueTypeEnum;

/**
 * This class acts as a super type for change causing predicates such as {@link UiUpdatePredicate}.
 * 
 */
@SuppressWarnings( { "serial" })
public abstract class UiChangeCausingPredicate extends UiPredicate
{

   // Right-hand operand when it is an entity mapping; getEntityMapping and setEntityMapping read
   // and write this field.
   private UiEntityMapping entityMapping;

   private UiEntityMapping mappedValue;

   private String literalValue;

   // Stored as given; this class does not check it against which of the value fields is set.
   private UiPredicateValueTypeEnum predicateValueType;

   // Defaults to 0 until set; this class neither validates nor sorts by it.
   private int ordering;

   /**
    * Returns the right hand side (right operand) of this binary predicate.
    * 
    * @return entity mapping data in right hand predicate operand
    */
   public UiEntityMapping getEntityMapping()
   {
      return entityMapping;
   }

   // Despite the parameter name, this sets the same right-hand mapping that getEntityMapping
   // returns.
   public void setEntityMapping( UiEntityMapping rhsPredicate )
   {
      this.entityMapping = rhsPredicate;
   }
   
   public UiEntityMapping getMappedValue() {
	  return this.mappedValue;
   }
   
   public void setMappedValue(UiEntityMapping value) {
	   this.mappedValue = value;
   }

   /**
    * Returns the right hand side (literal value) of this predicate.
    * 
    * @return literal value
    */
   public String getLiteralValue()
   {
      return literalValue;
   }

   public void setLiteralValue( String literalValue )
   {
      this.literalValue = literalValue;
   }

   public void setPredicateValueType(UiPredicateValueTypeEnum type)
   {
      this.predicateValueType = type;
   }
   
   public UiPredicateValueTypeEnum getPredicateValueType()
   {
      return this.predicateValueType;
   }

   public int getOrdering()
   {
      return ordering;
   }

   public void setOrdering( int ordering )
   {
      this.ordering = ordering;
   }

}
