/*
 * Holds one cluster job, filled by parse from a ClusterJobStatus element. Text fields are copied
 * as they are, LastModified becomes a Calendar, and ClusterId is wrapped in a Guid. JobType and
 * Status are looked up among the fixed code values, so unknown text fails the parse. The getters
 * return what parse stored.
 */
package vod.oss.tv2.microsoft;

import com.microsoft.www.tv2.server.vod.JobStatusCode;
import com.microsoft.www.tv2.server.vod.JobType;
import com.microsoft.www.tv2.server.vod.Xml;

import java.util.Calendar;

import org.apache.axiom.om.OMElement;

/**
 * One job of a MediaRoom branch cluster on an asset: its kind, status and cluster.
 */
public class ClusterJobStatus {

    private String providerAssetId;
    private String providerId;
    private Calendar lastModified;
    private Guid clusterId;
    private JobType jobType;
    private JobStatusCode status;

    public String getProviderAssetId() {
        return providerAssetId;
    }

    public String getProviderId() {
        return providerId;
    }

    public Calendar getLastModified() {
        return lastModified;
    }

    public Guid getClusterId() {
        return clusterId;
    }

    public JobType getJobType() {
        return jobType;
    }

    public JobStatusCode getStatus() {
        return status;
    }

    public static ClusterJobStatus parse(OMElement element) {
        ClusterJobStatus job = new ClusterJobStatus();
        job.providerAssetId = Xml.text(element, "ProviderAssetId");
        job.providerId = Xml.text(element, "ProviderId");
        // LastModified must be valid xsd:dateTime text, or the date conversion throws.
        job.lastModified = Xml.dateTime(Xml.text(element, "LastModified"));
        // Guid keeps the text as given, including null when the element is missing. It does not
        // override equals, so compare the getGuid() strings, not the Guid objects.
        job.clusterId = new Guid(Xml.text(element, "ClusterId"));
        // Only Copy and Delete are accepted; for example, the text Delete gives JobType.Delete.
        // Any other text throws IllegalArgumentException.
        job.jobType = JobType.Factory.fromValue(Xml.text(element, "JobType"));
        // Status must be Any, Failed or Succeeded.
        job.status = JobStatusCode.Factory.fromValue(Xml.text(element, "Status"));
        return job;
    }

    /** A cluster's id. */
    public static class Guid {
        private final String guid;

        public Guid(String guid) {
            this.guid = guid;
        }

        public String getGuid() {
            return guid;
        }
    }
}
