/*
 * Creates, reads and deletes reference metadata records (app types, content advisories, genres,
 * products, ratings and studios) through the Hibernate session bound to the current context. Each
 * delete method looks up every given key in turn and deletes the match, returning FALSE on null or
 * empty input or at the first key with no row. Each update method only inserts: it builds a fresh
 * entity from the argument's fields and throws when the key already exists. Ratings are keyed by a
 * rating and rating system pair and found through the named query SelectRating; the other types
 * are found by their single string identifier. Hibernate failures in the delete methods surface as
 * MetadataConfigException.
 */
package com.sysavio.watchpoint.pmm.metadataconfig;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.AppType;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.ContentAdvisory;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.Genre;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.Product;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.Rating;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.Studio;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;

public class MetadataConfiguratorImpl implements IMetadataConfigurator {

	/**
	 * Name of the query shared by deleteRating, getRating and updateRating; it must accept the
	 * parameters "rating" and "ratingSystem".
	 */
	private static final String SELECT_RATING = "SelectRating";

	@Transactional
	public Boolean deleteAppType(List<String> appTypes) throws MetadataConfigException {
		// A null or empty list returns FALSE without opening a session, the same result as a
		// missing key, so callers cannot tell the two cases apart.
		if(appTypes != null && appTypes.size() != 0) {
			try {
				Session session = getSession();
	
				for (String appType : appTypes) {
					AppType obj = session.get(AppType.class, appType);
					// Stops at the first unknown key. For example, with ["A", "B"] where only "A"
					// exists, "A" is deleted in the session and the method returns FALSE; this
					// method does not undo that earlier delete.
					if(obj == null) {
						return Boolean.FALSE;
					}
					else {
						session.delete(obj);
					}
				}
				
				return Boolean.TRUE;
			}
			catch (HibernateException he) {
				// Only HibernateException is wrapped; other runtime exceptions pass through
				// unchanged.
				throw new MetadataConfigException(he);
			}
		}
		else {
			return Boolean.FALSE;
		}
	}

	@Transactional
	public Boolean deleteContentAdvsory(List<String> contentAdvisories) throws MetadataConfigException {
		if(contentAdvisories != null && contentAdvisories.size() != 0) {
			try {
				Session session = getSession();
	
				for (String contentAdvisory : contentAdvisories) {
					ContentAdvisory obj = session.get(ContentAdvisory.class, contentAdvisory);
					if(obj == null) {
						return Boolean.FALSE;
					}
					else {
						session.delete(obj);
					}
				}
				
				return Boolean.TRUE;
			}
			catch (HibernateException he) {
				throw new MetadataConfigException(he);
			}
		}
		else {
			return Boolean.FALSE;
		}
	}
	
	@Transactional
	public Boolean deleteGenre(List<String> genres) throws MetadataConfigException {
		if(genres != null && genres.size() != 0) {
			try {
				Session session = getSession();
	
				for (String genre : genres) {
					Genre obj = session.get(Genre.class, genre);
					if(obj == null) {
						return Boolean.FALSE;
					}
					else {
						session.delete(obj);
					}
				}
				
				return Boolean.TRUE;
			}
			catch (HibernateException he) {
				throw new MetadataConfigException(he);
			}
		}
		else {
			return Boolean.FALSE;
		}
	}

	@Transactional
	public Boolean deleteProduct(List<String> productCodes) throws MetadataConfigException {
		if(productCodes != null && productCodes.size() != 0) {
			try {
				Session session = getSession();
	
				for (String productCode : productCodes) {
					Product obj = session.get(Product.class, productCode);
					if(obj == null) {
						return Boolean.FALSE;
					}
					else {
						session.delete(obj);
					}
				}
				
				return Boolean.TRUE;
			}
			catch (HibernateException he) {
				throw new MetadataConfigException(he);
			}
		}
		else {
			return Boolean.FALSE;
		}
	}

