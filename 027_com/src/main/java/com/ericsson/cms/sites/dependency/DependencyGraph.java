package com.ericsson.cms.sites.dependency;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Queue;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class DependencyGraph {
	private Logger logger = Logger.getLogger(DependencyGraph.class);

	private static final String ID = "id";
	private static final String DEPENDS_ON = "dependson";

	Map<Integer, List<Integer>> sitesAdjacencyList = new ConcurrentHashMap<Integer, List<Integer>>();
	Set<Integer> rootList = new LinkedHashSet<Integer>();
	Long currentVersion = 0L;
	
	//set of active sites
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

	public DependencyGraph(JSONArray sites, Long version) throws JSONException {
		Load(sites, version);
	}

	public synchronized void Refresh(JSONArray sites, Long version)
			throws JSONException {
		Load(sites, version);
	}

	public synchronized void update(Integer siteId, List<Integer> dependOnSites) {

		long t1 = System.currentTimeMillis();

		// A null or empty list removes the site, matching the rule that only sites with
		// dependencies are kept as keys.
		if (dependOnSites == null || dependOnSites.size() == 0) { // this mean site delete
			if (sitesAdjacencyList.containsKey(siteId)) {
				updateRootListForDeleteSite(siteId);
				sitesAdjacencyList.remove(siteId);
			}
		} else { // this mean site create or site update
			boolean deleteHistoryAction = false;
			List<Integer> dependOnSitesHistory = null;
			if (!sitesAdjacencyList.containsKey(siteId)) {
				deleteHistoryAction = true;
			}else{
				dependOnSitesHistory = sitesAdjacencyList.get(siteId);
			}
			// The old dependencies are captured before the put so roots released by this update
			// can be restored afterwards.
			List<Integer> dependsOnSitesBeforeUpdate = getChildren(siteId);
			// The new list is stored before the cycle check because hasCycle walks the live map;
			// on failure the previous list, or no entry, is put back before the exception.
			sitesAdjacencyList.put(siteId, dependOnSites);
			// Verify that the sites graph remains acyclic after the
			// update, otherwise roll it back
			if (hasCycle(siteId)) {
				if (deleteHistoryAction) {
					sitesAdjacencyList.remove(siteId);
				} else {
					sitesAdjacencyList.put(siteId, dependOnSitesHistory);
				}
				logger.debug("Sites Graph update end time:  " + System.currentTimeMillis());
				throw new IllegalArgumentException(
						"this update resulted in sites graph cyclic");
			}
			// With no roots yet the updated site becomes the only root.
			if (rootList.isEmpty()) {
				rootList.add(siteId);
			} else {
				updateRootListForUpdateSite(siteId, dependsOnSitesBeforeUpdate, dependOnSites);
			}
		}

		long t2 = System.currentTimeMillis();
		logger.debug("Time taken to update sites graph - time:" + (t2-t1) + " ms");
	}

	public synchronized void delete(Integer siteId) {

		long t1 = System.currentTimeMillis();
		if (sitesAdjacencyList.containsKey(siteId)) {
			updateRootListForDeleteSite(siteId);	
		}
		// Besides the site itself, every site whose only dependency was this one is removed, since
		// an empty list is not kept.
		List<Integer> toRemove = new ArrayList<Integer>();
		toRemove.add(siteId);
		
		// Iterates over a snapshot so the live map can be rewritten inside the loop.
		Map<Integer, List<Integer>> siteAdjList = new HashMap<Integer, List<Integer>>(sitesAdjacencyList);
		for (Entry<Integer, List<Integer>> e : siteAdjList.entrySet()) {
			List<Integer> values = new ArrayList<Integer>(e.getValue());
			if (values.contains(siteId)) {
				// Removes by object, not by index, because siteId is an Integer.
				values.remove(siteId);
				 sitesAdjacencyList.put(e.getKey(), values);
			}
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

	private void updateRootListForUpdateSite(Integer siteId, List<Integer> dependsOnSitesBeforeUpdate, List<Integer> dependOnSites) {
		// Iterates over a copy because rootList is changed inside the loop.
		List<Integer> rlist = new ArrayList<Integer>(rootList);
		// get all parents of this site
		Boolean noParent = getParents(siteId).isEmpty();
		if (noParent) {
			// A site with no parents becomes a root; any existing root it now depends on stops
			// being one.
			for (Integer root : rlist) {
				if (dependOnSites.contains(root)) {
					rootList.remove(root);
					rootList.add(siteId);
				} else {
					rootList.add(siteId);
				}
			}
		} else { // parent exist
			for (Integer root : rlist) {
				if (dependOnSites.contains(root)) {
					rootList.remove(root);
				}
			}
		}
		// A former dependency that is no longer referenced here, has no other parent and still has
		// its own dependencies is put back as a root.
		if (dependsOnSitesBeforeUpdate != null && dependsOnSitesBeforeUpdate.size() > 0) {
			for (Integer site : dependsOnSitesBeforeUpdate) {
				if (!dependOnSites.contains(site) && !getChildren(site).isEmpty() && getParents(site).isEmpty()) {
					rootList.add(site);
				}
			}
		}
	}

	/**
	 * Children of the removed site that have their own entry and no other parent become roots.
	 */
	private void updateRootListForDeleteSite(Integer siteId) {
		rootList.remove(siteId);	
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
		for (Entry<Integer, List<Integer>> s : sitesAdjacencyList.entrySet()) {
			JSONObject jo = new JSONObject();
			jo.put(ID, s.getKey());
			jo.put(DEPENDS_ON, toChildJSON(s.getValue()));
			arr.put(jo);
		}
		
		long t2 = System.currentTimeMillis();
		logger.debug("Time taken to convert sites graph to JSON - time:" + (t2-t1) + " ms");
		
		return arr.toString();
	}

	private JSONArray toChildJSON(List<Integer> siteIds) throws JSONException {
		JSONArray children = new JSONArray();
		if (siteIds != null && siteIds.size() > 0) {
			for (Integer siteId : siteIds) {
				JSONObject cjo = new JSONObject();
				cjo.put(ID, siteId);
				children.put(cjo);
			}
		}
		return children;

	}
	
	public String toJSON(Integer siteId) throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put(ID, siteId);
		jo.put(DEPENDS_ON, toChildJSON(sitesAdjacencyList.get(siteId)));	
		return jo.toString();		
	}

	public String toJSON(Integer siteId, List<Integer> siteIds) throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put(ID, siteId);
		jo.put(DEPENDS_ON, toChildJSON(siteIds));
		return jo.toString();
	}
	
	public synchronized String getJSON(Integer siteId, List<Integer> siteIds, boolean deleteAction) throws JSONException {
		if (deleteAction) {
			return deleteJSON(siteId);
		} else {
			return updateJSON(siteId, siteIds);
		}
	}
	
	/**
	 * Builds the JSON the graph would have after the update without changing the graph.
	 */
	private String updateJSON(Integer siteId, List<Integer> siteIds) throws JSONException {
		long t1 = System.currentTimeMillis();
		
		JSONArray arr = new JSONArray();
		boolean found = false;
		boolean remove = false;
		// A null or empty list means the site is left out of the output, like a delete.
		if (siteIds == null || siteIds.size() == 0) {
			remove = true;
		}
		
		for (Entry<Integer, List<Integer>> s : sitesAdjacencyList.entrySet()) {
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
		// A site not yet in the graph is appended at the end.
		if (!found && !remove) {
			JSONObject jo = new JSONObject();
			jo.put(ID, siteId);
			jo.put(DEPENDS_ON, toChildJSON(siteIds));
			arr.put(jo);
		}
		long t2 = System.currentTimeMillis();
		logger.debug("Time taken to updateJSON - time:" + (t2 - t1) + " ms");
		return arr.toString();
	}
	
	/**
	 * Builds the JSON the graph would have after deleting siteId, without changing it; sites left
	 * with no dependencies are omitted as delete would remove them.
	 */
	private String deleteJSON(Integer siteId) throws JSONException {
		long t1 = System.currentTimeMillis();
		JSONArray arr = new JSONArray();
		for (Entry<Integer, List<Integer>> s : sitesAdjacencyList.entrySet()) {
			if (!s.getKey().equals(siteId)) {
				List<Integer> newSet = new ArrayList<Integer>(s.getValue());
				// Removes by object because siteId is an Integer.
				newSet.remove(siteId); // remove siteId from the child dependency
										// list, if it removes some otherwise it
										// wont because not exist there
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

	private void Load(JSONArray sites, Long version) throws JSONException {
		long t1 = System.currentTimeMillis();

		Map<Integer, Integer> currentKeys = new HashMap<Integer, Integer>();
		for (int i = 0; i < sites.length(); i++) {
			JSONObject site = sites.getJSONObject(i);
			JSONArray children = site.getJSONArray(DEPENDS_ON);
			Integer siteId = site.getInt(ID);
			currentKeys.put(siteId, 0);
			List<Integer> dependencyList = new ArrayList<Integer>();
			for (int k = 0; k < children.length(); k++) {
				JSONObject child = children.getJSONObject(k);
				dependencyList.add(child.getInt(ID));
			}
			// Sites with an empty dependson array are not stored; a site exists in the graph only
			// while it has at least one dependency.
			if( dependencyList.size() > 0 )
			{
				sitesAdjacencyList.put(siteId, dependencyList);
			}
			else
			{
				sitesAdjacencyList.remove(siteId);
			}
		}

	   	// Entries present from an earlier load but absent from the new array are dropped, so
	   	// Refresh keeps only the sites in the latest input; removal while iterating is allowed
	   	// because the map is a ConcurrentHashMap.
	   	for (Entry<Integer, List<Integer>> s : sitesAdjacencyList.entrySet()) {
	 		if(!currentKeys.containsKey(s.getKey()))
	 		{
	 			sitesAdjacencyList.remove(s.getKey());
	 		}
	   	}
		
		
		this.currentVersion = version;

		// add the root sites to the rootlist
		rootList.clear();
		for (Entry<Integer, List<Integer>> sadj : sitesAdjacencyList.entrySet()) {
			if (getParents(sadj.getKey()).isEmpty()) {
				rootList.add(sadj.getKey());
			}
		}
		
		long t2 = System.currentTimeMillis();
		logger.debug("Time taken to load sites graph - time:" + (t2-t1) + " ms");
	}

	/**
	 * Computes a Breadth First Search (BFS) for all the nodes in the directed
	 * acyclic graph using the root site-id list. The BFS sequence of site-ids
	 * for all the clusters will be returned.
	 * 
	 * @return A list of all node identifiers touched by the BFS traversal.
	 */
	public List<Integer> getAllSitesInBfsOrder() {
		List<Integer> graphBfs = new ArrayList<Integer>();
		if (rootList != null && rootList.size() > 0) {
			// get BFS of each root node
			for (Integer root : rootList) {
				// A site reachable from several roots appears once per root in the combined list.
				graphBfs.addAll(getBfsSequence(root));
			}
		}
		return graphBfs;
	}

	/**
	 * Computes a Reverse Breadth First Search (Rev-BFS) for all the nodes in
	 * the directed acyclic graph using the root site-id list. The Rev-BFS
	 * sequence of site-ids for all the clusters will be returned.
	 * 
	 * @return A list of all node identifiers touched by the REV-BFS traversal.
	 */
	public List<Integer> getAllSitesInReversBfsOrder() {
		List<Integer> graphRevBfs = new ArrayList<Integer>();
		if (rootList != null && rootList.size() > 0) {
			// get Reverse BFS of each root node
			for (Integer root : rootList) {
				graphRevBfs.addAll(getReverseBfsSequence(root));
			}
		}
		return graphRevBfs;
	}

	/**
	 * Computes a Breadth First Search (BFS) for all the nodes in the directed
	 * acyclic graph. The Breadth-First Search (BFS) sequence of site-ids for
	 * the current cluster will be returned.
	 * 
	 * @param startNode
	 *            The graph node from which the BFS traversal must start.
	 * @return A list of all node identifiers touched by the BFS traversal.
	 */
	public List<Integer> getBfsSequence(Integer startNode) {

		long t1 = System.currentTimeMillis();
		List<Integer> bfs = new ArrayList<Integer>();
		if (sitesAdjacencyList != null) {
			Queue<Integer> queue = new LinkedList<Integer>();
			queue.add(startNode);

			while (!queue.isEmpty()) {
				Integer element = queue.remove();

				// if the element is already in the sequence, remove it and
				// add it again at the end

				if (bfs.contains(element)) {
					bfs.remove(element);
				}
				bfs.add(element);

				// get all the dependencies of each site and add it to the queue
				if (sitesAdjacencyList.containsKey(element)) {
					List<Integer> dependencies = sitesAdjacencyList
							.get(element);
					for (Integer dependency : dependencies) {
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
	 * Computes the Breadth First Search (BFS) sequence of site-ids starting
	 * at the given node and returns it in reverse order.
	 * 
	 * @param startNode
	 *            The graph node from which the BFS traversal must start.
	 * @return The BFS sequence of node identifiers in reverse order.
	 */
	public List<Integer> getReverseBfsSequence(Integer startNode) {

		List<Integer> revBfsSequence = new ArrayList<Integer>();

		List<Integer> bfsSequence = getBfsSequence(startNode);
		if (bfsSequence != null) {
			revBfsSequence = new ArrayList<Integer>(bfsSequence);
			Collections.reverse(revBfsSequence);
		}
		return revBfsSequence;
	}

	/**
	 * Detecting cycle in a directed graph.
	 * 
	 * @param startNode
	 *            The graph node from which the traversal must start.
	 * @return true, if cycle exists else return false.
	 */
	public Boolean hasCycle(Integer startNode) {

		long t1 = System.currentTimeMillis();

		// DFS based check for a cycle reachable from startNode.

		Stack<Integer> stack = new Stack<Integer>();
		Map<Integer, Integer> findCycle = new HashMap<Integer, Integer>();
		stack.push(startNode);
		while (!stack.isEmpty()) {
			// The visited map is shared across branches, so reaching an already-seen node by a
			// second path (a diamond, A->B, A->C, B->D, C->D) also returns true; only nodes
			// reachable from startNode are checked.
			Integer current = new Integer(stack.pop());
			findCycle.put(current, 0);

			if (sitesAdjacencyList.containsKey(current)) {
				List<Integer> dependencies = sitesAdjacencyList.get(current);
				for (Integer dependency : dependencies) {
					if (!findCycle.containsKey(dependency)) {
						stack.push(dependency);
					} else {
						long t2 = System.currentTimeMillis();
						logger.debug("Time taken to detect cycle - time:" + (t2-t1)
								+ " ms");
						return true;
					}
				}
			} else {
				// A node with no dependency entry ends a path, so the visited map is reset to just
				// startNode before the next stacked node is popped.
				findCycle = new HashMap<Integer, Integer>();
				findCycle.put(startNode, 0);
			}
		}
		
		long t2 = System.currentTimeMillis();
		logger.debug("Time taken to detect cycle - time:" + (t2-t1) + " ms");
		
		return false;
	}
	
	/**
	 * Collects all ancestors of the given site by walking up its parents.
	 * 
	 * @param startNode
	 *            The graph node whose ancestors are looked up.
	 * @return The list of ancestor sites, not including the start node.
	 */
	public List<Integer> getSiteAncestors(Integer startNode) {

		long t1 = System.currentTimeMillis();
		// The child-to-parent table is rebuilt from the adjacency list on each call.
		Map<Integer, List<Integer>> childParentTable = new HashMap<Integer, List<Integer>>();
		childParentTable = createChildParentDependencyTable(sitesAdjacencyList);

		List<Integer> ancestors = new ArrayList<Integer>();
		Queue<Integer> queue = new LinkedList<Integer>();
		queue.add(startNode);
		while (!queue.isEmpty()) {
			Integer current = queue.remove();
			// The start node is added first and removed at the end; a parent reachable by several
			// paths appears once.
			if (!ancestors.contains(current)) {
				ancestors.add(current);
			}

			if (childParentTable.containsKey(current)) {
				List<Integer> parents = childParentTable.get(current);
				for (Integer parent : parents) {
					queue.add(parent);
				}
			}// end of if
		}
		// remove the startNode which is included in process as the first entry
		// in the array list
		ancestors.remove(startNode);
		long t2 = System.currentTimeMillis();
		logger.debug("Time taken to getSiteAncestors - time:" + (t2-t1) + " ms");
		return ancestors;
	}

	/**
	 * This function will iterate through the adjacency list and create a table
	 * that keeps track of each site and its parents.
	 * 
	 * @param sitesAdjacencyList
	 *            The map, containing site and its dependent sites.
	 * 
	 * @return The table, containing site as a key and its parents list as
	 *         values.
	 */
	private Map<Integer, List<Integer>> createChildParentDependencyTable(
			Map<Integer, List<Integer>> sitesAdjacencyList) {

		Map<Integer, List<Integer>> childParent = new HashMap<Integer, List<Integer>>();

		for (Entry<Integer, List<Integer>> adjList : sitesAdjacencyList
				.entrySet()) {

			List<Integer> children = adjList.getValue();
			for (Integer child : children) {
				List<Integer> parentList = new ArrayList<Integer>();
				if (childParent.containsKey(child)) {
					parentList = childParent.get(child);
					// add parent to parent list
					parentList.add(adjList.getKey());
					// update the parent List
					childParent.put(child, parentList);

				} else {
					parentList.add(adjList.getKey());
					childParent.put(child, parentList);
				}
			}
		}
		return childParent;
	}
	
	/**
	 * Returns the list of children for the given site
	 * 
	 * @param siteId
	 * @return the list of children of the site
	 */
	public List<Integer> getChildren(Integer siteId) {
		logger.debug("enter getChildren()");
		List<Integer> children = new ArrayList<Integer>();
		if (sitesAdjacencyList.containsKey(siteId)) {
			logger.debug("get sitesAdjacencyList for site (" + siteId + ")");
		   	// Returns a copy, so callers can change it without touching the graph.
		   	children = new ArrayList<Integer>(sitesAdjacencyList.get(siteId));
		}
		return children;
	}

	public void setActiveSitesList(Set<Integer> activeSites) {
		this.activeSites = activeSites;
	}
	
	/**
	 * Returns the children of the given site that are active
	 * 
	 * @param siteId
	 * @return the list of active children of the site
	 */
	public List<Integer> getActiveChildren(Integer siteId) {
        logger.debug("enter getActiveChildren()");
        List<Integer> children = getChildren(siteId);
        logger.debug("All dependent sites of site " + siteId + " are " + children);
        List<Integer> activeChildren = new ArrayList<Integer>();
        logger.debug("activeSites = " + activeSites);
        for (Integer site : children) {
            if (activeSites.contains(site)) {
                logger.debug("add active dependent site into list: site (" + site + ")");
                activeChildren.add(site);
            }
        }
        logger.debug("exit getActiveChildren()");
        return activeChildren;
    }

	/**
	 * Returns the list of parents for the given site
	 * 
	 * @param siteId
	 * @return the list of parents of the site
	 */
	public List<Integer> getParents(Integer siteId) {
		List<Integer> parents = new ArrayList<Integer>();
		Map<Integer, List<Integer>> childParentTable = new HashMap<Integer, List<Integer>>();
		childParentTable = createChildParentDependencyTable(sitesAdjacencyList);
		if (childParentTable.containsKey(siteId)) {
			parents = childParentTable.get(siteId);
		}
		return parents;
	}

	//check if all children are selected for given list 
	public boolean areAllChildrenSelectedForGivenList(List<Integer> inputList) {
		
        boolean isSelected = true;
		// Duplicates in the input are collapsed before the children are collected.
		Set<Integer> selectedSitesSet = new HashSet<Integer>(inputList);
		Set<Integer> childrentList = new HashSet<Integer>();
		for (Integer site : selectedSitesSet) {
		    List<Integer> activeChildren = getActiveChildren(site);
			if (activeSites.contains(site)) {
				childrentList.addAll(activeChildren);
			}
		}
		if (!childrentList.isEmpty()) {
			isSelected = inputList.containsAll(childrentList);
		}
		return isSelected;
	}
}
