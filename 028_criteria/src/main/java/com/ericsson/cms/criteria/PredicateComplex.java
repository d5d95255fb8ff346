/*
 * Groups child predicates under one predicate, forming a tree in which any child may itself be a
 * PredicateComplex. Children are added one at a time or set as a whole list. clone copies the tree
 * recursively, and hasChanges compares the inherited fields before the child lists.
 */
package com.ericsson.cms.criteria;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "predicateComplex")
public class PredicateComplex extends Predicate {

  private static final long serialVersionUID = -6280380400267340277L;

  /**
   * Null until addChild, a setter or a constructor supplies a list. A list passed in is stored as
   * is, not copied.
   */
  private List<Predicate> children;

  public PredicateComplex() {
  }

  public PredicateComplex(String fieldLeft, String fieldLeftSectionType, FieldType fieldTypeLhs, LogicalOperator operator, Boolean not) {
    super(fieldLeft, fieldLeftSectionType, fieldTypeLhs, operator, not);
  }

  public PredicateComplex(String fieldLeft, String fieldLeftSectionType, FieldType fieldTypeLhs, LogicalOperator operator, Boolean not, List<Predicate> children) {
    super(fieldLeft, fieldLeftSectionType, fieldTypeLhs, operator, not);
    this.children = children;
  }

  public PredicateComplex(String fieldLeft, String fieldLeftSectionType, FieldType fieldTypeLhs, LogicalOperator operator, String dataType, Boolean not) {
    super(fieldLeft, fieldLeftSectionType, fieldTypeLhs, operator, dataType, not);
  }

  /**
   * Takes fieldTypeLhs before fieldLeftSectionType, the reverse of the parent's order, and swaps
   * them back when calling the deprecated parent constructor.
   */
  public PredicateComplex(int predicateId, int version, String fieldLeft, FieldType fieldTypeLhs, String fieldLeftSectionType, LogicalOperator operator, List<Predicate> children, Boolean not) {
    super(predicateId, version, fieldLeft, fieldLeftSectionType, fieldTypeLhs, operator, not);
    this.children = children;
  }


  public void addChild(Predicate pred) {
    // Creating the list on first add lets a predicate built without children still accept them.
    if (children == null) {
      children = new ArrayList<Predicate>();
    }
    children.add(pred);
  }

  public void setChildren(List<Predicate> children) {
    this.children = children;
  }
  @XmlElement(nillable = true)
  public List<Predicate> getChildren() {
    return children;
  }

  @Override
  public Predicate clone() {
    // Each child is copied through its own clone, so nested complex predicates are copied to any
    // depth. A null child list stays null in the copy.
    List<Predicate> childrenClone = null;
    if (children != null) {
      childrenClone = new ArrayList<Predicate>();
      for (Predicate p : children) {
        childrenClone.add(p.clone());
      }
    }
    return new PredicateComplex(fieldLeft,
        fieldLeftSectionType, fieldTypeLhs, operator,
        getNot(), childrenClone);
  }

  @Override
  public boolean hasChanges(Predicate predicate) {
    if (super.hasChanges(predicate)) {
      return true;
    }

    // Reached only when the inherited fields match; a predicate of another class still counts as
    // changed.
    if (!(predicate instanceof PredicateComplex)) {
      return true;
    }

    PredicateComplex predicateComplex = (PredicateComplex) predicate;

    ChangesBuilder builder = new ChangesBuilder();
    // The two child lists themselves are handed to ChangesBuilder, and its result decides the
    // answer.
    builder.appendFields(this.getChildren(), predicateComplex.getChildren());

    return builder.build();
  }
}
