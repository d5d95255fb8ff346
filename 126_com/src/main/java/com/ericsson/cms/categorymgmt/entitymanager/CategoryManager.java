package com.ericsson.cms.categorymgmt.entitymanager;

import com.ericsson.cms.categorymgmt.authorization.Messages;
import com.ericsson.cms.categorymgmt.entity.CatCategory;
import com.ericsson.cms.categorymgmt.entity.CatCategoryMetadata;
import com.ericsson.cms.categorymgmt.entity.CatCategoryView;
import com.ericsson.cms.categorymgmt.entity.CatFieldDefault;
import com.ericsson.cms.categorymgmt.entity.CatFieldSchema;
import com.ericsson.cms.categorymgmt.exception.AssociateFailedCategoryException;
import com.ericsson.cms.categorymgmt.exception.CategoryManagerException;
import com.ericsson.cms.categorymgmt.exception.DuplicateCategoryException;
import com.ericsson.cms.categorymgmt.exception.InvalidPathCategoryException;
import com.ericsson.cms.categorymgmt.exception.ValidationFailedCategoryException;
import com.ericsson.cms.categorymgmt.service.ICategoryFieldSchemaManagerLocal;
import com.ericsson.cms.categorymgmt.service.ICategoryManagerLocal;
import com.ericsson.cms.categorymgmt.service.ICategoryManagerRemote;
import com.ericsson.cms.categorymgmt.util.CategoryConfigurationProvider;
import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

/**
 * @details: Manage creation, update, deletion and listing of CatCategory
 * 
 */
@Remote(ICategoryManagerRemote.class)
@Local(ICategoryManagerLocal.class)
@Stateless
@TransactionAttribute
public class CategoryManager implements ICategoryManagerRemote {

    //////////////////////////////////////////////
    // Constants ----------------------------
    //////////////////////////////////////////////
    private static final Logger logger = Logger.getLogger(CategoryManager.class);
    private static final String PATH_DELIMITER = "/";
    
    
    private static final Object BOOLEAN_TRUE = "T"; //Flag value of enabled, required, unique and default schema fields
    
    private static final String ERR_NULL_CATEGORY = Messages.getString("CategoryManagerModule.Validation.nullCategory");
    private static final String ERR_CATEGORY = Messages.getString("CategoryManagerModule.Validation.category");
    private static final String ERR_MISSING_SCHEMA = Messages.getString("CategoryManagerModule.Validation.missingSchema");
    private static final String ERR_MISSING_METADATA = Messages.getString("CategoryManagerModule.Validation.missingMetadata");
    private static final String ERR_MISSING_REQUIRED_FIELD = Messages.getString("CategoryManagerModule.Validation.missingRequiredField");
    private static final String ERR_INSUFFICIENT_OCCURRENCES = Messages.getString("CategoryManagerModule.Validation.insufficientOccurrences");
    private static final String ERR_EXCESSIVE_OCCURRENCES = Messages.getString("CategoryManagerModule.Validation.excessiveOccurrences");
    private static final String ERR_VALUE_TOO_SHORT = Messages.getString("CategoryManagerModule.Validation.valueTooShort");
    private static final String ERR_VALUE_TOO_LONG = Messages.getString("CategoryManagerModule.Validation.valueTooLong");
    private static final String ERR_INVALID_FORMAT = Messages.getString("CategoryManagerModule.Validation.invalidFormat");
    private static final String ERR_NON_UNIQUE = Messages.getString("CategoryManagerModule.Validation.nonUnique");
    private static final String ERR_BAD_STRING_CHOICE = Messages.getString("CategoryManagerModule.Validation.badStringChoice");
    private static final String ERR_BAD_INTEGER = Messages.getString("CategoryManagerModule.Validation.badInteger");
    private static final String ERR_BAD_DECIMAL = Messages.getString("CategoryManagerModule.Validation.badDecimal");
    private static final String ERR_BAD_NUMBER_CHOICE = Messages.getString("CategoryManagerModule.Validation.badNumberChoice");
    private static final String ERR_UNDEFINED_CHOICES = Messages.getString("CategoryManagerModule.Validation.undefinedChoices");
    private static final String ERR_NO_INTERNAL_VERSION = Messages.getString("CategoryManagerModule.Validation.noInternalVersion");
    private static final String ERR_NO_NAME = Messages.getString("CategoryManagerModule.Validation.noName");
    private static final String ERR_NO_PARENT_ID = Messages.getString("CategoryManagerModule.Validation.noParentId");
    private static final String ERR_NO_PARENT = Messages.getString("CategoryManagerModule.Validation.noParent");
    
    
    ////////////////////// Maximum length of a category name
    private static final int CATEGORYNAME_MAX_LENGTH = 1024;
    
    
    //////////////////////////////////////////////
    // Variables -----------------------------------------
    //////////////////////////////////////////////
    private CategoryConfigurationProvider config = new CategoryConfigurationProvider();
    
    @EJB
    private ICategoryFieldSchemaManagerLocal sMgr;       
    


    /**
     * Entity manager to perform CRUD operations.
     */
    @PersistenceContext(unitName = "CategoryManagerRealm")
    private EntityManager entityManager;

    //////////////////////////////////////////////
    // Methods -------------------------------------
    //////////////////////////////////////////////
    /**
     * @param path
     * @return CatCategoryView
     */
    private CatCategoryView findCategoryViewByPath(String path) {
        CatCategoryView result = null;
        try {
            final Query query = entityManager.createQuery("select c from CatCategoryView c where c.path=:path");           
            query.setParameter("path", path);       
            result = (CatCategoryView)query.getSingleResult();
        } catch (NoResultException re) {
        }
        return result;
    }    
    
