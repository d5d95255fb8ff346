package com.ericsson.cms.sites.dependency;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * Holds site-to-children dependency edges plus a root set; only sites with at least one child are
 * keys in the adjacency map.
 */
public class DependencyGraph {

	private Logger logger = Logger.getLogger(DependencyGraph.class);
	private static final String ID = "id";
	private static final String DEPENDS_ON = "dependson";

	// Keep site to sites dependency i.e. <site, children> dictionary
	Map<Integer, List<Integer>> sitesAdjacencyList = new ConcurrentHashMap<Integer, List<Integer>>();
    /**
     * Insertion order is kept so BFS over all roots visits roots in the order they were added.
     */
    Set<Integer> rootList = new LinkedHashSet<Integer>();
    // version of current graph
    Long currentVersion = 0L;
    
    // keep a list of active sites
    private Set<Integer> activeSites = new HashSet<Integer>();
    
	public Long getCurrentVersion() {
        return currentVersion;
    }

    public Map<Integer, List<Integer>> getsitesAdjacencyList() {
        return sitesAdjacencyList;
    }

    public Set<Integer> getRootList() {
        return rootList;
    }

    /**
     * The constructor is not synchronized; the object should not be shared before it returns.
     */
    public DependencyGraph(JSONArray sites, Long version) throws JSONException {
    	Load(sites, version);
    }
    
    // Public call for reload
    public synchronized void Refresh(JSONArray sites, Long version) throws JSONException {
    	Load(sites, version);
    }
    
    /**
     * A non-empty list replaces the site's children; a null or empty list removes the site as a
     * source instead.
     */
    public synchronized void update(Integer siteId, List<Integer> dependOnSites) {
    	long t1 = System.currentTimeMillis();
 		// ignore an entry that has no children
		if (dependOnSites != null && dependOnSites.size() != 0) {
			boolean deleteHistoryAction = false;
			List<Integer> dependOnSitesHistory = null;
			if (!sitesAdjacencyList.containsKey(siteId)) {
				deleteHistoryAction = true;
			} else {
				dependOnSitesHistory = sitesAdjacencyList.get(siteId);
			}
			// retrieve list of sites that this update site is dependent on before this update.
			List<Integer> dependsOnSitesBeforeUpdate = getChildren(siteId);
			sitesAdjacencyList.put(siteId, dependOnSites);
			// Only cycles reachable from this site are checked; on a cycle the previous entry is
			// restored (or removed if there was none) before throwing, leaving the graph
			// unchanged.
			if (hasCycle(siteId)) {
				if (deleteHistoryAction) {
					sitesAdjacencyList.remove(siteId);
				} else {
					sitesAdjacencyList.put(siteId, dependOnSitesHistory);
				}
				logger.debug("Sites Graph update end time:  " + System.currentTimeMillis());
				throw new IllegalArgumentException("this update resulted in sites graph cyclic");
			}
			// With no roots yet, the updated site is the first source and becomes the root.
			if(rootList.isEmpty()) {
				rootList.add(siteId);
			} else {
				updateRootListForUpdateSite(siteId, dependsOnSitesBeforeUpdate, dependOnSites);
			}
		} else {
			// update entry with no children. remove it from sitesAdjacencyList
			if (sitesAdjacencyList.containsKey(siteId)) {
				// Must run before the remove, since it reads the site's children from the map to
				// promote them.
				updateRootListForDeleteSite(siteId);
				sitesAdjacencyList.remove(siteId);
			}
		}
		long t2 = System.currentTimeMillis();			
		logger.debug("Time taken to update sites graph - time:" + (t2-t1) + " ms");
    }
    
    /**
     * Removes the site as a source and drops it from every child list; parents left with no
     * children are removed as well.
     */
    public synchronized void delete(Integer siteId) {
    	long t1 = System.currentTimeMillis();
    	if (sitesAdjacencyList.containsKey(siteId)) {
    		updateRootListForDeleteSite(siteId);
    	}
		// remove deleted id from sites that depend on it,i.e Map<Integer, List<Integer>> sitesAdjacencyList
		List<Integer> toRemove = new ArrayList<Integer>();
		toRemove.add(siteId);
		// make a copy to enable concurrent modification
		Map<Integer, List<Integer>> siteAdjList = new HashMap<Integer, List<Integer>>(sitesAdjacencyList);
		for (Map.Entry<Integer, List<Integer>> e : siteAdjList.entrySet()) {
			List<Integer> values = new ArrayList<Integer>(e.getValue());
			if (values.contains(siteId)){
				// remove(Object) with an Integer removes the matching value, not the element at
				// that index.
				values.remove(siteId);
				sitesAdjacencyList.put(e.getKey(), values);
			}
			// Ignore source site with no children
			if (values.size() == 0) {
				toRemove.add(e.getKey());
			}
		}
		for (Integer id : toRemove) {
			sitesAdjacencyList.remove(id);
			rootList.remove(id);
		}
		long t2 = System.currentTimeMillis();			
		logger.debug("Time taken to delete sites graph - time:" + (t2-t1) + " ms");
    }
    