	@Transactional
	public Boolean deleteRating(Map<String, String> ratings) throws MetadataConfigException {
		if(ratings != null && ratings.size() != 0) {
			try {
				Session session = getSession();
				
				// The query is created once and reused; both parameters are rebound on each pass
				// of the loop.
				Query query = session.getNamedQuery(SELECT_RATING);
				
				// Keys are ratings and values are their rating systems, so one call can delete a
				// given rating code under only one rating system.
				Iterator<String> ratingsItr = ratings.keySet().iterator();
				
				while(ratingsItr.hasNext()) {
					String rating = ratingsItr.next();
					String ratingSystem = ratings.get(rating);
					
					query.setParameter("rating", rating);
					query.setParameter("ratingSystem", ratingSystem);
					// Returns null when no row matches the pair; Hibernate's uniqueResult throws a
					// HibernateException when more than one row matches, which is wrapped below.
					Rating obj = (Rating) query.uniqueResult();
					if(obj == null) {
						return Boolean.FALSE;
					}
					
					// Reached only when a matching row was found, because the null case returns
					// first.
					session.delete(obj);
				}
				
				return Boolean.TRUE;
			}
			catch (HibernateException he) {
				throw new MetadataConfigException(he);
			}
		}
		else {
			return Boolean.FALSE;
		}
	}

	@Transactional
	public Boolean deleteStuido(List<String> displayNames) throws MetadataConfigException {
		if(displayNames != null && displayNames.size() != 0) {
			try {
				Session session = getSession();
	
				for (String displayName : displayNames) {
					Studio obj = session.get(Studio.class, displayName);
					if(obj == null) {
						return Boolean.FALSE;
					}
					else {
						session.delete(obj);
					}
				}
				
				return Boolean.TRUE;
			}
			catch (HibernateException he) {
				throw new MetadataConfigException(he);
			}
		}
		else {
			return Boolean.FALSE;
		}
		
	}
	
	@Transactional
	public AppType getAppType(String appType) {
		Session session = getSession();
		// Hibernate's load may return an uninitialized proxy without querying the database, so a
		// missing key is reported only when the object is first accessed, not as null here.
		AppType obj = session.load(AppType.class, appType);
		return obj;
	}
	
	@Transactional
	public ContentAdvisory getContentAdvisory(String contentAdvisory) {
		Session session = getSession();
		ContentAdvisory obj = session.load(ContentAdvisory.class, contentAdvisory);
		return obj;
	}

	@Transactional
	public Genre getGenre(String genre) {
		Session session = getSession();
		Genre obj = session.load(Genre.class, genre);
		return obj;
	}

	@Transactional
	public Product getProduct(String productCode) {
		Session session = getSession();
		Product obj = session.load(Product.class, productCode);
		return obj;
	}

	@Transactional
	public Rating getRating(String rating, String ratingSystem) {
		Session session = getSession();
		
		Query query = session.getNamedQuery(SELECT_RATING);
		
		query.setParameter("rating", rating);
		query.setParameter("ratingSystem", ratingSystem);
		
		// Null when no rating exists for the pair. Unlike the load-based getters, this runs the
		// query immediately.
		Rating obj = (Rating) query.uniqueResult();
		
		return obj;
	}

	@Transactional
	public Studio getStudio(String displayName) {
		Session session = getSession();
		Studio obj = session.load(Studio.class, displayName);
		return obj;
	}
	
	@Transactional
	public AppType updateAppType(AppType appType) throws MetadataConfigException {
		Session session = getSession();
		// Despite the name, this only inserts: an existing key leads to an exception rather than a
		// change to the stored row.
		AppType obj = session.get(AppType.class, appType.getAppType());
		if(obj == null) {
			// A new entity is built rather than saving the argument. Only the key and notes are
			// copied, and the create date is always the current server time.
			obj = new AppType();
			obj.setAppType(appType.getAppType());
			obj.setCreateDate(new Date());
			obj.setNotes(appType.getNotes());
			session.saveOrUpdate(obj);
		}
		else {
			throw new MetadataConfigException("App Type [" + appType.getAppType() + "] already exists in the system.");
		}
		return obj;
	}
	
