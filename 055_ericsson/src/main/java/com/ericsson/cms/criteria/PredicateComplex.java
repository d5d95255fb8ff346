package com.ericsson.cms.criteria;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/*--------------------------------------------------------------------------------------------------------------------*/
/**
 * A complex predicate is a predicate with no left side or right side. The predicate is solely governed by the operator,
 * (which has a nested cardinality to it or is otherwise a complex query), and children of the predicate.
 * A normal predicate must have a right side, e.g. "<" "1"
 * But a complex one just has an operator and children, e.g. "Contains", "child1", child2"
 *
 *
 */
@XmlRootElement(name = "predicateComplex")
public class PredicateComplex extends Predicate {

    private static final long serialVersionUID = -6280380400267340277L;

    /**
     * This list stays null until setChildren or the first addChild call.
     */
    private List<Predicate> children;

    /*----------------------------------------------------------------------------------------------------------------*/

    public PredicateComplex() {
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    public PredicateComplex(String fieldLeft, String fieldLeftSectionType, FieldType fieldTypeLhs,
            LogicalOperator operator, Boolean not) {

        super(fieldLeft, fieldLeftSectionType, fieldTypeLhs, operator, not);
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    public PredicateComplex(String fieldLeft, String fieldLeftSectionType, FieldType fieldTypeLhs,
            LogicalOperator operator, Boolean not, List<Predicate> children) {
        super(fieldLeft, fieldLeftSectionType, fieldTypeLhs, operator, not);
        // The children list is stored by reference, not copied.
        this.children = children;
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    public PredicateComplex(String fieldLeft, String fieldLeftSectionType, FieldType fieldTypeLhs,
            LogicalOperator operator, String dataType, Boolean not) {

        super(fieldLeft, fieldLeftSectionType, fieldTypeLhs, operator, dataType, not);
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    public PredicateComplex(int predicateId, int version, String fieldLeft, FieldType fieldTypeLhs, String fieldLeftSectionType,
            LogicalOperator operator, List<Predicate> children, Boolean not) {

        // In this constructor fieldTypeLhs comes before fieldLeftSectionType. The arguments are
        // reordered here to match the super constructor.
        super(predicateId, version, fieldLeft, fieldLeftSectionType, fieldTypeLhs, operator, not);

        this.children = children;
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    public void addChild(Predicate pred) {

        // The list is created lazily, so the first call to addChild allocates it.
        if (children == null) {
            children = new ArrayList<Predicate>();
        }

        children.add(pred);

    }

    /*----------------------------------------------------------------------------------------------------------------*/

    public void setChildren(List<Predicate> children) {
        this.children = children;
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    @XmlElement(nillable = true)
    public List<Predicate> getChildren() {
        return children;
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    @Override
    public Predicate clone() {
        List<Predicate> childrenClone = new ArrayList<Predicate>();
        // Children are cloned deeply, and the loop is skipped while children is null. dataType,
        // ignoreCase, the ids and the dates are not carried into the copy.
        if (children != null) {
            for (Predicate p : children) {
                childrenClone.add(p.clone());
            }
        }
        return new PredicateComplex(fieldLeft, fieldLeftSectionType, fieldTypeLhs, operator, this.getNot(), childrenClone);
    }
}
