/*
 * Keeps a serializable snapshot of a site's identity fields with its monitored resources, and
 * derives an ONLINE or OFFLINE operation status from them. update copies identity from a Site,
 * setMonitoredResources installs resources, and updateResourcesStatus routes an incoming
 * ResourceStatus to matching resources; both of the latter recompute the status. Equality uses the
 * site id only.
 */
package com.ericsson.cms.sites.core.entities;

import com.sysavio.watchpoint.pmm.entities.ResourceStatus;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/* this pojo is used to cache site related information such as site operation status based on resource status */
public class SiteCachable implements Serializable {

    private static final long serialVersionUID = 1233222342311233822L;

	private Integer id;
    private String externalId;
    private String name;
    private boolean active;
    private SiteType type;
    /**
     * A new instance reports OFFLINE until resources are set, a status update is applied, or
     * setOperationStatus is called, because the constructor does not compute it.
     */
    private OperationStatus operationStatus = OperationStatus.OFFLINE;
    private List<MonitoredResource> monitoredResources;

    public SiteCachable(Site site) {
        update(site);
    }

    /**
     * Copies identity fields only; monitored resources and operation status are kept as they are.
     */
    public void update(Site site) {
        this.id = site.getId();
        this.externalId = site.getExternalId();
        this.name = site.getName();
        this.active = site.isActive();
        this.type = site.getType();
    }

    public Integer getId() {
        return id;
    }

    /**
     * Package-private setters, so outside the package the fields change only through update.
     */
    void setId(Integer id) {
        this.id = id;
    }

    public String getExternalId() {
        return externalId;
    }

    void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
    }

    public boolean isActive() {
        return active;
    }

    void setActive(boolean active) {
        this.active = active;
    }

    public SiteType getType() {
        return type;
    }

    void setType(SiteType type) {
        this.type = type;
    }

    public List<MonitoredResource> getMonitoredResources() {
        return monitoredResources;
    }

    /**
     * Recomputes status at once, so a null or empty list makes the site ONLINE.
     */
    public void setMonitoredResources(List<MonitoredResource> monitoredResources) {
        this.monitoredResources = monitoredResources;
        calculateOperationStatus();
    }

    public OperationStatus getOperationStatus() {
        return operationStatus;
    }

    /**
     * A group-only resource matches when the status names its group; any other resource matches
     * when its map already holds the status id. One status can update several resources. A null
     * resource list returns false without recomputing, while a status that matches nothing still
     * triggers a recompute.
     */
    public boolean updateResourcesStatus(ResourceStatus status) {
        boolean updated = false;
        if (this.monitoredResources == null) {
            return false;
        }
        for (MonitoredResource monitoredResource : monitoredResources) {
            if (monitoredResource.isGroupOnly()) {
                if (status.getGroupNames().contains(monitoredResource.getGroupName())) {
                    monitoredResource.addResourceStatus(status);
                    updated = true;
                }
            } else {
                if (monitoredResource.getResourceStatuses().containsKey(status.getId())) {
                    monitoredResource.addResourceStatus(status);
                    updated = true;
                }
            }
        }
        calculateOperationStatus();
        return updated;
    }

    /**
     * The first OFFLINE resource settles the result and later resources are not evaluated; e.g.
     * with three resources whose second is OFFLINE, the third is skipped. Any value other than
     * OFFLINE counts toward ONLINE.
     */
    private void calculateOperationStatus() {
        // Calculate Operation Status
        if (monitoredResources == null || monitoredResources.isEmpty()) {
            this.operationStatus = OperationStatus.ONLINE;
        } else {
            for (MonitoredResource monitoredResource : monitoredResources) {
                OperationStatus status = monitoredResource.calculateOperationStatus();
                if (status == OperationStatus.OFFLINE) {
                    this.operationStatus = OperationStatus.OFFLINE;
                    return;
                }
            }
            this.operationStatus = OperationStatus.ONLINE;
        }
    }

    /**
     * A value set here lasts only until the next setMonitoredResources or updateResourcesStatus
     * recomputes it.
     */
    public void setOperationStatus(OperationStatus operationStatus) {
        this.operationStatus = operationStatus;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // getClass, unlike instanceof, makes instances of different classes unequal even with the
        // same id.
        if (o == null || getClass() != o.getClass())
            return false;
        SiteCachable that = (SiteCachable) o;
        return Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