    // Since this is an update call. We need to look at what graph was before the update and take appropriate action.
    private void updateRootListForUpdateSite(Integer siteId, List<Integer> dependsOnSitesBeforeUpdate, List<Integer> dependOnSites) {
    	List<Integer> rlist = new ArrayList<Integer>(rootList);
		Boolean noParent = getParents(siteId).isEmpty();
		if (noParent) {
			// For a site with no parents, every root it now depends on stops being a root and the
			// site itself is added.
			for(Integer root:rlist){
				// Standard procedure
				if(dependOnSites.contains(root)){
					rootList.remove(root);
					rootList.add(siteId);
				}else{
					rootList.add(siteId);
				}
			}	
			// look at graph before update if we need to add old roots sites back to the rootlist.
		} else {
			for (Integer root : rlist) {
				// Remove if it belongs to that parent calling it.
				if (dependOnSites.contains(root)) {
					rootList.remove(root);
				}
			}
		}
		if (dependsOnSitesBeforeUpdate != null && dependsOnSitesBeforeUpdate.size() > 0) {
			for (Integer site : dependsOnSitesBeforeUpdate) {
				// A former child that is no longer depended on, has no other parent and has children of its own becomes a root
				if (!dependOnSites.contains(site) && !getChildren(site).isEmpty() && getParents(site).isEmpty()) {
					rootList.add(site);
				}
			}
		}	
    }
    
    // Since this is a delete call. We need to.. update sites that had this site as a root.
    private void updateRootListForDeleteSite(Integer siteId) {
    	rootList.remove(siteId);
    	// If site that was deleted is a root we need to check who's going to be a root.
		List<Integer> children = getChildren(siteId);
		for (Integer child : children) {
			List<Integer> parents = getParents(child);
			if (sitesAdjacencyList.containsKey(child) && Collections.frequency(parents, siteId) == parents.size()) {
				rootList.add(child);
			}
		}
    }
    
    public String toJSON() throws JSONException {
    	
    	long t1 = System.currentTimeMillis();
        JSONArray arr = new JSONArray();
        
        for (Map.Entry<Integer, List<Integer>> s : sitesAdjacencyList.entrySet()) {
               JSONObject jo = new JSONObject();
               jo.put(ID, s.getKey());
               jo.put(DEPENDS_ON, toChildJSON(s.getValue()));
               arr.put(jo);
        }
        long t2 = System.currentTimeMillis();			
		logger.debug("Time taken to convert sites graph to JSON - time:" + (t2-t1) + " ms");
		
        return arr.toString();
    }
    
    private JSONArray toChildJSON(List<Integer> siteIds) throws JSONException{
    	JSONArray children = new JSONArray();
        // Null or empty input yields an empty array, so a site with no recorded children
        // serialises with an empty dependson list.
        if(siteIds != null && siteIds.size()>0)
        {
        	for(Integer siteId: siteIds)
        	{
        		JSONObject cjo = new JSONObject();
                cjo.put(ID, siteId);
                children.put(cjo);
        	}
        	return children;
        }
        return children;
    }
    
    /*
     * Graph with only a particular site and nothing else
     */
    public String toJSON(Integer siteId) throws JSONException{
    	
        JSONObject jo = new JSONObject();
        jo.put(ID, siteId);
        jo.put(DEPENDS_ON, toChildJSON(this.sitesAdjacencyList.get(siteId)));
        		
        return jo.toString();
    }

    /*
     * Graph with only a particular site and its children
     */
    public String toJSON(Integer siteId, List<Integer>siteIds) throws JSONException{
        JSONObject jo = new JSONObject();
        jo.put(ID, siteId);
        jo.put(DEPENDS_ON, toChildJSON(siteIds));
        return jo.toString();
    }
    
