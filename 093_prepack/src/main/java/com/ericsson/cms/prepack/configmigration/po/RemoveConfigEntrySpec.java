/*
 * Lists entry keys to remove from a config file, either as explicit steps or as one flat list.
 * getSteps turns the flat list into a single step when no steps were set. Explicit steps always
 * win, and null is returned when neither form is present.
 */
package com.ericsson.cms.prepack.configmigration.po;

import java.util.ArrayList;
import java.util.List;

public class RemoveConfigEntrySpec {
    private List<RemoveConfigEntryStep> steps;
    private List<String> entriesToRemove;
    
    public List<RemoveConfigEntryStep> getSteps() {
        // The one-step list is rebuilt on every call and shares the same entriesToRemove list
        // rather than a copy.
        if(this.steps ==null && entriesToRemove!=null)
        {
            List<RemoveConfigEntryStep> singleStep = new ArrayList<RemoveConfigEntryStep>();
            RemoveConfigEntryStep step =  new RemoveConfigEntryStep();
            step.setEntriesToRemove(entriesToRemove);
            singleStep.add(step);
            return singleStep;            
        }        
        return this.steps;
    }
    public void setSteps(List<RemoveConfigEntryStep> steps) {
        this.steps = steps;
    }
    public List<String> getEntriesToRemove() {
        return entriesToRemove;
    }
    public void setEntriesToRemove(List<String> entriesToRemove) {
        this.entriesToRemove = entriesToRemove;
    }
}
