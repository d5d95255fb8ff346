/*
 * Represents a jBPM process log entry that records a token at a node, holding that node and an id.
 * Each constructor stamps the current time into the inherited date field, and the token-and-node
 * constructor chains to the no-argument one before setting both.
 */
package com.sysavio.workflow.log.entities;

import java.util.Date;

import org.jbpm.graph.def.Node;
import org.jbpm.graph.exe.Token;
import org.jbpm.logging.log.ProcessLog;

/**
 * A custom node log for domain objects
 */
public class WorkflowNodeLog extends ProcessLog {
    private static final long serialVersionUID = 1L;
    private Node node;
    long id;


    public WorkflowNodeLog() {
        super.date = new Date();
    }

    public WorkflowNodeLog(long id) {
        super.date = new Date();
        this.id = id;
    }

    public WorkflowNodeLog(Token token, Node node) {
        this();
        setNode(node);
        setToken(token);
    }

    public long getId() {
        return id;
    }

    public Node getNode() {
        return node;
    }

    public void setNode(Node node) {
        this.node = node;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        if (node != null) {
            // With no node the text begins at the comma: a token with id 7 and no node gives ",
            // TokenId=7]", and with neither set it is just "]".
            sb.append("[NodeId=" + node.getId());
        }
        if (token != null) {
            sb.append(", TokenId=" + token.getId());
        }
        sb.append("]");
        return sb.toString();
    }
}
