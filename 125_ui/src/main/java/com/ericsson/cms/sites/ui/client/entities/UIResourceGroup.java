/*
 * Holds a group's id, name, overall status and member resources in a GWT-serializable value object
 * that is filled through constructors or setters. getAllResourceStatusString reads the member list
 * and renders one line per resource, so the group's own status field plays no part in that text.
 */
package com.ericsson.cms.sites.ui.client.entities;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

public class UIResourceGroup implements IsSerializable{
    
    private Long groupId;
    private String groupName;
    private UIResourceStatusEnum status;
    /**
     * Starts as an empty list rather than null, so the status string works before setResources is
     * called. setResources stores whatever list it is given.
     */
    private List<UIResource> resources = new ArrayList<UIResource>();
    
    public UIResourceGroup() {
    }

    public UIResourceGroup(Long groupId, String groupName) {
        this.groupId = groupId;
        this.groupName = groupName;
    }

    public UIResourceGroup(Long groupId, String groupName, UIResourceStatusEnum status) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.status = status;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public List<UIResource> getResources() {
        return resources;
    }

    public void setResources(List<UIResource> resources) {
        this.resources = resources;
    }

    public UIResourceStatusEnum getStatus() {
        return status;
    }

    public void setStatus(UIResourceStatusEnum status) {
        this.status = status;
    }
    
    /**
     * Writes each resource as "name : status", with the status rendered through string
     * concatenation. An empty list yields an empty string.
     */
    public String getAllResourceStatusString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < resources.size(); i++) {
            UIResource resource = resources.get(i);
            sb.append(resource.getName()).append(" : ").append(resource.getStatus());
            // A newline goes only between entries. Two resources A and B whose statuses print as
            // Online and Offline give "A : Online\nB : Offline", with no trailing break.
            if (i != resources.size() - 1) {
                sb.append("\n");
            }
        }
        return sb.toString();
    }

}
