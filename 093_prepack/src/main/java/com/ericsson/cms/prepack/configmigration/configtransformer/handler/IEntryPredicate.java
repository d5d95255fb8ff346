/*
 * A yes/no test over a DOM document, scoped by a group name.
 */
package com.ericsson.cms.prepack.configmigration.configtransformer.handler;

import org.w3c.dom.Document;

public interface IEntryPredicate {
    boolean evaluate(String group, Document doc);
}
