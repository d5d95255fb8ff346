/*
 * Accumulates the outcome of rule runs for one title: whether the title was modified, action
 * messages, targeted site ids, rule packages run, content processing template names, license ids
 * and a priority. Results of several runs are combined with merge, which folds in only results
 * whose title is equal. Getters hand out the stored collections and setters store the given ones,
 * so callers share them rather than getting copies.
 */
package com.sysavio.marvin.udt;

import com.sysavio.watchpoint.pmm.entities.Title;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Results of running rules against a title.
 */
public class RuleResults implements Serializable {
    
    /** Serial ID */
    private static final long serialVersionUID = 1433377660067537742L;

    private Title title;
    
    private boolean modified;
    
    /**
     * TrePackage keeps Object identity equality, so the set removes only repeats of the same
     * instance; ranRuleType matches by name instead.
     */
    private Set<TrePackage> ruleTypesRun = new HashSet<TrePackage>();

    private List<String> templateNames = new java.util.ArrayList<String>();
    
    /**
     * Stays null until the first addLicenseId; getLicenseIds hides the null behind a fresh empty
     * list.
     */
    private List<Long> licenseIds;
    
    private List<ActionMessage> messages;
    
    private Set<Integer> siteIds = new HashSet<Integer>();
    
    private Priority priority;
    
        
    // --------- Constructors
    
    public RuleResults(Title title) {
        // Only messages is created here; priority and licenseIds start null.
        this.title = title;
        modified = false;
        messages = new ArrayList<ActionMessage>();
    }
    
    public RuleResults(Title title, boolean modified) {
        this(title);
        this.modified = modified;        
    }

    // --------- Getters/Setters
    public void setTitle(Title title) {
        this.title = title;
    }

    public Title getTitle() {
        return title;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }
    
    public boolean isModified() {
        return modified;
    }
    
    public void setMessages(List<ActionMessage> messages) {
        this.messages = messages;
    }
    
    public List<ActionMessage> getMessages() {
        return messages;
    }
    
    
    public Set<Integer> getSiteIds() {
        return siteIds;
    }

    public void setSiteIds(Set<Integer> siteIds) {
        this.siteIds = siteIds;
    }
    
    public void addSiteId(Integer siteId) {
        this.siteIds.add(siteId);
    }

    @Override
    public String toString() {
        // Needs a non-null title and messages list, or a NullPointerException is thrown.
        String out = title.toString();
        out += " " + messages.toString();
        return out;
    }

    public void addRuleTypeRun(TrePackage tpackage) {
        this.ruleTypesRun.add(tpackage);
    }
    
    public boolean ranRuleType(String tpackage) {
        // Linear scan by name: after addRuleTypeRun(new TrePackage(TrePackage.TARGETING)),
        // ranRuleType("TARGETING") is true; a package with a null name throws
        // NullPointerException.
        for (TrePackage tpack : this.ruleTypesRun) {
            if (tpack.getName().equals(tpackage)) return true;
        }
        return false;
    }
    
    /**
     * Merge the new results into our results.
     * @param rr
     */
    public void merge(RuleResults rr) {
        // Results for an unequal title are ignored without notice; a null title on rr throws
        // NullPointerException.
        if (rr.getTitle().equals(this.getTitle())) {            
            messages.addAll(rr.getMessages());            
            siteIds.addAll(rr.getSiteIds());
            // Modified is sticky: a false in rr never clears a true already held here.
            if (rr.isModified()) this.setModified(rr.isModified());
            this.templateNames.addAll(rr.getTemplateNames());
            // take highest priority found...
            if (this.priority == null || 
                    (rr.priority != null && rr.priority.ordinal() > this.priority.ordinal())) {
                this.setPriority(rr.priority);
            }
            // Reads the field directly so a null list is skipped; duplicate ids are kept because
            // licenseIds is a list.
            if (rr.licenseIds != null) {
                for (Long licId : rr.licenseIds) {
                    this.addLicenseId(licId);
                }
            }
        }
    }
    
    public boolean ranContentProcessingTemplate() {
        // True once any template name is held; throws NullPointerException if setTemplateNames
        // stored null.
        return this.templateNames.size() > 0;
    }

    public void setTemplateNames(List<String> templateNames) {
        this.templateNames = templateNames;
    }

    public List<String> getTemplateNames() {
        return templateNames;
    }

    public Priority getPriority() {
        return priority;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    public List<Long> getLicenseIds() {
        // This empty list is not stored, so adding to it does not change these results;
        // addLicenseId must be used instead.
        if (licenseIds == null) return new ArrayList<Long>();
        return licenseIds;
    }

    public void addLicenseId(Long licenseId) {
        if (this.licenseIds == null) this.licenseIds = new ArrayList<Long>();
        this.licenseIds.add(licenseId);
    }

}
