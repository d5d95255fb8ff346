/*
 * Declares one visit overload per field-definition class, so a visitor chooses its handling by the
 * concrete type when a definition's accept method calls back into it.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification;

/**
 * Visitor interface for UIFieldDefinition classes
 */
public interface IUIFieldDefinitionVisitor {

	void visit(UIComplexFieldDefinition definition);

	void visit(UIBooleanFieldDefinition definition);

	void visit(UIIntegerFieldDefinition definition);

	void visit(UIFloatFieldDefinition definition);

	void visit(UIDateFieldDefinition definition);

	void visit(UITimeFieldDefinition definition);

	void visit(UIStringFieldDefinition definition);

}