    /**
     * Builds the JSON the graph would have after an update or delete, without changing the graph
     * itself.
     */
    public synchronized String getJSON(Integer siteId, List<Integer>siteIds, boolean delete) throws JSONException {
    	if (delete) {
    		return deleteJSON(siteId);
    	} 
    	return updateJSON(siteId, siteIds);
    }

    // Best attempt. This method will work on the sites graph directly rather than converting to JSON
    // and then having to loop over simple lists
    private String updateJSON(Integer siteId, List<Integer>siteIds) throws JSONException {
    	long t1 = System.currentTimeMillis();
        JSONArray arr = new JSONArray();
        boolean found = false;
        boolean remove = false;
        
        // A null or empty child list means the site would stop being a source, so its entry is
        // omitted.
        if (siteIds == null || siteIds.size() == 0) {
        	remove = true;
        }
        for (Map.Entry<Integer, List<Integer>> s : sitesAdjacencyList.entrySet()) {
        	JSONObject jo = new JSONObject();
        	if (s.getKey().equals(siteId)) {
        		if (!remove) {
		        	jo.put(ID, siteId);
		            jo.put(DEPENDS_ON, toChildJSON(siteIds));
		            arr.put(jo);
        		}
	            found = true;
        	} else {
                jo.put(ID, s.getKey());
                jo.put(DEPENDS_ON, toChildJSON(s.getValue()));
                arr.put(jo);
        	}
        }
        // A site not yet in the graph is appended as a new source.
        if (!found && !remove) {
        	JSONObject jo = new JSONObject();
        	jo.put(ID, siteId);
            jo.put(DEPENDS_ON, toChildJSON(siteIds));
            arr.put(jo);
        }
        long t2 = System.currentTimeMillis();			
		logger.debug("Time taken to updateJSON - time:" + (t2-t1) + " ms");
        return arr.toString();
    }
    
    private String deleteJSON(Integer siteId) throws JSONException {
    	long t1 = System.currentTimeMillis();
    	JSONArray arr = new JSONArray();

        for (Map.Entry<Integer, List<Integer>> s : sitesAdjacencyList.entrySet()) {
        	// Parents left with no children after removing siteId are omitted, matching what
        	// delete does to the map.
        	if (!s.getKey().equals(siteId)) {
	        	List<Integer> newSet = new ArrayList<Integer>(s.getValue());
	        	newSet.remove(siteId);
	        	if (newSet.size() > 0) {
	        		JSONObject jo = new JSONObject();
		        	jo.put(ID, s.getKey());
		        	jo.put(DEPENDS_ON, toChildJSON(newSet));
		            arr.put(jo);
	        	}
        	}
        }
        long t2 = System.currentTimeMillis();			
		logger.debug("Time taken to deleteJSON - time:" + (t2-t1) + " ms");
        return arr.toString();
    }
    
    /**
     * Merges into the existing map, then drops keys absent from the input; the root set is
     * rebuilt from the result.
     */
    private void Load(JSONArray sites, Long version) throws JSONException {
    	long t1 = System.currentTimeMillis();
    	// lazy source site removal
    	Map<Integer, Integer> currentKeys = new HashMap<Integer, Integer>();
    	
        for (int i = 0; i < sites.length(); i++) {
               JSONObject site = sites.getJSONObject(i);
               JSONArray children = site.getJSONArray(DEPENDS_ON);
               Integer siteId = site.getInt(ID);
    		   currentKeys.put(siteId, 0);
               List<Integer> dependencyList = new ArrayList<Integer>();
               // ignore an entry that has no children
               for (int k = 0; k < children.length(); k++) {
                    JSONObject child = children.getJSONObject(k);
                    dependencyList.add(child.getInt(ID));
               }
               // Sites with an empty dependson array are not stored, and an earlier entry of
               // theirs is dropped.
               if (dependencyList.size() > 0) {
            	   sitesAdjacencyList.put(siteId, dependencyList);
               } else {
            	   sitesAdjacencyList.remove(siteId);
               }
        }
        // Lazy cleanup of sites.
        for (Map.Entry<Integer, List<Integer>> s : sitesAdjacencyList.entrySet()) {
        	if (!currentKeys.containsKey(s.getKey())) {
        		sitesAdjacencyList.remove(s.getKey());
        	}
        }
        currentVersion = version;
        // Load rootList, source sites with no parents
        rootList.clear();
        for (Map.Entry<Integer, List<Integer>> sadj : sitesAdjacencyList.entrySet()) {
        	if (getParents(sadj.getKey()).isEmpty()) {
                rootList.add(sadj.getKey());
            }
		}
        long t2 = System.currentTimeMillis();			
		logger.debug("Time taken to load sites graph - time:" + (t2-t1) + " ms");
    }
    