    /**
     * List all the existing categories
     * 
     * @throws CategoryManagerException
     * @return List<String> :List of all available category paths
     */
    @Override
    public List<String> getCategoryPathList() throws CategoryManagerException {
        try {
            Query query = entityManager.createQuery("select c.path from CatCategoryView c order by c.path");
            List<String> results = query.getResultList();
            logger.debug("getCategoryPathList() size=" + results.size());
            return results;
        } catch (RuntimeException re) {
            throw new CategoryManagerException(re);
        }
    }
    
    
    /**
     * Add new category based on path
     * 
     * @param path category path string
     * 
     * @throws DuplicateCategoryException
     * @throws InvalidPathCategoryException
     * @throws CategoryManagerException
     */
    @Override
    public void createCategory(String path) throws DuplicateCategoryException, InvalidPathCategoryException, CategoryManagerException {
        // The single-argument form is gated by configuration and never applies schema defaults.
        if (config.allowAutoCategoryCreation()) {            
            createCategory(path, false);
        } else {
            //Throw Exception, Creation feature in not enabled.
            logger.error("Could not save category '" + path + "' , automatic category creation is not enabled");
            throw new CategoryManagerException("Could not create category, automatic category creation is not enabled");
        }
    }
    
    
    /**
     * Add new category based on path
     * 
     * @param path category path string
     * @param withDefaults Is the newly created category assigned with Default Metadata as part of schema or not ?
     * 
     * @throws DuplicateCategoryException
     * @throws InvalidPathCategoryException
     * @throws CategoryManagerException
     */
    @Override
    public void createCategory(String path, boolean withDefaults) throws DuplicateCategoryException, InvalidPathCategoryException, CategoryManagerException {
        try {
            logger.debug("createCategory(" + path + "):");
            CatCategory result = null;
            if (isValidPath(path)) {
                // Copy of the path that is cut back one segment per loop pass while searching for
                // an existing ancestor.
                String testPath = new String(path);
                CatCategoryView view = findCategoryViewByPath(testPath);                
                // Only the full path is checked for a duplicate; intermediate segments that
                // already exist end the loop instead.
                if (view != null) throw new DuplicateCategoryException(path + " category already exists");
                
                CatCategory category = null;
                // Walks the path upwards from its last segment, building one new unsaved
                // CatCategory per segment until an existing ancestor path is found or the first
                // segment is reached. Example: for "a/b/c" where only "a" exists, it builds "c",
                // then "b" with "c" as its child, and stops when the view for "a" is found.
                while (view == null) {
                    logger.debug("testPath=" + testPath);
                    // lastIndexOf returns -1 for a single-segment path, so substring(i + 1) yields
                    // the whole string as the name.
                    int i = testPath.lastIndexOf(PATH_DELIMITER);
                    String name = testPath.substring(i + 1);
                    
                    //Check for Valid length of Category Name
                    if (name.length() > CATEGORYNAME_MAX_LENGTH  ) {                    
                        // The name limit applies to each segment on its own, not to the whole
                        // path.
                        throw new CategoryManagerException("Category Name '" + name + "' too long, it should be less than '" + CATEGORYNAME_MAX_LENGTH + "' characters");
                    }
                                  
                    //Pick default values defined
                    if(withDefaults) {
                        category = this.getDefaultCategory();   
                    } else {
                        category = new CatCategory();    
                    }                                     
                    category.setName(name);
                    // New categories always start at internal version 1; updateCategory raises it
                    // by one on each update.
                    category.setInternalVersion(new Long(1));
                    // The category built in the previous pass is the child of the one built now,
                    // so the chain is linked from the leaf up to the topmost new segment.
                    if (result != null) {
                        result.setParent(category);
                        if (category.getChildren() == null) category.setChildren(new TreeSet<CatCategory>()); 
                        category.getChildren().add(result);
                    }
                    result = category;
                    // No delimiter is left, so the topmost segment was just handled and the new
                    // chain hangs from the root.
                    if (i < 0) break;
                    testPath = testPath.substring(0, i);
                    view = findCategoryViewByPath(testPath);
                    logger.debug("view=" + view);
                }                
                // An existing ancestor was found: the topmost new category is attached under it,
                // and persisting that ancestor is relied on to cascade to the new chain.
                if (view != null) {                    
                    category = getCategory(Long.valueOf(view.getId()));
                    result.setParent(category);
                    if (category.getChildren() == null) category.setChildren(new TreeSet<CatCategory>()); 
                    category.getChildren().add(result);
                    logger.debug("createCategory() category=" + category);
                    logger.debug("createCategory() result=" + result);
                    persist(category);
                } else {
                    // Id 0 is used as the root category; it is loaded here and the new chain is
                    // attached beneath it.
                    CatCategory root = entityManager.find(CatCategory.class, new Long(0));
                    result.setParent(root);
                    if (category.getChildren() == null) category.setChildren(new TreeSet<CatCategory>()); 
                    root.getChildren().add(result);
                    logger.debug("createCategory() root=" + root);
                    logger.debug("createCategory() result=" + result);
                    persist(root);
                }
            } else throw new InvalidPathCategoryException("Invalid path " + path);
            
        } catch (RuntimeException re) {
            // Checked exceptions thrown above (duplicate, invalid path, too long) pass through
            // unchanged; only runtime failures are wrapped here, and only their message is kept.
            throw new CategoryManagerException(re.getMessage());
        }
    }
    
