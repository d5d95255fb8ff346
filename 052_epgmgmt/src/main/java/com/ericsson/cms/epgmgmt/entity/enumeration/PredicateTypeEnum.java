package com.ericsson.cms.epgmgmt.entity.enumeration;

import com.ericsson.cms.epgmgmt.entity.rule.predicate.AppendPredicate;
import com.ericsson.cms.epgmgmt.entity.rule.predicate.CopyToPredicate;
import com.ericsson.cms.epgmgmt.entity.rule.predicate.DateAddPredicate;
import com.ericsson.cms.epgmgmt.entity.rule.predicate.DateSubPredicate;
import com.ericsson.cms.epgmgmt.entity.rule.predicate.LTrimPredicate;
import com.ericsson.cms.epgmgmt.entity.rule.predicate.LogPredicate;
import com.ericsson.cms.epgmgmt.entity.rule.predicate.NumberAddPredicate;
import com.ericsson.cms.epgmgmt.entity.rule.predicate.NumberSubPredicate;
import com.ericsson.cms.epgmgmt.entity.rule.predicate.Predicate;
import com.ericsson.cms.epgmgmt.entity.rule.predicate.PrefixPredicate;
import com.ericsson.cms.epgmgmt.entity.rule.predicate.RTrimPredicate;
import com.ericsson.cms.epgmgmt.entity.rule.predicate.ReplacePredicate;
import com.ericsson.cms.epgmgmt.entity.rule.predicate.UpdatePredicate;
import com.ericsson.cms.epgmgmt.entity.rule.predicate.UseExpressionPredicate;

import org.apache.commons.lang.StringUtils;

/**
 * Links each rule predicate label to its implementing class, so lookups work in both directions.
 * Labels and classes must each stay unique, because lookups return the first constant that
 * matches. Adding a predicate class means adding a constant here.
 */
public enum PredicateTypeEnum {

    /**
     * enum constant for the Update predicate.
     */
    UPDATE("Update", UpdatePredicate.class),
    /**
     * enum constant for the DateAdd predicate.
     */
    DATE_ADD("DateAdd", DateAddPredicate.class),
    /**
     * enum constant for the DateSub predicate.
     */
    DATE_SUB("DateSub", DateSubPredicate.class),
    /**
     * enum constant for the Append predicate.
     */
    APPEND("Append", AppendPredicate.class),
    /**
     * enum constant for the CopyTo predicate.
     */
    COPY_TO("CopyTo", CopyToPredicate.class),
    /**
     * enum constant for the LTrim predicate.
     */
    LTRIM("LTrim", LTrimPredicate.class),
    /**
     * enum constant for the RTrim predicate.
     */
    RTRIM("RTrim", RTrimPredicate.class),
    /**
     * enum constant for the NumberAdd predicate.
     */
    NUMBER_ADD("NumberAdd", NumberAddPredicate.class),
    /**
     * enum constant for the NumberSub predicate.
     */
    NUMBER_SUB("NumberSub", NumberSubPredicate.class),
    /**
     * enum constant for the Prefix predicate.
     */
    PREFIX("Prefix", PrefixPredicate.class),
    /**
     * enum constant for the Replace predicate.
     */
    REPLACE("Replace", ReplacePredicate.class),
    /**
     * enum constant for the UseExpression predicate.
     */
    USE_EXPRESSION("UseExpression", UseExpressionPredicate.class),
    /**
     * enum constant for the Log predicate.
     */
    LOG("Log", LogPredicate.class);

    private String text;

    private Class<? extends Predicate> type;

    private PredicateTypeEnum(String text, Class<? extends Predicate> type) {
        this.text = text;
        this.type = type;
    }

    @Override
    public String toString() {
        return this.text;
    }

    /**
     * Same value as toString(). It is the label matched by fromText.
     */
    public String getText() {
        return this.text;
    }

    public Class<? extends Predicate> getType() {
        return this.type;
    }

    /**
     * Get the predicate type by the text specified.
     * 
     * @param text
     *            the text of the predicate type.
     * @return the predicate type enumeration.
     * @throws IllegalArgumentException
     *             if the text is not a predicate type label text.
     */
    public static PredicateTypeEnum fromText(String text) {
        // Exact, case-sensitive label match. StringUtils.equals lets a null text miss without
        // throwing, so null ends in the IllegalArgumentException below.
        for (PredicateTypeEnum t : PredicateTypeEnum.values()) {
            if (StringUtils.equals(text, t.getText())) {
                return t;
            }
        }

        throw new IllegalArgumentException(PredicateTypeEnum.class.getSimpleName() + "[" + text + "] not exists");
    }

    /**
     * Get the predicate type enumeration by its class instance.
     * 
     * @param type
     *            a predicate type an instance of the <code>Class</code> class.
     * @return the predicate type enumeration.
     * @throws IllegalArgumentException
     *             if the <code>type</code> is not a predicate type instance.
     */
    public static PredicateTypeEnum fromType(Class<? extends Predicate> type) {
        for (PredicateTypeEnum t : PredicateTypeEnum.values()) {
            // Class equality, not assignability: a subclass of a listed predicate class is not
            // found.
            if (t.getType().equals(type)) {
                return t;
            }
        }

        throw new IllegalArgumentException(PredicateTypeEnum.class.getSimpleName() + "[" + type.getSimpleName()
                + "] not exists");
    }

}