    public List<Integer> getAllSitesInBfsOrder() {
        List<Integer> graphBfs = new ArrayList<Integer>();
        if(rootList!=null && rootList.size()>0){  
            for(Integer root: rootList){
                graphBfs.addAll(getBfsSequence(root));
            }
        }
        return graphBfs;
    }
    
    public List<Integer> getAllSitesInReversBfsOrder(){
        List<Integer> graphRevBfs = new ArrayList<Integer>();
        if(rootList!=null && rootList.size()>0){  
            for(Integer root: rootList){
                graphRevBfs.addAll(getReverseBfsSequence(root));
            }
        }
        return graphRevBfs;
    }

    /**
     * Plain BFS with no visited set: a node reached again is moved to the end, so shared
     * dependencies come after everything that reaches them. Repeated paths are enqueued again, so
     * cost can grow with the number of paths.
     */
    public List<Integer> getBfsSequence(Integer startNode){
    	
    	long t1 = System.currentTimeMillis();
        List<Integer> bfs = new ArrayList<Integer>();
           
        if(sitesAdjacencyList!=null){     
               
               Queue<Integer> queue = new LinkedList<Integer>();
            
               queue.add(startNode);
               
               while(!queue.isEmpty()){
                     Integer element = queue.remove();
                     if(bfs.contains(element)){
                            bfs.remove(element);
                     }
                     bfs.add(element);      
                     
                     if(sitesAdjacencyList.containsKey(element)){
                             List<Integer> dependencies = sitesAdjacencyList.get(element);
                            for(Integer dependency : dependencies ){
                                     queue.add(dependency);
                             }
                     }
               }  
        }
        long t2 = System.currentTimeMillis();			
		logger.debug("Time taken to getBfsSequence - time:" + (t2-t1) + " ms");
        return bfs;
    }
    
    /**
     * Reverse order puts each dependency before the sites that depend on it.
     */
    public List<Integer> getReverseBfsSequence(Integer startNode){
        
        List<Integer> revBfsSequence = new ArrayList<Integer>();
        List<Integer> bfsSequence = getBfsSequence(startNode);
        
        if(bfsSequence!= null){
            revBfsSequence = new ArrayList<Integer>(bfsSequence);
            Collections.reverse(revBfsSequence);
        }
        return revBfsSequence;
    }
    
    /**
     * Depth-first walk from startNode reporting true when an edge reaches a node already in
     * findCycle. Reaching a site with no children resets findCycle to just startNode.
     */
    public  Boolean hasCycle(Integer startNode){
        long t1 = System.currentTimeMillis();
        Stack<Integer> stack = new Stack<Integer>();
        Integer current;
        Map<Integer, Integer> findCycle = new HashMap<Integer, Integer>();
        stack.push(startNode);
        while(!stack.isEmpty()){
            current = new Integer(stack.pop());
            findCycle.put(current,0);
            if(sitesAdjacencyList.containsKey(current)){
                List<Integer> dependencies = sitesAdjacencyList.get(current);
                for(Integer dependency : dependencies ){
                    if(findCycle.containsKey(dependency)){
                        long t2 = System.currentTimeMillis();			
                		logger.debug("Time taken to detect cycle - time:" + (t2-t1) + " ms");
                        return true;
                    }
                    stack.push(dependency);
                }
            }else{
                findCycle = new HashMap<Integer, Integer>();
                findCycle.put(startNode,0);
            }
        }
        long t2 = System.currentTimeMillis();			
		logger.debug("Time taken to detect cycle - time:" + (t2-t1) + " ms");
        return false;
    }
    