    /**
     * It will take care of Persisting the passed category.
     * 
     * @param category
     */
    private void persist(CatCategory category) {        
        // Flush forces the insert to run now so that database errors surface here, and refresh
        // reloads state the database sets, such as generated ids.
        try {
            entityManager.persist(category);
            entityManager.flush();
            entityManager.refresh(category);
            logger.debug(category.getName() + " Category created Successfully");            
        } catch (RuntimeException re) {
            logger.error("persist failed", re);
            throw re;
        }
    }   

    /**
     * Method to fetch Category fully populated, for the given category path
     * 
     * @param path full category path string	
     * @return CatCategory populated object
     * 
     * @throws InvalidPathCategoryException
     * @throws CategoryManagerException
     */
    @Override
    public CatCategory getCategory(String path) throws CategoryManagerException {
        if (!isValidPath(path)) throw new InvalidPathCategoryException("Invalid path " + path);        
        CatCategory result = null;
        CatCategoryView view = null;
        try {
		    view = findCategoryViewByPath(path);
            // Looks the category up by id through a full category load, so the result has its
            // children built from the whole table rather than the lazy collection.
            if (view != null) result = getCategory(Long.valueOf(view.getId()));
        } catch (Exception e) {
        	throw new CategoryManagerException("Failed to get category " + path);
        }
        return result;
    }
    
    
    /**
     * Checks if a Category exist or not
     * 
     * @param path
     * @return boolean
     * 
     * @throws CategoryManagerException
     */
    public boolean isCategoryExists(String path) throws CategoryManagerException {
    	try {
    		Query query = entityManager.createQuery("select count(*) from CatCategoryView c where c.path=:path");           
    		query.setParameter("path", path);   
	    	
    		//count query would return only one Object with Long type equal to number of records matching path
	    	Long count = (Long)query.getSingleResult();    		
	    	return count>0?true:false;
	    	
    	} catch (Exception e) {
    	    throw new CategoryManagerException(e.getMessage());
    	}
    }

    /**
     * Checks if a Category Path valid or not
     * 
     * @param path
     * @return boolean
     */
    private static boolean isValidPath(String path) {
        // A path is invalid if it starts or ends with the delimiter or holds an empty segment; for
        // example "a//b", "/a" and "a/" are all rejected. A null path throws NullPointerException.
        if ( path.startsWith(PATH_DELIMITER) 		||
        	 (path.indexOf(PATH_DELIMITER+PATH_DELIMITER) > 0)   ||   	
        	 path.endsWith(PATH_DELIMITER) ) return false;
        return true;
    }

    
    /**
     * This will return the top level categories with their children
     * 
     * @return List<CatCategory>
     * @throws CategoryManagerException
     */
    @Override
    public List<CatCategory> getCategoryTree() throws CategoryManagerException {
        return getCategoryTree(listCategories());
    }

    /**
     * This will return hashtable of category
     * 
     * @return Hashtable<Long, CatCategory>
     * @throws CategoryManagerException
     */
    @Override
    public Hashtable<Long, CatCategory> getCategoryHash() throws CategoryManagerException {
        return getCategoryHash(listCategories());
    }
    
    /**
     * This will return an Array list of Categories
     * 
     * @return List<CatCategory>
     * @throws CategoryManagerException
     */
    @Override
    public List<CatCategory> getCategories() throws CategoryManagerException {
        return new ArrayList<CatCategory>(getCategoryHash().values());
    }
    
    
	/**
     * This will return the desired category
     * 
     * @param id
     * @return CatCategory
     * @throws CategoryManagerException
     */
	@Override
    public CatCategory getCategory(Long id) throws CategoryManagerException {
        // Each call loads and rebuilds every category, so repeated lookups by id each cost a full
        // table read.
        return getCategoryHash().get(id);
    }
    
    /**
     * This will list all available categories
     * 
     * @return List<CatCategory> : List of all available category objects
     * @throws CategoryManagerException
     */
	@Override
    public List<CatCategory> listCategories() throws CategoryManagerException {
        try {
            Query query = entityManager.createQuery("select c from CatCategory c");
            List<CatCategory> results = query.getResultList();
            logger.debug("listCategories() size=" + results.size());
            // Sorting uses CatCategory's natural order, the same order the TreeSet children rely
            // on.
            Collections.sort(results);
            return results;
        } catch (RuntimeException re) {
            throw new CategoryManagerException(re);
        }
    }
    
    
    /**
     * method to fetch Root Category
     * 
     * @return CatCategory Root Category Object
     * @throws CategoryManagerException
     */
    @Override
    public CatCategory getRootCategory() throws CategoryManagerException {
        try {        
            // getReference may return a lazy proxy without hitting the database, so a missing root
            // may only fail when the proxy is first used.
            CatCategory result = entityManager.getReference(CatCategory.class, new Long(0));
            return result;
        } catch (RuntimeException re) {
            throw new CategoryManagerException(re);
        }
    }
    
    
    
    /**
     * Replaces each category's children with a fresh set built from parent ids, so the tree
     * reflects this one query only. The replacement must happen in a first pass, before any child
     * is added in the second pass.
     */
    private Hashtable<Long,CatCategory> getCategoryHash(List<CatCategory> lazyCategories) {
        Hashtable<Long,CatCategory> map = new Hashtable<Long,CatCategory>();
        for (CatCategory category: lazyCategories) {
            category.setChildren(new TreeSet<CatCategory>());
            map.put(category.getId(), category);
        }
        for (CatCategory category: lazyCategories) {
            Long pid = category.getParentId();
            CatCategory parent = map.get(pid);            
            // A parent id missing from the list gets a placeholder category named "?<id>?" so
            // every category has a parent to attach to. For the root, whose parent id is outside
            // the table, this adds a placeholder entry to the map, including a null key case that
            // Hashtable does not accept.
            if (parent == null) {
                parent = new CatCategory();
                parent.setName("?" + pid + "?");
                parent.setChildren(new TreeSet<CatCategory>());
                map.put(pid, parent);
            }
            parent.getChildren().add(category);
        }
        return map;
    }
    
