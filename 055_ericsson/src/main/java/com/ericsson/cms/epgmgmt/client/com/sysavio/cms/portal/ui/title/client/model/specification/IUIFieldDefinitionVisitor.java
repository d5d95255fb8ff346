/*
 * Visitor over the concrete field definition kinds, with one visit overload per type; each shown
 * type's accept passes itself, so overload resolution picks the method for that type.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification;

public interface IUIFieldDefinitionVisitor {
    void visit(UIComplexFieldDefinition complexFieldDefinition);

    void visit(UIBooleanFieldDefinition complexFieldDefinition);

    void visit(UIIntegerFieldDefinition complexFieldDefinition);

    void visit(UIFloatFieldDefinition complexFieldDefinition);

    void visit(UIDateFieldDefinition complexFieldDefinition);

    void visit(UITimeFieldDefinition complexFieldDefinition);

    void visit(UIStringFieldDefinition complexFieldDefinition);
}