    // Return all sites that directly or indirectly depend on the given site.
    public List<Integer> getSiteAncestors(Integer startNode){
    	long t1 = System.currentTimeMillis();
        
        // Create a child to parent(children) relationship
        Map<Integer,List<Integer>> childParentTable = new HashMap<Integer,List<Integer>>();
        childParentTable = createChildParentDependencyTable(sitesAdjacencyList);

        // Traverse the dependencies
        List<Integer> ancestors = new ArrayList<Integer>();
        Integer current;
        Queue<Integer> queue = new LinkedList<Integer>();
        
        queue.add(startNode);
        while(!queue.isEmpty()){
            current = queue.remove();
            // Reached nodes are recorded once, but their parents are enqueued again on every
            // visit.
            if(!ancestors.contains(current)){
                ancestors.add(current);
            }
            if(childParentTable.containsKey(current)){
                List<Integer> parents = childParentTable.get(current);
                
                for(Integer parent: parents){
                    queue.add(parent);
                }
            }
        }
        // don't send start node
        ancestors.remove(startNode);
        long t2 = System.currentTimeMillis();			
		logger.debug("Time taken to getSiteAncestors - time:" + (t2-t1) + " ms");
        return ancestors;
    }
    
    private Map<Integer, List<Integer>> createChildParentDependencyTable(Map<Integer,List<Integer>> sitesAdjacencyList){
        
        Map<Integer,List<Integer>> childParent = new HashMap<Integer,List<Integer>> ();
        
        for (Map.Entry<Integer, List<Integer>> adjList : sitesAdjacencyList.entrySet())
        {
            List<Integer> children = adjList.getValue();
            for(Integer child:children){
                List<Integer> parentList = new ArrayList<Integer> ();
                
                if(childParent.containsKey(child))
                {
                    parentList = childParent.get(child);
                    parentList.add(adjList.getKey()); 
                    childParent.put(child, parentList);
                }else{
                    parentList.add(adjList.getKey());              
                    childParent.put(child,parentList);
                }
            }  
        }
        return childParent;
    }
    
    /**
     * Returns a copy, so callers can modify it without touching the graph.
     */
    public List<Integer> getChildren(Integer siteId){
    	logger.debug("enter getChildren()");
    	List<Integer> children = new ArrayList<Integer>();
    	
    	// siteId might not be in sites graph as it has no child site
    	if(sitesAdjacencyList.containsKey(siteId)) {
    		logger.debug("get sitesAdjacencyList for site (" + siteId + ")");
    		children =  new ArrayList<Integer>(sitesAdjacencyList.get(siteId));
    	}		
    	return children;
    }
    
    /**
     * Stores the given set as is; later changes to it by the caller are seen by this graph.
     */
    public void setActiveSitesList (Set<Integer> activeSites) {
    	this.activeSites = activeSites;
    }

    // get dependent sites that are active.
    public List<Integer> getActiveChildren(Integer siteId) {
    	logger.debug("enter getActiveChildren()");
    	
    	List<Integer> children = getChildren(siteId);
    	logger.debug("All dependent sites of site " + siteId + " are " + children);
    	
    	List<Integer> activeChildren = new ArrayList<Integer>();
    	logger.debug("activeSites = " + activeSites);
    	for (Integer site: children) {
    		// check whether site is active
    		if (activeSites.contains(site)) {
    			logger.debug("add active dependent site into list: site (" + site + ")");
    			activeChildren.add(site);
    		}
    	}
    	logger.debug("exit getActiveChildren()");
    	return activeChildren;
    }
    /**
     * Rebuilds the whole reverse table on each call, so cost is linear in the number of edges.
     */
    public List<Integer> getParents(Integer siteId){
    	List<Integer> parents = new ArrayList<Integer>();
    	Map<Integer,List<Integer>> childParentTable = new HashMap<Integer,List<Integer>>();
    	childParentTable = createChildParentDependencyTable(sitesAdjacencyList);
    	if(childParentTable.containsKey(siteId)){
    		parents = childParentTable.get(siteId);
    	}
    	return parents;
    }
    
    // find out if all the dependents of sites in the given inputlist have been selected
    // returns true if doesn't contain any active sites
    public boolean areAllChildrenSelectedForGivenList(List<Integer> inputList) {
    	boolean isSelected = true;
    	Set<Integer> selectedSitesSet = new HashSet<Integer>(inputList);
    	
    	// get a list of dependent sites of the given list
    	Set<Integer> childrentList = new HashSet<Integer>();
    	for (Integer site : selectedSitesSet) {
    		List<Integer> activeChildren = getActiveChildren(site);
    		if (activeSites.contains(site)) {
    			childrentList.addAll(activeChildren);
    		}
    	}
    	// if childrentList is empty, all child sites are selected 
    	if (!childrentList.isEmpty()) {
    		isSelected = inputList.containsAll(childrentList);
    	}
    	return isSelected;	
    }
}