    private List<CatCategory> getCategoryTree(List<CatCategory> lazyCategories) {
        List<CatCategory> result = new ArrayList<CatCategory>();
        // Called only to fill each category's children; the returned map is not used.
        getCategoryHash(lazyCategories);
        for (CatCategory category: lazyCategories) {            
            // Top-level categories are the direct children of root id 0, with the root itself left
            // out.
            if (category.getParentId() != null && category.getParentId() == 0 && category != null && category.getId() != 0) result.add(category); 
        }       
        return result;
    }
    
    /**
     * Break the category package association (if any) of a title 
     * 
     * @param titleId
     * @throws CategoryManagerException
     */  
    @Override
    public void disassociateCategoryPackage(long titleId) throws CategoryManagerException {    
    	List<CatCategory> results = findAssociatedCategoryPackage(titleId);
    	
        // Having no associated category is reported as an error, so callers must check
        // isCategoryAssociated first.
        if (results.size()==0) {
    	    throw new CategoryManagerException("'" + titleId + "' is not associated with any category");
    	}
        
        if (results != null) {
    		for (CatCategory c : results) {    		
        		c.setAssociatedCategoryPackage(null);
        		persist(c);
    		}
    	}
    }
    
    
    private List<CatCategory> findAssociatedCategoryPackage(long titleId) {
        Query query = entityManager.createQuery("select c from CatCategory c where c.associatedCategoryPackage=:titleId");
        query.setParameter("titleId", titleId);
        List<CatCategory> results = query.getResultList();
	    return results;    	
    }
    
    
    
    /**
     * Method to check if a title is associated with a category
     * 
     * @param titleId
     * @return Boolean
     * @throws CategoryManagerException
     */
    @Override
    public  boolean isCategoryAssociated(long titleId) throws CategoryManagerException {
    	List<CatCategory> result = findAssociatedCategoryPackage(titleId);
    	
    	return (result.size()>0) ? true : false;    	
    }
    
    /**
     * Associates a category with a package
     * @param titleId    Title Id
     * @param categoryPath  Category Path
     * @param enforceCategory   Create the category if it doesn't exist
     * @param enforceAssociation Overwrite association 
     * @throws AssociateFailedCategoryException:
     * @throws CategoryManagerException:
     */
    @Override
    public void associateCategoryPackage(long titleId, String categoryPath, boolean enforceCategory, boolean enforceAssociation) throws AssociateFailedCategoryException, CategoryManagerException {
    	// Both checks run before anything is changed, so the decisions below use the state as it
    	// was on entry.
    	boolean categoryExist=false;
    	boolean categoryAssociated=false;
    	
    	//Check if category exist or not 
        if (isCategoryExists(categoryPath)) categoryExist=true;
        
        //Check if title associated or not 
        if (isCategoryAssociated(titleId)) categoryAssociated=true;
        //category not exists, and enforceCategory didn't flip
        if (!enforceCategory && !categoryExist) throw new AssociateFailedCategoryException("Unable to associate category package - reason: '"+categoryPath+ "' category doesn't exist");
        //title already associated, and enforceAssociation didn't flip
        if (!enforceAssociation && categoryAssociated) throw new AssociateFailedCategoryException("Unable to associate category package - reason: '"+titleId+ "' category already associated");
        
        logger.debug("creating association for category package:" + titleId);
        
        //Create category (if doesn't exist)
        try {
        	// Creation goes through the config-gated form, so with auto creation off, a missing
        	// category fails here even when enforceCategory is set.
        	if (!categoryExist) {
        		//Create category
        		createCategory(categoryPath);
        	} 
        } catch(Exception cme) {
    		throw new CategoryManagerException("Unable to associate category package - reason: unable to create category");
    	}
        
        try {
        	//if title associated with a category, remove previous association.
        	if (categoryAssociated) {
        		disassociateCategoryPackage(titleId);
        	}
        	//Associate Category
        	associateCategoryPackage(titleId,categoryPath);
        } catch(Exception cme) {
    		throw new CategoryManagerException("Unable to associate category package", cme);
    	}
    }
    
