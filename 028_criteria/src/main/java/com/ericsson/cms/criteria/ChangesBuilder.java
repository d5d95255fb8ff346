package com.ericsson.cms.criteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Collects pairs of values and reports whether any pair differs. The two lists grow together, so
 * index i in one always pairs with index i in the other.
 */
public class ChangesBuilder {

    private List<Object> leftFields = new ArrayList<>();
    private List<Object> rightFields = new ArrayList<>();

    /**
     * Appends a pair of fields to be compared by {@link #build()}.
     * @param leftField
     * @param rightField
     * @return this builder
     */
    public ChangesBuilder appendFields(Object leftField, Object rightField) {
        this.leftFields.add(leftField);
        this.rightFields.add(rightField);
        return this;
    }

    /**
     * if all appended fields are equal the method returns false,
     * if one of the fields are not equal the method returns true
     * @return true if any appended pair of fields differs
     */
    public boolean build() {
        // Stops at the first differing pair; later pairs are not examined.
        for (int i = 0; i < leftFields.size(); i++) {
            Object left = leftFields.get(i);
            Object right = rightFields.get(i);
            if (checkField(left, right))
                return true;
        }
        return false;
    }

    /**
     * Checks the changes by field type.
     * Checks also for changes in Sets
     * Checks also for changes in List
     * Checks also for changes in EntityChangeRecord
     * @param left
     * @param right
     * @return true if the one of the field has different value than the other
     */
    private boolean checkField(Object left, Object right) {
        // Order matters: a value that is both an EntityChangeRecord and a List or Set is compared
        // through hasChanges, and a List is never treated as a Set.
        if (isEntityChangeRecord(left, right))
            return entityChangeRecordChanged((EntityChangeRecord) left, (EntityChangeRecord) right);
        // Only one side needs to be a List; the cast then passes null or a List, and a non-List
        // other side fails the cast.
        if (isList(left, right))
            return listChanged((List) left, (List) right);
        if (isSet(left, right))
            return setChanged((Set) left, (Set) right);
        // Plain values fall back to equals, so two nulls count as unchanged.
        return !Objects.equals(left, right);
    }

    // Checks if one of the objects is Set
    private boolean isSet(Object left, Object right) {
        return left instanceof Set || right instanceof Set;
    }

    // Checks if one of the objects is List
    private boolean isList(Object left, Object right) {
        return left instanceof List || right instanceof List;
    }

    //Checks if one of the objects is of type EntityChangeRecord.
    private boolean isEntityChangeRecord(Object left, Object right) {
        return left instanceof EntityChangeRecord || right instanceof EntityChangeRecord;
    }

    //Checks if the two lists are differs.
    //If one of the list is null and the other list is empty they are considered as equal
    //If both lists are empty the method considers as equal.
    //If both lists contains nothing the the method returns false.
    //If both list sizes are differ the method returns true.
    //After all the conditions above the method iterates the list objects and check for changes - by calling checkField method.
    private boolean listChanged(List left, List right) {
        // A null list and an empty list count as the same, so null versus [] is no change.
        if (nullOrEmptyList(left))
            return !nullOrEmptyList(right);
        else if (nullOrEmptyList(right))
            return true;
        // Elements are compared in order, so [a, b] versus [b, a] is a change.
        if (left.size() != right.size())
            return true;
        for (int i = 0; i < left.size(); i++) {
            // Recursing through checkField lets nested lists, sets and records keep their own
            // rules.
            if (checkField(left.get(i), right.get(i)))
                return true;
        }
        return false;
    }

    //Checks if the two sets are differs.
    //If one of the sets is null and the other set is empty they are considered as equal
    //If both sets are empty the method considers as equal.
    private boolean setChanged(Set left, Set right) {
        // Unlike lists, a non-empty left set against a null right set reaches left.equals(null),
        // which returns false and so counts as a change.
        if (nullOrEmptyList(left))
            return !nullOrEmptyList(right);
        return !left.equals(right);
    }

    //Checks if two EntityChangeRecord are deeply equals.
    //If one of the EntityChangeRecord is null and the other not the method returns true
    //If both EntityChangeRecord are nulls the method returns false
    //If the EntityChangeRecord class types are different the method returns true
    //the true or false are returned based on EntityChangeRecord.hasChanges(EntityChangeRecord second) property
    private boolean entityChangeRecordChanged(EntityChangeRecord left, EntityChangeRecord right) {
        if (left == null)
            return right != null;
        else if (right == null)
            return true;
        // Different concrete classes always count as a change, even when both would report no
        // differences.
        if(!left.getClass().getName().equals(right.getClass().getName()))
            return true;
        // hasChanges is an unchecked call here; each implementation decides how to treat the
        // argument.
        return left.hasChanges(right);
    }

    /**
     * If the collection is null the method returns true
     * Otherwise if it is empty the method returns true.
     * @param list
     * @return true if the collection is null or empty
     */
    private boolean nullOrEmptyList(Collection list) {
        if (list == null)
            return true;
        return list.isEmpty();
    }

}
