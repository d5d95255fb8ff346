/*
 * Compares a left-hand field with a list of literal values given by the user. The values can be
 * set as a list, set as one string that becomes a one-element list, or appended one at a time.
 * clone copies the list, and hasChanges compares it after the inherited fields.
 */
package com.ericsson.cms.criteria;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/*
 * Value and FIELDRIGHT are different.
 * 
 * The Field Right represents an existing field in the xml-template
 * 
 * the value "list" is given by user in a rational operator, both in search part and in loop on part.
 * 
 */
@XmlRootElement(name = "predicateRightValue")
public class PredicateRightValue extends Predicate implements Serializable {
  private static final long serialVersionUID = 8727754133386581018L;


  /**
   * Null until set; the list overload stores the caller's list itself rather than a copy.
   */
  private List<String> values;


  public PredicateRightValue() {
  }

  public PredicateRightValue(String fieldLeft, String fieldLeftSectionType, FieldType fieldTypeLhs, List<String> value, LogicalOperator operator, Boolean not) {
    super(fieldLeft, fieldLeftSectionType, fieldTypeLhs, operator, not);
    setValue(value);
  }

  /**
   * Sets dataType after the five-argument parent call, because that parent constructor has no
   * dataType parameter.
   */
  public PredicateRightValue(String fieldLeft, String fieldLeftSectionType, FieldType fieldTypeLhs, List<String> value, LogicalOperator operator, String dataType, Boolean not) {
    super(fieldLeft, fieldLeftSectionType, fieldTypeLhs, operator, not);
    setValue(value);
    this.dataType = dataType;
  }

  public PredicateRightValue(String fieldLeft, String fieldLeftSectionType, FieldType fieldTypeLhs, List<String> value, LogicalOperator operator, String dataType, Boolean not, Boolean ignoreCase) {
    super(fieldLeft, fieldLeftSectionType, fieldTypeLhs, operator, dataType, not, ignoreCase);
    setValue(value);
    this.dataType = dataType;
  }


  /**
   * Marks the list overload as the one Jackson binds the value property to, since two setValue
   * overloads exist.
   */
  @JsonProperty
  public void setValue(List<String> value){
    this.values = value;
  }

  /**
   * Replaces any existing values; a null argument gives a list holding one null.
   */
  public void setValue(String value){
    this.values = new ArrayList<>();
    this.values.add(value);
  }

  @XmlElement(nillable = true)
  public List<String> getValue(){
    return values;
  }


  /**
   * Creates the list on first use, so values can be appended to a predicate built without any.
   */
  public void addValue(String val) {
    if (values == null) {
      values = new ArrayList<String>();
    }
    values.add(val);
  }



  @Override
  public Predicate clone() {
    // Strings are immutable, so copying the references into a new list is enough for the copy's
    // values to change independently. A null list stays null.
    List<String> value = null;
    if (values != null) {
      value = new ArrayList<>(values.size());
      for (String val : values) {
        value.add(val);
      }
    }
    return new PredicateRightValue(fieldLeft, fieldLeftSectionType,
        fieldTypeLhs, value, operator,
        dataType, getNot(), ignoreCase);
  }

  @Override
  public boolean hasChanges(Predicate predicate) {
    if (super.hasChanges(predicate)) {
      return true;
    }

    // A predicate of another class counts as changed even when its left side matches.
    if (!(predicate instanceof PredicateRightValue)) {
      return true;
    }

    PredicateRightValue rightValue = (PredicateRightValue) predicate;
    ChangesBuilder builder = new ChangesBuilder();
    // The two value lists themselves are handed to ChangesBuilder, and its result decides the
    // answer.
    builder.appendFields(this.getValue(), rightValue.getValue());

    return builder.build();
  }
}