    /**
     * @param titleId
     * @param categoryPath
     */
    private void associateCategoryPackage(long titleId, String categoryPath) throws CategoryManagerException {
		try {
			CatCategoryView view = findCategoryViewByPath(categoryPath);
			// The id comes from the view; a missing path fails here with NullPointerException.
			CatCategory category = entityManager.find(CatCategory.class, view.getId());
			category.setAssociatedCategoryPackage(titleId);
			persist(category);
			logger.debug("Successfully associated category '"+categoryPath+"' with title '"+titleId+"'");
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getStackTrace());
			throw new CategoryManagerException(e);
		}
        
	}
    
    
   
	/**
	 * Method to Create New Category based on provided Object
	 * 
     * @param category CatCategory object to persist
     * @throws CategoryManagerException	     
	 */
    @Override
	public void createCategory(CatCategory category) throws CategoryManagerException {
    	validate(category);
        persist(category); 
	}

	
    
	/**
	 * Method to Update Category based on provided Object
	 * This method clears all old metadata for the provided category,
	 * merges it,
	 * then adds the provided metadata back and merges again
	 * 
     * @param category CatCategory object to update
     * @throws CategoryManagerException	     
	 */
    @Override
	public void updateCategory(CatCategory category) throws CategoryManagerException {		
		//validate category's basic parameters
		validateCategory(category);
		//validate metadata of category
		validate(category); 
        
		// The metadata is copied before the collection is cleared. The first merge deletes the old
		// rows, and the second merge inserts the copied ones. This ordering keeps old and new rows
		// from both existing at one flush.
		Set<CatCategoryMetadata> metadataSet = new TreeSet<>();
		metadataSet.addAll(category.getCatCategoryMetadata());
		category.getCatCategoryMetadata().clear();  //Metadata deleting automatically

		merge(category);
		category.getCatCategoryMetadata().addAll(metadataSet); //Adding new Metadata
		// The version is raised only after the metadata is put back, so the second merge stores
		// both together.
		category.setInternalVersion(category.getInternalVersion()+1);
		merge(category);
	}
	
	
	/**
     * Update an existing category
     * 
     * @param category
     */
    private void merge(CatCategory category) {
        // merge does not attach the passed instance; the caller's object stays detached after this
        // call.
        try {                                 
        	entityManager.merge(category);
        	entityManager.flush();
        	logger.debug(category.getName() + " Category merged Successfully");            
        } catch (RuntimeException re) {
            logger.error("merge failed", re);
            throw re;
        }        
    }    
		
	/**
	 * Removes existing Category (with the provided path)
	 * 
	 * @param categoryPath
	 * @throws CategoryManagerException
	 */
    @Override
	public void remove(String categoryPath) throws CategoryManagerException {
    	if(!isValidPath(categoryPath)) throw new CategoryManagerException("'"+categoryPath+"' is an invalid path");
    	
    	if(!isCategoryExists(categoryPath)) throw new CategoryManagerException("'"+categoryPath+"' does not exist");
    	
    	CatCategoryView view = findCategoryViewByPath(categoryPath);
    	remove(view.getId());    	
    }
    
    
    
    /**
	 * Removes existing Category (with the provided category Id (primary key))
	 * 
	 * @param categoryId (category Id (primary key))
	 * @throws CategoryManagerException
	 */
    @Override
	public void remove(long categoryId) throws CategoryManagerException{
    	
    	// Removal is refused while the category is associated with a package, referenced by a
    	// title, or has children. Only childless, unreferenced categories are deleted.
    	CatCategory category = entityManager.find(CatCategory.class, categoryId);
    	
    	if(category!=null) {
    		//isAssociated with a category package
    		if(category.getAssociatedCategoryPackage()!=null) throw new CategoryManagerException("'"+category.getPath()+"' can not be removed since it is associated to a category package");
    		
    		//Check for existence of Title related to this category
			try {
    		// The full path is sent as the category text matched against titles.
    		if (checkExistenceOfCategoryTitle(category.getPath()))
				throw new CategoryManagerException("category can not be removed since it is referenced by a title");
			} catch(ContentClassPersistenceException e) {				
				logger.error(e.getMessage());
				throw new CategoryManagerException("Unable to remove - Exception while validating the title");
			}
    		
    		//Check if it has sub categories
    		if (category.getChildren()!= null && category.getChildren().size()>0) throw new CategoryManagerException("'"+category.getPath()+"' can not be removed as it has sub categories");    		
    		
    		remove(category);    		
    	} else throw new CategoryManagerException("Selected category does not exist. Please refresh the categories page");
    }
    
    /**
     * Removes existing Category
     * 
     * @param category
     */
    private void remove(CatCategory category) {
        logger.debug("removing Category instance: " + category.getName());
        try {
        	entityManager.remove(category);
            logger.debug("remove successful");
        } catch (RuntimeException re) {
            logger.error("remove failed", re);
            throw re;
        }        
    }

    /**
     * Checks whether any title references the given category
     *
     * @param categoryName
     * @return boolean
     * @throws ContentClassPersistenceException
     */
    private boolean checkExistenceOfCategoryTitle(String categoryName) throws ContentClassPersistenceException {

		IContentClassService contentClassService =
            InjectionUtil
                .injectInstance("cms/ContentClassService/local", IContentClassService.class);

		ITitleSearchService searchService  =
            InjectionUtil
                .injectInstance("cms/TitleSearchServiceProxy/local", ITitleSearchService.class);

		//Search parameters for the category field of titles
        String categoryXpath = "/Fields/Categories/Category/Text";
        String assetType = "PACKAGE/TITLE";
        Long contentClassId = contentClassService.getCategoryContentClassId();
        

    	// With no category content class set up, no title can reference a category, so removal is
    	// allowed.
    	if(contentClassId == null) return false;  //No Category content class found    		
    		
    	//Building Search Query
    	ExpList condition = new ExpList();            
        // Both conditions go into one ExpList, so a title must match the category text and belong
        // to the category content class.
        condition.addItem(new ExpValue(new PredicateRightValue(categoryXpath, assetType, FieldType.ASSET, Arrays.asList(categoryName), LogicalOperator.EQUAL, false)));
        condition.addItem(new ExpValue(new PredicateRightValue("contentClassId", "PMM_TITLE", FieldType.PMM_TITLE, Arrays.asList(String.valueOf(contentClassId)), LogicalOperator.EQUAL, false)));
        

        // if at least one title found return true. otherwise return false.		
        return searchService.checkExistenceIncludeAllcopies(condition);
    }


    
    
    
    /**
	 * Main Function to validate passed category based on its metadata values
	 * 
	 * @param category
	 * 
	 * @throws ValidationFailedCategoryException
     * @throws CategoryManagerException
	 */
	public void validate(CatCategory category) throws ValidationFailedCategoryException, CategoryManagerException {
        //Holds the collection of all encountered errors
		List<ValidationFailedCategoryException> errors = new ArrayList<ValidationFailedCategoryException>();
		// Every problem found is collected first, and one exception holding all of them as
		// children is thrown at the end.
		if (category != null) {
			//Fetching all the Category Field Schemas from CategoryFieldSchema Service
			List<CatFieldSchema> schemas = sMgr.getCategoryFieldSchema();
			//Getting Metadata on this Category
			Set<CatCategoryMetadata> metadata = category.getCatCategoryMetadata();
			
			//Basic check for schemas being null
			if (schemas == null) {
				errors.add(new ValidationFailedCategoryException("Schema", ERR_MISSING_SCHEMA));
			}

			//Basic Check for name being null
			if (category.getName() == null) {
				errors.add(new ValidationFailedCategoryException("Name", ERR_NO_NAME));
			}
			
			//Basic Check for parentsId being null
			if (category.getParentId() == null) {
				errors.add(new ValidationFailedCategoryException("Parent ID", ERR_NO_PARENT_ID));
			}
			
			//Basic Check for parent being null
			if (category.getParent() == null) {
				errors.add(new ValidationFailedCategoryException("Parent", ERR_NO_PARENT));
			}
			
			//Basic Check for Version being null
			if (category.getInternalVersion() == null) {
				errors.add(new ValidationFailedCategoryException("Internal Version", ERR_NO_INTERNAL_VERSION));
			}
			
			//Hashtable to store MetaData
			Hashtable<Long, List<CatCategoryMetadata>> fieldHash = hashFields(metadata);
			
			//Iterating on each schema one by one
			for (CatFieldSchema schema : schemas) {
				// If schemas is null, its error was already recorded, but this loop still throws
				// NullPointerException before that error is reported.
				List<ValidationFailedCategoryException> errs = validate(schema, fieldHash);
				if (errs != null && errs.size() > 0) errors.addAll(errs);
			}
		} else errors.add(new ValidationFailedCategoryException("Category", ERR_NULL_CATEGORY));

        if (errors.size() > 0) {
            // The top-level error carries the category name, or null when the category itself is
            // null.
            ValidationFailedCategoryException fail = new ValidationFailedCategoryException(ERR_CATEGORY, category==null ? null : category.getName());
            fail.setChildren(errors);
        	logger.warn("validate(" + (category==null ? null : category.toString()) + ")=" + fail.toString());
            throw fail;
        }
    }
	
	
	/**
	 * Validates a specific field
	 * 
	 * @param schema CatFieldSchema
	 * @param fieldHash
	 * @return
	 */
	private List<ValidationFailedCategoryException> validate(CatFieldSchema schema, Hashtable<Long, List<CatCategoryMetadata>> fieldHash) {
		List<ValidationFailedCategoryException> errors = new ArrayList<ValidationFailedCategoryException>();
		
		//Basic params
	    String fieldName = schema.getName();
	    Long fieldId  = schema.getId();
	    String dataType = schema.getDataType();
	    
	    //basic validation parameters
	    long minOcc = schema.getMinOcc() == null ? 0 : schema.getMinOcc().longValue();
	    long maxOcc = schema.getMaxOcc() == null ? 0 : schema.getMaxOcc().longValue();	    
	    long minLen = schema.getMinLen() == null ? 0 : schema.getMinLen().longValue();
	    long maxLen = schema.getMaxLen() == null ? 0 : schema.getMaxLen().longValue();
	    boolean isRequired = BOOLEAN_TRUE.equals(schema.getRequiredCreate());
	    boolean isEnabled = BOOLEAN_TRUE.equals(schema.getIsEnabled());
	    boolean isUnique = BOOLEAN_TRUE.equals(schema.getIsUnique());
	    String regExp = schema.getValidationRegex();
	    
	    
	    //Get Matching Metadata for the passed schema
	    List<CatCategoryMetadata> metadata = null;
	    // Metadata is matched to schema by field id; a field with no entries counts as zero
	    // occurrences.
	    if (fieldHash != null) metadata = fieldHash.get(fieldId);	    
	    long size = metadata != null ? metadata.size() : 0;
	    
	    //Start Validation
	    if (isEnabled) {
	        //If Set then go into children
		    if ("Set".equals(dataType)) {
			    if (schema.getChildren() != null) {
				    for (CatFieldSchema s: schema.getChildren()) {
					    List<ValidationFailedCategoryException> errs = validate(s, fieldHash); //Recursive call for children
					    if (errs != null && errs.size() > 0) {
					    	// Errors from child schemas are wrapped under the name of their Set,
					    	// with one wrapper per failing child.
					    	ValidationFailedCategoryException fail = new ValidationFailedCategoryException(schema.getName(), "");
                            fail.setChildren(errs);
                    	    errors.add(fail);
                    	}
				    }
			    }
		    } else {
		        //Required field check
            	if (isRequired && size < 1) errors.add(new ValidationFailedCategoryException(fieldName, ERR_MISSING_REQUIRED_FIELD));
    
            	//Min occurrences check
            	if (minOcc > 0 && size < minOcc) errors.add(new ValidationFailedCategoryException(fieldName, String.format(ERR_INSUFFICIENT_OCCURRENCES, size, minOcc)));
    
            	//Max Occurrences check
            	if (maxOcc > 0 && size > maxOcc) errors.add(new ValidationFailedCategoryException(fieldName, String.format(ERR_EXCESSIVE_OCCURRENCES, size, maxOcc)));
    
            	//Unique Check
            	if (isUnique && size > 1) {
            	    HashSet<String> values = new HashSet<String>();
            	    for (CatCategoryMetadata md: metadata) {
            	        try {
            		        // Uniqueness compares all four value kinds together, so two entries
            		        // are duplicates only when every part matches. Nulls appear as the
            		        // text "null".
            		        values.add("" + md.getStringValue() + ":" + md.getNumberValue() + ":" + md.getDateValue() + ":" + md.getImageValue());
            	        } catch (RuntimeException e) {}
            	    }
            	    // A duplicate shows up as fewer distinct keys than entries; for example, three
            	    // entries with two equal give 2 < 3.
            	    if (values.size() < size) errors.add(new ValidationFailedCategoryException(fieldName, String.format(ERR_NON_UNIQUE)));
            	}
    
                //Check for all other data type and additional values
            	if (size > 0) {
            		//If String Data Type
                	if ("String".equals(dataType)){
                	    for (CatCategoryMetadata element: metadata) {
                			String value = element.getStringValue();
                			// A null string is checked as empty, so a minLen above 0 reports it as
                			// too short.
                			value = value == null ? "" : value;
                			//Minimum Length Check
                			if (minLen > 0 && value.length() < minLen) errors.add(new ValidationFailedCategoryException(fieldName, String.format(ERR_VALUE_TOO_SHORT, value.length(), minLen, value)));
                			//Maximum Length Check
                			if (maxLen > 0 && value.length() > maxLen) errors.add(new ValidationFailedCategoryException(fieldName, String.format(ERR_VALUE_TOO_LONG, value.length(), maxLen, value)));
    	                	//Regular expression check
                			if (regExp != null && regExp.trim().length() > 0) {
                			    if (!value.matches(regExp)) errors.add(new ValidationFailedCategoryException(fieldName, String.format(ERR_INVALID_FORMAT, regExp, value)));
                			}
                		}
                	} else if ("String Choice".equals(dataType)) {
            	        if (schema.getCatFieldDefaults() != null) {
                    	    for (CatCategoryMetadata element: metadata) {
                    			String value = element.getStringValue();
                    			value = value == null ? "" : value;
                    			//Choice check
                    			if (!contains(schema.getCatFieldDefaults(), value)) errors.add(new ValidationFailedCategoryException(fieldName, String.format(ERR_BAD_STRING_CHOICE, value)));
                    		}
            	        } else errors.add(new ValidationFailedCategoryException(fieldName, String.format(ERR_UNDEFINED_CHOICES)));
                	} else if ("Integer".equals(dataType)) {
                	    for (CatCategoryMetadata element: metadata) {
                	        try {
                	            //Number validation check
                	            element.getNumberValue().longValueExact();
                	        } catch (Exception e) {
                	        	errors.add(new ValidationFailedCategoryException(fieldName, String.format(ERR_BAD_INTEGER, element.getNumberValue())));
                	        }
                	    }
                	} else if ("Number Choice".equals(dataType)) {
            	        if (schema.getCatFieldDefaults() != null) {
                    	    for (CatCategoryMetadata element: metadata) {
            	                try {
                    	            // A Number Choice value must be an exact long before it is
                    	            // compared with the choices.
                    	            Long value = element.getNumberValue().longValueExact();
                        			//Choice check
                        			if (!contains(schema.getCatFieldDefaults(), value)) errors.add(new ValidationFailedCategoryException(fieldName, String.format(ERR_BAD_NUMBER_CHOICE, element.getNumberValue())));
            	                } catch (Exception e) {
                	            	errors.add(new ValidationFailedCategoryException(fieldName, String.format(ERR_BAD_INTEGER, element.getNumberValue())));
            	                }
                    		}
            	        } else errors.add(new ValidationFailedCategoryException(fieldName, String.format(ERR_UNDEFINED_CHOICES)));
                	} else if ("Decimal".equals(dataType)) {
                	    for (CatCategoryMetadata element: metadata) {
                	        try {
                	            //Number validation check
                	            element.getNumberValue().doubleValue();
                	        } catch (Exception e) {
                	        	errors.add(new ValidationFailedCategoryException(fieldName, String.format(ERR_BAD_DECIMAL, element.getNumberValue())));
                	        }
                	    }
                	}
        		}
        	}
  	    }
		return errors;
	}

	
	
	/**
	 * Utility method to check whether a String value is one of the field defaults
	 * 
	 * @param defaults
	 * @param value String Value compared in the list
	 * @return boolean
	 */
    private boolean contains(List<CatFieldDefault> defaults, String value) {
        if (defaults != null)
            for (CatFieldDefault s: defaults) 
        	    if ((value == null) && (s.getStringValue() == null)  || 
        			(s.getStringValue() != null) && (s.getStringValue().equals(value))) return true; 
        return false;
    }


    
	/**
	 * Utility method to check whether a Long value is one of the field defaults
	 * 
	 * @param defaults
	 * @param value Long Value compared in the list
	 * @return boolean
	 */
    private boolean contains(List<CatFieldDefault> defaults, Long value) {
        if (defaults != null)
            for (CatFieldDefault s: defaults) 
        	    if ((value == null   && s.getNumberValue() == null)  || 
        			(s.getNumberValue() != null) && (Long.valueOf(s.getNumberValue().longValueExact()).equals(value))) return true; 
        return false;
    }


    /**
     * Internal method to create hashtable of MetaData
     * @param set
     * @throws ValidationFailedCategoryException
     * @return Hashtable<Long,List<CatCategoryMetadata>>
     */
    private Hashtable<Long,List<CatCategoryMetadata>> hashFields(Set<CatCategoryMetadata> set) throws ValidationFailedCategoryException {
        Hashtable<Long,List<CatCategoryMetadata>> result = new Hashtable<Long, List<CatCategoryMetadata>>();
        if (set != null) {            
            for (CatCategoryMetadata s: set) {
            	// Entries are grouped by field id, keeping the set's iteration order within each
            	// group.
            	Long fieldId = s.getFieldId();
                List<CatCategoryMetadata> list = result.get(fieldId);
                if (list == null) {
                    list = new ArrayList<CatCategoryMetadata>();
                    result.put(fieldId, list);
                }
                list.add(s);
            }
        }
        return result;
    }
    
    
	/**
     * Method to fetch Default Category including Default MetaData.
     * 
     * @return CatCategory
     * @throws CategoryManagerException
     */
    @Override
    public CatCategory getDefaultCategory() throws CategoryManagerException {
    	List<CatFieldSchema> schemaNodes = sMgr.getCategoryFieldSchema();
    	CatCategory result = new CatCategory();
    	Set<CatCategoryMetadata> metadata = new TreeSet<CatCategoryMetadata>();
    	result.setCatCategoryMetadata(metadata);
    	for (CatFieldSchema s: schemaNodes) {
    	    metadata.addAll(getDefaultMetadata(s));
    	}
    	// Each default entry points back to its new category before being saved with it.
    	for (CatCategoryMetadata m: metadata) {
    	    m.setCatCategory(result);
    	}
    	result.setCatCategoryMetadata(metadata);
    	logger.debug("getDefaultCategory()=" + result.toString());
    	return result;
    }
    
    private Set<CatCategoryMetadata> getDefaultMetadata(CatFieldSchema schema) {
        Set<CatCategoryMetadata> metadata = new TreeSet<CatCategoryMetadata>();
        if (schema != null && BOOLEAN_TRUE.equals(schema.getIsEnabled())) {
            String type = schema.getDataType();
            if ("Set".equals(type)) {
        	    Set<CatFieldSchema> children = schema.getChildren();
        	    if (children != null) {
        	        for (CatFieldSchema child: children) {
        	            metadata.addAll(getDefaultMetadata(child));
        	        }
        	    }
            } else {
            	Long minOcc = schema.getMinOcc();
            	Boolean isRequired = BOOLEAN_TRUE.equals(schema.getRequiredCreate());
        	    CatFieldDefault defaultValue = getSchemaDefaultValue(schema);
        	    // Makes at least one entry when a default exists (l == 0 and defaultValue set), or
        	    // when the field is required with minOcc 0; otherwise makes minOcc entries.
        	    // Example: minOcc 3 gives occNum 1, 2 and 3; minOcc 0 with no default and not
        	    // required gives none. minOcc is unboxed here, so a null minOcc throws
        	    // NullPointerException once the first two conditions are false.
        	    for (long l = 0; l == 0 && defaultValue != null || isRequired && l == 0 && minOcc.longValue() == 0 || l < minOcc; l++) {
                    CatCategoryMetadata value = new CatCategoryMetadata();
                	value.setFieldId(schema.getId());
                	// Occurrence numbers are 1-based while the loop counter starts at 0.
                	value.setOccNum(l + 1);
        	        if ("String".equals(type)) {
                    	value.setStringValue(defaultValue == null ? null : defaultValue.getStringValue());
        	        } else if ("String Choice".equals(type)) {
                    	value.setStringValue(defaultValue == null ? null : defaultValue.getStringValue());
        	        } else if ("Integer".equals(type)) {
                    	value.setNumberValue(defaultValue == null ? null : defaultValue.getNumberValue());
        	        } else if ("Number Choice".equals(type)) {
                    	value.setNumberValue(defaultValue == null ? null : defaultValue.getNumberValue());
        	        } else if ("Decimal".equals(type)) {
                    	value.setNumberValue(defaultValue == null ? null : defaultValue.getNumberValue());
        	        } else if ("DateTimeZone".equals(type)) {
                    	value.setDateValue(defaultValue == null ? null : defaultValue.getDateValue());
        	        } else if ("Image".equals(type)) {
                    	value.setImageValue(defaultValue == null ? null : defaultValue.getImageValue());
        	        }
                    metadata.add(value);
        	    }
            }
        }
        return metadata;
    }
    
    private CatFieldDefault getSchemaDefaultValue(CatFieldSchema schema) {
        if (schema.getCatFieldDefaults() != null) {
            for (CatFieldDefault fieldDefault: schema.getCatFieldDefaults()) {
                // The first default flagged "T" is used, and any later flagged default is ignored.
                if (BOOLEAN_TRUE.equals(fieldDefault.getIsDefault())) return fieldDefault;
            }
        }
        return null;
    }

    /**
     * This validates category update related changes.
     * Validates only name, parentId and Parent
     * @param detachedCategory
     * @throws ValidationFailedCategoryException
     */
    private void validateCategory(CatCategory detachedCategory) throws ValidationFailedCategoryException {
    	
        //Getting current category details from the database to compare
        CatCategory persistentCategory = entityManager.find(CatCategory.class,detachedCategory.getId());
        StringBuilder errors = new StringBuilder();
        if (persistentCategory == null) { //Invalid CategoryId provided
            throw new ValidationFailedCategoryException("Invalid category id provided");
        }
        else {
        	// Name, parent id and parent path must match the stored row, so an update cannot
        	// rename or move a category. A null in any of them on either side throws
        	// NullPointerException.
        	if (!persistentCategory.getName().equals(detachedCategory.getName())) errors.append("\nName cannot be updated\n");
        	if (persistentCategory.getParentId().compareTo(detachedCategory.getParentId()) != 0) errors.append("Parent Id cannot be updated\n");
        	if (!persistentCategory.getParent().getPath().equals(detachedCategory.getParent().getPath())) errors.append("Parent cannot be updated\n");
        	
            // All mismatches are reported together in one message.
            if (errors.length() > 0) throw new ValidationFailedCategoryException(errors.toString());
        }
    }
}
