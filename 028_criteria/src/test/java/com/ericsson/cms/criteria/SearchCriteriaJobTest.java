/*
 * Builds a two-level criteria list and checks that JAXB XML and Jackson JSON copies compare
 * unchanged through hasChanges, that an edit to a nested predicate is detected, and that
 * getAsOptimizedTree keeps the AND root with the name predicate on the left. A second test
 * round-trips a field-to-field predicate whose right-hand type is null.
 */
package com.ericsson.cms.criteria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ericsson.cms.criteria.ret.RetOperand;
import com.ericsson.cms.criteria.ret.RetOperator;
import com.ericsson.cms.criteria.ret.RetTree;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;

import javax.xml.bind.JAXBContext;

import org.junit.Test;

/**
 * A saved search's criteria (title = "Up" AND (provider IN [HBO, FOX] OR NOT genre contains
 * "Horror")) survive the XML and JSON forms they are stored and sent in, and turn into the
 * expression tree the search runs.
 */
public class SearchCriteriaJobTest {

    /**
     * The AND list holds the name predicate first and the OR list second, and the tree assertions
     * depend on that order.
     */
    private static ExpList criteria() {
        ExpList or = new ExpList(ExpList.OR);
        or.addItem(new ExpValue(new PredicateRightValue("/Title/Provider", "TITLE", FieldType.PMM_TITLE,
                Arrays.asList("HBO", "FOX"), LogicalOperator.IN, "string", false)));
        // Its trailing true is the flag whose inverted operator the tree test checks.
        or.addItem(new ExpValue(new PredicateRightValue("/Title/Genre", "TITLE", FieldType.ASSET,
                Arrays.asList("Horror"), LogicalOperator.CONTAINS, "string", true)));
        ExpList and = new ExpList(ExpList.AND);
        and.addItem(new ExpValue(new PredicateRightValue("/Title/Name", "TITLE", FieldType.ASSET,
                Arrays.asList("Up"), LogicalOperator.EQUAL, "string", false)));
        and.addItem(or);
        return and;
    }

    @Test
    public void criteriaRoundTripAndBuildTheSearchTree() throws Exception {
        ExpList original = criteria();

        // Only ExpList is named, and the nested node and predicate classes are reached through it.
        JAXBContext ctx = JAXBContext.newInstance(ExpList.class);
        StringWriter xml = new StringWriter();
        ctx.createMarshaller().marshal(original, xml);
        ExpList fromXml = (ExpList) ctx.createUnmarshaller().unmarshal(new StringReader(xml.toString()));
        assertFalse(xml.toString(), original.hasChanges(fromXml));

        // the derived "empty"/"hasCriteria" properties are written but not read back, so the
        // reader ignores unknown properties as the program's JSON readers do (e.g. ApiRequest)
        ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        String json = mapper.writeValueAsString(original);
        // Read through the ExpNode base type, so the JSON must carry enough for Jackson to pick
        // ExpList, or the cast fails.
        ExpList fromJson = (ExpList) mapper.readValue(json, ExpNode.class);
        assertFalse(json, original.hasChanges(fromJson));
        // Node 1 is the OR list and its node 0 the provider predicate, whose two values must come
        // back as a list.
        PredicateRightValue provider = (PredicateRightValue) ((ExpValue) ((ExpList) fromJson.getNodes().get(1)).getNodes().get(0)).getPredicate();
        assertEquals(Arrays.asList("HBO", "FOX"), provider.getValue());

        ((ExpValue) fromJson.getNodes().get(0)).getPredicate().setFieldLeft("/Title/Summary");
        // Changing the left field on one copy makes hasChanges true, so the comparison reaches
        // fields of nested predicates.
        assertTrue(original.hasChanges(fromJson));

        // The tree is built from the XML copy, which also checks that the unmarshalled nodes are
        // complete enough to convert.
        RetTree tree = fromXml.getAsOptimizedTree();
        RetOperator root = (RetOperator) tree.getRoot();
        assertEquals("AND", root.getOperator());
        assertEquals("/Title/Name", ((RetOperand) root.getLeft()).getPredicate().getFieldLeft());
        RetOperator or = (RetOperator) root.getRight();
        assertEquals("OR", or.getOperator());
        // the negated "contains" is searched as its inverse
        assertEquals(LogicalOperator.CONTAINS.invert(), ((RetOperand) or.getRight()).getPredicate().getSearchComplientOperator());
    }

    @Test
    public void aFieldToFieldPredicateWithoutARightTypeIsReadBack() throws Exception {
        // The right-hand field's type is null, and the round trip must still compare equal.
        ExpList original = new ExpList(ExpList.AND);
        original.addItem(new ExpValue(new PredicateRightField("/Title/Name", "TITLE", FieldType.ASSET,
                "/Title/Summary", "TITLE", null, LogicalOperator.EQUAL, "string", false, false)));

        JAXBContext ctx = JAXBContext.newInstance(ExpList.class);
        StringWriter xml = new StringWriter();
        ctx.createMarshaller().marshal(original, xml);
        ExpList fromXml = (ExpList) ctx.createUnmarshaller().unmarshal(new StringReader(xml.toString()));
        // Equality after unmarshalling shows that the null type neither fails the read nor comes
        // back as a different value.
        assertFalse(xml.toString(), original.hasChanges(fromXml));
    }
}