	@Transactional
	public ContentAdvisory updateContentAdvisory(ContentAdvisory contentAdvisory) throws MetadataConfigException {
		Session session = getSession();
		// Same insert-only pattern as updateAppType, keyed by the content advisory string.
		ContentAdvisory obj = session.get(ContentAdvisory.class, contentAdvisory.getContentAdvisory());
		if(obj == null) {
			obj = new ContentAdvisory();
			obj.setContentAdvisory(contentAdvisory.getContentAdvisory());
			obj.setCreateDate(new Date());
			obj.setDescription(contentAdvisory.getDescription());
			session.saveOrUpdate(obj);
		}
		else {
			throw new MetadataConfigException("Content Advisory [" + contentAdvisory.getContentAdvisory() + "] already exists in the system.");
		}
		return obj;
	}
	
	@Transactional
	public Genre updateGenre(Genre genre) throws MetadataConfigException {
		Session session = getSession();
		// Same insert-only pattern, keyed by the genre string; only the description is copied
		// besides the key.
		Genre obj = session.get(Genre.class, genre.getGenre());
		if(obj == null) {
			obj = new Genre();
			obj.setGenre(genre.getGenre());
			obj.setCreateDate(new Date());
			obj.setDescription(genre.getDescription());
			session.saveOrUpdate(obj);
		}
		else {
			throw new MetadataConfigException("Genre [" + genre.getGenre() + "] already exists in the system.");
		}
		return obj;
	}

	@Transactional
	public Product updateProduct(Product product) throws MetadataConfigException {
		Session session = getSession();
		// Same insert-only pattern, keyed by product code.
		Product obj = session.get(Product.class, product.getProductCode());
		if(obj == null) {
			obj = new Product();
			obj.setProductCode(product.getProductCode());
			obj.setCreateDate(new Date());
			obj.setDescription(product.getDescription());
			session.saveOrUpdate(obj);
		}
		else {
			throw new MetadataConfigException("Product code [" + product.getProductCode() + "] already exists in the system.");
		}
		return obj;
	}

	@Transactional
	public Rating updateRating(Rating rating) throws MetadataConfigException {
		Session session = getSession();

		Query query = session.getNamedQuery(SELECT_RATING);
		
		query.setParameter("rating", rating.getRating());
		query.setParameter("ratingSystem", rating.getRatingSystem());

		// Uniqueness is checked on the rating and rating system pair. The same rating code can
		// therefore be added once for each rating system.
		Rating obj = (Rating) query.uniqueResult();
		if(obj == null) {
			obj = new Rating();
			obj.setRating(rating.getRating());
			obj.setRatingSystem(rating.getRatingSystem());
			obj.setCreateDate(new Date());
			obj.setDescription(rating.getDescription());
			session.saveOrUpdate(obj);
		}
		else {
			throw new MetadataConfigException("Rating [" + rating.getRating() + "] already exists for Rating System [" + rating.getRatingSystem() + "].");
		}
		return obj;
	}

	@Transactional
	public Studio updateStudio(Studio studio) throws MetadataConfigException {
		Session session = getSession();
		// Keyed by display name; the organization name, code and description are copied into the
		// new entity.
		Studio obj = session.get(Studio.class, studio.getDisplayName());
		if(obj == null) {
			obj = new Studio();
			obj.setDisplayName(studio.getDisplayName());
			obj.setCreateDate(new Date());
			obj.setOrganizationName(studio.getOrganizationName());
			obj.setOrganizationCode(studio.getOrganizationCode());
			obj.setDescription(studio.getDescription());
			session.saveOrUpdate(obj);
		}
		else {
			throw new MetadataConfigException("Studio [" + studio.getDisplayName() + "] already exists in the system.");
		}
		return obj;
	}

	private Session getSession() {
		// Returns the session bound to the current Hibernate context, so every call made in that
		// context works on the same session.
		return HibernateContext.getContext().getCurrentSession();
	}

	@Override
	public void start() {

	}

	@Override
	public void stop() {
	
	}

	@Override
	public String getServiceName() {
		// Fixed name under which this service identifies itself.
		return "Metadata Configurator";
	}

}
