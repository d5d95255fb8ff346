/*
 * Describes a predicate that can be bound to XML through field access. Its value is either a
 * literal string or a mapped EntityMapping, and predicateValueType says which, starting out as
 * LITERALVALUE.
 */
package com.ericsson.cms.epgmgmt.data;

import com.ericsson.cms.epgmgmt.entity.enumeration.PredicateValueTypeEnum;
import com.ericsson.cms.epgmgmt.entity.rule.EntityMapping;

import javax.persistence.Entity;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

@Entity
@XmlAccessorType(XmlAccessType.FIELD)
public class PredicateVO {
  /**
   * Left out of the XML form, so an unmarshalled predicate always starts with id 0.
   */
  @XmlTransient
  private long id;
  private int ordering;
  private EntityMapping entityMapping;
  @XmlElement
  private EntityMapping mappedValue;
  @XmlElement
  private String literalValue;
  @XmlElement
  protected PredicateValueTypeEnum predicateValueType = PredicateValueTypeEnum.LITERALVALUE;
  @XmlElement
  private String type;

  public EntityMapping getEntityMapping() {
    return entityMapping;
  }

  public void setEntityMapping(EntityMapping entityMapping) {
    this.entityMapping = entityMapping;
  }

  public EntityMapping getMappedValue() {
    return mappedValue;
  }

  public void setMappedValue(EntityMapping mappedValue) {
    this.mappedValue = mappedValue;
  }

  public String getLiteralValue() {
    return literalValue;
  }

  public void setLiteralValue(String literalValue) {
    this.literalValue = literalValue;
  }

  public PredicateValueTypeEnum getPredicateValueType() {
    return predicateValueType;
  }

  public void setPredicateValueType(PredicateValueTypeEnum predicateValueType) {
    this.predicateValueType = predicateValueType;
  }

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public int getOrdering() {
    return ordering;
  }

  public void setOrdering(int ordering) {
    this.ordering = ordering;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getType() {
    return type;
  }
}
