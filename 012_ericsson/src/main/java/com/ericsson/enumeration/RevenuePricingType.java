package com.ericsson.enumeration;

/**
 * A revenue pricing row: revenue share (RS) or tiered pricing (TP).
 */
public enum RevenuePricingType {
	RS, TP
}
