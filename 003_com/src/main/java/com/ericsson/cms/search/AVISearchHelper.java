package com.ericsson.cms.search;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.mirovio.neptune.azurevideoindexer.client.AzureVideoIndexerClient;
import com.mirovio.neptune.azurevideoindexer.model.req.SearchVideosReqParam;
import com.mirovio.neptune.azurevideoindexer.model.resp.VideoSearchMatch;
import com.mirovio.neptune.azurevideoindexer.model.resp.VideoSearchResult;
import com.mirovio.neptune.azurevideoindexer.model.resp.VideoSearchResultItem;
import com.sysavio.neptune.configuration.settings.service.ISettingsService;
import com.sysavio.neptune.util.InjectionUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.elasticsearch.common.collect.Tuple;

public class AVISearchHelper {

	private final AzureVideoIndexerClient aviClient = AzureVideoIndexerClient.getInstance();
	
	private final String partition;
	private ISettingsService settingsService;
	
	private AVISearchHelper() {
		//init partition
		try {
			// The partition sent with every search is read from this file once per process; a read
			// failure becomes a RuntimeException, so getInstance fails rather than returning a
			// helper without a partition.
			File file = new File(System.getProperty("com.sysavio.cms.product.dir", "/opt/sysavio/cms"), "conf/neptune/.CmsSystemId");
			String source = FileUtils.readFileToString(file, StandardCharsets.UTF_8);		
			// Strips all CR and LF characters, so a trailing newline in the file does not become
			// part of the partition value.
			this.partition = source.replaceAll("\\n|\\r", "");
		}catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Holder idiom: the instance and its file read are created on the first getInstance call, and
	 * the JVM class initialisation makes that happen once.
	 */
	private static final class AVISearchHelperInstanceHolder {
		static final AVISearchHelper INSTANCE = new AVISearchHelper();
	}
	
	public static AVISearchHelper getInstance() {
		return AVISearchHelperInstanceHolder.INSTANCE;
	}
	
	private ISettingsService getSettings() {
		if(settingsService == null)
			settingsService = InjectionUtil.injectInstance("cms/SettingsService/local", ISettingsService.class);
	
		return settingsService;
	}
	
	public boolean isAVIEnable() {	
		// Any value other than a case-insensitive "true", including a missing one, counts as
		// disabled.
		return Boolean.parseBoolean(getSettings().getProperties("com.mirovio.cms.azurevideoindexer").get("enable"));
	}

	/**
	 * The AVI filter will be extract and convert to a AVI search request. 
	 * The matched title IDs will be injected in the filter if AVI filter is top-level. 
	 * Possible scenarios:
	 * NULL 				-> input without any filter, so this is just passed through.
	 * ExpList only 		-> AVI filter is not present.
	 * ExpList with ExpValue (AndOr) where AVI filter returns empty result 	-> return ExpList == null.
	 * @param filter
	 * @return extracted expression and matched records by insights
	 */
	public Tuple<ExpNode,Map<Long, List<AVIMatchItem>>> processAVIFilter(ExpNode filter) {
		Tuple<ExpNode, SearchVideosReqParam> extractResults = extractAVIFilter(filter);
		SearchVideosReqParam param = extractResults.v2();
		if(param != null && !isAVIEnable()) {
			throw new IllegalArgumentException("Could not search with insights filter since AVI disabled");
		}
		if(param != null) {			
			// The cast holds because extractAVIFilter only returns a non-null request when the
			// filter is an ExpList.
			ExpList expNode = (ExpList)extractResults.v1();			
			VideoSearchResult result = aviClient.searchVideos(param);
			if(result.getResults() == null || result.getResults().isEmpty()) {
				//There is no matched items from AVI, setup an empty criteria.
				//if Operator is AND when the whole search results should be empty
				return new Tuple<>("AND".equals(expNode.getOperator()) ? null : expNode, Collections.emptyMap());
			}
		
			final Map<Long, List<AVIMatchItem>> matchItemMap = new HashMap<>(result.getResults().size());
			result.getResults().forEach(item -> {
				// Items whose external id is not all digits cannot be mapped to a title id and are
				// skipped.
				if(!StringUtils.isNumeric(item.getExternalId())) {
					return;
				}
				matchItemMap.put(Long.valueOf(item.getExternalId()), convert(item.getSearchMatches()));	
			});
			
			//simply simulating paging support			
			while(!result.getNextPage().isDone() && result.getNextPage().getSkip() < 65000) {
				param.setSkip(result.getNextPage().getSkip());
				result = aviClient.searchVideos(param);
				
				result.getResults().forEach(item -> {
					if(!StringUtils.isNumeric(item.getExternalId())) {
						return;
					}
					matchItemMap.put(Long.valueOf(item.getExternalId()), convert(item.getSearchMatches()));	
				});
			}
			
			// If every match had a non-numeric id, no restriction can be added, so under AND the
			// whole search results are empty.
			if(!matchItemMap.isEmpty()) {
				//inject titles for filtering
				List<String> titleIds = matchItemMap.keySet().stream().map(Object::toString).collect(Collectors.toList());	
				ExpValue newValue = new ExpValue(new PredicateRightValue("id", "PMM_TITLE", FieldType.PMM_TITLE, 
						titleIds, LogicalOperator.IN, "string", false));
				
				// This mutates the caller's top-level list, so the IN restriction combines with
				// its other nodes under that list's operator.
				expNode.getNodes().add(newValue);
			}else if("AND".equals(expNode.getOperator())) {
				//no matched item maps to a title, so the whole search results should be empty
				return new Tuple<>(null, matchItemMap);
			}

			return new Tuple<ExpNode, Map<Long,List<AVIMatchItem>>>(expNode, matchItemMap);
		}else {
			// A null map means no insight filter was given, while an empty map means one was given
			// but matched nothing.
			return new Tuple<ExpNode, Map<Long,List<AVIMatchItem>>>(extractResults.v1(), null);
		}
	}

	/**
	 * Find the AVI filter in the filter expression, the sub filter will be removed from the parent and turn to to AVI request expression.
	 * @param filter which expression to parse
	 * @return the updated expression and AVI search request
	 */
	@SuppressWarnings("unchecked")
	private Tuple<ExpNode, SearchVideosReqParam> extractAVIFilter(ExpNode filter) {		
		if(!(filter instanceof ExpList)) {
			return new Tuple<>(filter, null);
		}
		
		final List<PredicateRightValue> aviPredicates = new ArrayList<>();
		
		// Use iterator to avoid ConcurrentModificationException
        Iterator<ExpNode> it = ((ExpList)filter).getNodes().iterator();
        while (it.hasNext()) {
            ExpNode expNode = it.next();
            if(expNode instanceof ExpList) {
            	if(haveAVIFilter(expNode)) {
            		//AVI filter as nested Exp Node is not supported
            		throw new IllegalArgumentException("Insight filter is not supported within a group.");
            	}
            }else if(expNode instanceof ExpValue && isAVIFilter((ExpValue)expNode)) {  
            	final Predicate predicate = ((ExpValue)expNode).getPredicate();                   		
                if(!(predicate instanceof PredicateRightValue)) {
            		throw new IllegalArgumentException("Insight filter value is invalid.");
            	}
                
                aviPredicates.add((PredicateRightValue)predicate);            
                // Removing the node changes the caller's filter in place, so the insight predicate
                // never reaches the normal criteria search.
                it.remove();
            }
        }
        
        if(aviPredicates.size() > 1) {
    		throw new IllegalArgumentException("Only one insight filter can be specified.");
    	}
        
		return new Tuple<ExpNode, SearchVideosReqParam>(filter, getReqParam(aviPredicates));
	}
	
	private boolean haveAVIFilter(ExpNode filter) {
		if(filter instanceof ExpList) {
			for(final ExpNode node : ((ExpList)filter).getNodes()) {
	            if(haveAVIFilter(node)) {
	            	return true;
	            }
	        }
			return false;
		}
		
		// Any node that is not an ExpList is cast to ExpValue here.
		return isAVIFilter((ExpValue)filter);
	}
	
	private boolean isAVIFilter(ExpValue expNode) {
		if(expNode.getPredicate().getFieldTypeLhs() == FieldType.INSIGHTS) {
			return true;
		}		
		
		return false;
	}
	
	private SearchVideosReqParam getReqParam(List<PredicateRightValue> predicates) {
		if(predicates.isEmpty()) {
			return null;
		}
		
		SearchVideosReqParam param = new SearchVideosReqParam();
        param.setPartition(Collections.singletonList(partition));
        param.setPageSize(200);
        
        //there should be only one insight predicate (ensured in extractAVIFilter)
		PredicateRightValue predicate = predicates.get(0);

        final boolean not = predicate.getNot();
		String fieldLeft = predicate.getFieldLeft().replace("/Insights/", "");    	
    	// split always yields at least one element. For example, "/Insights/Transcript,Ocr" gives
    	// two scopes, while "all" or "All" leaves the scope unset.
    	List<String> scopes = Arrays.asList(fieldLeft.split(",")); 
    	if(!scopes.isEmpty() && !scopes.contains("all") && !scopes.contains("All")) {
    		param.setTextScope(scopes);
    	}
        
        List<String> query = null;
    	// For value foo, EQUAL gives "foo" in double quotes, CONTAINS gives foo, and NOT prefixes
    	// "-". For IN [a, b], the query is "a|b", and NOT IN gives "-a" and "-b". EQUAL and
    	// CONTAINS use only the first value.
    	switch(predicate.getOperator()) {
			case EQUAL:
				if(not) {
					query = Collections.singletonList(new StringBuilder("-\"").append(predicate.getValue().get(0)).append("\"").toString());
				}else {
					query = Collections.singletonList(new StringBuilder("\"").append(predicate.getValue().get(0)).append("\"").toString());
				}				
        		break;
		case CONTAINS:
			if(not) {
				query = Collections.singletonList(new StringBuilder("-").append(predicate.getValue().get(0)).toString());
			}else {
				query = Collections.singletonList(predicate.getValue().get(0));
			}	
			break;
		case IN:
			if(not) {
				query = predicate.getValue().stream().map(s -> new StringBuilder("-").append(s).toString()).collect(Collectors.toList());
			}else {
				query = Collections.singletonList(String.join("|", predicate.getValue()));
			}	
			break;
		default:
			//other operators are not supported for insight search
			throw new IllegalArgumentException("Insight filter operator is not supported.");
        }
    	
    	if(query != null) {
    		param.setQuery(query);
    		return param;
    	}else {
    		// Not reached for a supported operator; other operators are rejected in the switch
    		// above.
    		return null;
    	} 
	}
	
	private List<AVIMatchItem> convert(Collection<VideoSearchMatch> matches) {
		if(matches == null || matches.isEmpty()) {
			// Returns an empty mutable list, so titles without matches still get a map entry.
			return new ArrayList<>(0);
		}
		
		return matches.stream().map(i -> new AVIMatchItem(i.getStartTime(), i.getType(), i.getText(), i.getExactText())).collect(Collectors.toList());
	}
}
