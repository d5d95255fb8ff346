/*
 * Task list bound to XML under the root name "resourceList", with a computed total attribute and
 * one "task" element for each entry.
 */
package com.ericsson.cms.epgmgmt.data;

import com.ericsson.cms.epgmgmt.entity.Task;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "resourceList")
public class TaskList {

    private List<TaskVO> tasks = new ArrayList<TaskVO>();

    /**
     * add Task to be list
     * 
     * @param task
     * @param url
     */
    public TaskVO addTask(Task task, String url) {
        TaskVO tr = new TaskVO(task, url.endsWith("/") ? (url + task.getUuid()) : url + "/" + task.getUuid());
        tasks.add(tr);
        return tr;
    }

    @XmlAttribute(name = "total")
    public int getTotal() {
        // Computed from the list on each call, so it always matches the number of task elements
        // written.
        return tasks.size();
    }

    @XmlElement(name = "task")
    public List<TaskVO> getTasks() {
        return tasks;
    }

    public void setTasks(List<TaskVO> tasks) {
        this.tasks = tasks;
    }
}
