package com.sysavio.metadatamanager.search;

/** A node of a metadata XPath and how often it may occur below its parent. */
public class XpathNodeCardinality {

    /** The cardinality of a node that may repeat. */
    public static final int UNBOUNDED = Integer.MAX_VALUE;

    private final String nodeName;
    private final int cardinality;

    public XpathNodeCardinality(String nodeName, int cardinality) {
        this.nodeName = nodeName;
        this.cardinality = cardinality;
    }

    public String getNodeName() {
        return nodeName;
    }

    /** 1 for a node that occurs once, {@link #UNBOUNDED} for one that may repeat. */
    public int getCardinality() {
        return cardinality;
    }

    @Override
    public String toString() {
        return nodeName + (cardinality == 1 ? "" : "*");
    }
}
