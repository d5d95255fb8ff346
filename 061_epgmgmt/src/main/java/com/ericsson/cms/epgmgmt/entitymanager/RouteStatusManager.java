/*
 * Persists RouteStatus records keyed by route id, each holding a state, last run start and end
 * times and remarks, through a stateless EJB backed by JPA. Creates and updates pass through
 * validateRouteStatus, and the update, remove, scheduling and both createOrUpdate methods find the
 * stored row through getRouteStatusDetailsById. The createOrUpdate methods mark a route RUNNING or
 * STOPPED, building a new record when none exists or changing the fetched one, then hand it to
 * createRoute or updateRoute. isRouteCanBeExecutedNow and getLastRunStartTimeInMillis read the
 * stored start time to decide when a route may run again.
 */
package com.ericsson.cms.epgmgmt.entitymanager;

import com.ericsson.cms.epgmgmt.entity.RouteStatus;
import com.ericsson.cms.epgmgmt.entity.enumeration.RouteStateEnum;
import com.ericsson.cms.epgmgmt.service.IRouteStatusManager;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceContextType;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Bean implementation class for Enterprise Bean: RouteStatusManager
 */
@Local(IRouteStatusManager.class)
@Stateless
public class RouteStatusManager implements IRouteStatusManager {

	private static final Log logger = LogFactory
			.getLog(RouteStatusManager.class);

	/**
	 * The context is transaction scoped, so each REQUIRES_NEW method below writes and commits in
	 * its own transaction, apart from any transaction the caller holds. The createOrUpdate methods
	 * carry the attribute themselves: their calls to createRoute and updateRoute are made on this
	 * instance, not through the container, and join the transaction already running.
	 */
	@PersistenceContext(unitName="epgmanagerjpaunit", type=PersistenceContextType.TRANSACTION)
	private EntityManager entityManager;

	/**
	 * 
	 * @param RouteStatus
	 * 
	 * @return boolean
	 * 
	 * @throws Exception
	 * 
	 */

	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public boolean createRoute(RouteStatus routeStatus) throws Exception {

		// Becomes true only once persist succeeds; every failure path throws, so a value returned
		// to the caller is always true.
		boolean result = false;

		if (logger.isDebugEnabled()) {
			logger.debug("createRoute(RouteStatus) - start"); 
		}

		try {

			// An empty message means the record passed; otherwise it holds every problem found,
			// joined into one sentence string.
			String validationMsg = validateRouteStatus(routeStatus);

			if (!isEmpty(validationMsg)) {

				throw new Exception(validationMsg);
			}

			entityManager.persist(routeStatus);

			result = true;

		} catch (Exception ex) {
			logger.error("createRoute(RouteStatus)", ex);

			// Rethrown unchanged after logging, so the caller gets the validation or persistence
			// failure itself.
			throw ex;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("createRoute(RouteStatus) - end"); 
		}
		
		return result;
	}

	/**
	 * 
	 * @param RouteStatus
	 * 
	 * @throws Exception
	 * 
	 */

	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void updateRoute(RouteStatus routeStatus) throws Exception {

		if (logger.isDebugEnabled()) {
			logger.debug("updateRoute(RouteStatus) - start"); 
		}

		try {

			String validationMsg = validateRouteStatus(routeStatus);

			if (!isEmpty(validationMsg)) {

				throw new Exception(validationMsg);
			}

			// Looked up by route id so that an id with no stored row is rejected here rather than
			// handed to merge.
			RouteStatus existingRoute = getRouteStatusDetailsById(routeStatus
					.getRouteId());

			if (existingRoute == null) {

				throw new Exception(String.format(
						"No route with id %s is found.", routeStatus
								.getRouteId()));
			}


			// Merge copies the given object's state onto the managed instance; the object passed
			// in is not itself made managed.
			entityManager.merge(routeStatus);

		} catch (Exception ex) {
			logger.error("updateRoute(RouteStatus)", ex);


			throw ex;
		}


		if (logger.isDebugEnabled()) {
			logger.debug("updateRoute(RouteStatus) - end"); 
		}
		
	}

	/**
	 * 
	 * @param String
	 *            routeId
	 * 
	 * @return boolean
	 * 
	 * @throws Exception
	 * 
	 */

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public boolean removeRouteById(String routeId) throws Exception {

		if (logger.isDebugEnabled()) {
			logger.debug("removeRouteById(String) - start"); 
		}

		boolean result = false;

		try {

			RouteStatus existingRoute = getRouteStatusDetailsById(routeId);

			// A missing route is not an error here: the method logs it and returns false.
			if (existingRoute == null) {

				logger.trace(" Route Status for Route " + routeId + " not found and hence can't be deleted" ); 
				result = false;

			} else {

				// The record came from a query in this same transaction, so it is managed, which
				// remove requires.
				entityManager.remove(existingRoute);

				result = true;

			}

		} catch (Exception ex) {
			
			logger.error("removeRouteById(String)", ex);
			throw ex;
		}


		if (logger.isDebugEnabled()) {
			logger.debug("removeRouteById(String) - end"); 
		}
		
		return result;
	}

	/**
	 * 
	 * @param String
	 *            routeId
	 * 
	 * @return RouteStatus
	 * 
	 */

	public RouteStatus getRouteStatusDetailsById(String routeId)
			throws Exception {

		if (logger.isDebugEnabled()) {
			logger.debug("getRouteStatusDetailsById(String) - start"); 
		}

		RouteStatus routeStatus = null;

		try {

			Query query = this.entityManager
					.createNamedQuery("routeStatus.findByRouteId");

			query.setParameter("ROUTEID", routeId);

			// getSingleResult throws NoResultException for no row and NonUniqueResultException for
			// several; only the first is turned into a null result below.
			routeStatus = (RouteStatus) query.getSingleResult();

		} catch (NoResultException etEx) {

			// No matching row is reported as null, which callers test for instead of catching an
			// exception.
			logger.trace(" Route status for " + routeId + " not found " ); 

		} catch (Exception ex) {
			
			logger.error("getRouteStatusDetailsById(String)", ex);
			throw ex;
		}


		if (logger.isDebugEnabled()) {
			logger.debug("getRouteStatusDetailsById(String) - end"); 
		}

		return routeStatus;
	}
	
	/**
	 * 
	 * @return List of RouteStatus
	 * 
	 */

	@Override
	public List<RouteStatus> getRoutesStatus()
			throws Exception {

		if (logger.isDebugEnabled()) {
			logger.debug("getRoutesStatus() - start"); 
		}

		List<RouteStatus> routeStatusList = null;

		try {

			Query query = this.entityManager
					.createNamedQuery("routeStatus.findAll");

			// Returns an empty list, not null, when no records exist.
			routeStatusList = query.getResultList();

		} catch (Exception rtEx) {

			logger.error("getRoutesStatus()", rtEx);

			throw rtEx;
		}


		if (logger.isDebugEnabled()) {
			logger.debug("getRoutesStatus() - end"); 
		}

		return routeStatusList;
	}
	/**
	 * Check if route can be executed now
	 * 
	 * @param routeId
	 * @param frequencyInSeconds
	 * @return boolean
	 * @throws Exception
	 */

	public boolean isRouteCanBeExecutedNow(String routeId,
			int frequencyInSeconds) throws Exception {

		if (logger.isDebugEnabled()) {
			logger.debug("isRouteCanBeExecutedNow(String, int) - start"); 
		}

		boolean result = false;

		try {

			// Unlike removeRouteById, an unknown route id is an error here.
			RouteStatus route = getRouteStatusDetailsById(routeId);

			if (route == null) {
				throw new Exception(String.format(
						"No route with id %s is found.", routeId));
			}

			Date lastRunTime = route.getLastRunStartTime();

			// A route that has never recorded a start time may run at once.
			if (lastRunTime == null) {
				result = true;

			} else {

				// Example: a start at 10:00:00 with frequencyInSeconds 300 gives a next run time
				// of 10:05:00.
				Calendar nextRunTime = GregorianCalendar.getInstance();
				nextRunTime.setTime(lastRunTime);
				nextRunTime.add(Calendar.SECOND, frequencyInSeconds);

				Calendar currentTime = GregorianCalendar.getInstance();
				currentTime.setTimeInMillis(System.currentTimeMillis());
				// The comparison is inclusive, so at exactly 10:05:00 the example route may run,
				// while at 10:04:59 it may not.
				result = (currentTime.compareTo(nextRunTime) >= 0);
			}

		} catch (Exception ex) {
						
			logger.error("isRouteCanBeExecutedNow(String, int)", ex);
			throw ex;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("isRouteCanBeExecutedNow(String, int) - end"); 
		}
		
		return result;
	}
	
	
	/**
	 * 
	 * @param routeId
	 * @return
	 * @throws Exception
	 */
	
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public long getLastRunStartTimeInMillis(String routeId) throws Exception
	{

		// No stored record yields 0 rather than an exception.
		RouteStatus routeStatus = getRouteStatusDetailsById(routeId);
		if(routeStatus == null)
		{
			return 0l;
		}
		return routeStatus.getLastRunStartTime().getTime();
		
	}

	/**
	 * validate route status details
	 * 
	 * @param routeStatus
	 * @return
	 */

	private String validateRouteStatus(RouteStatus routeStatus) {

		// Messages accumulate, so a record failing both checks reports both.
		StringBuffer errorMsg = new StringBuffer();

		// Returns at once so the getters below are never called on null.
		if (routeStatus == null) {
			errorMsg.append("Invalid Route Status details - the object value is null.");

			return errorMsg.toString();
		}

		// Example: a route id of "" and a null start time produce both the route id message and
		// the start time message.
		if (isEmpty(routeStatus.getRouteId())) {

			errorMsg
					.append(String
							.format(
									"Invalid Route Id %s. Route Id can not be null or empty. ",
									routeStatus.getRouteId()));
		}
		
		if (routeStatus.getLastRunStartTime() == null) {

			errorMsg
					.append(String
							.format(
									"Invalid LastRunStartTime value. LastRunStartTime can not be null or empty. "
									));
		}		
		
		
		
		return errorMsg.toString();
	}

	/**
	 * Check if the string is NULL or empty
	 * 
	 * @param string
	 * @return
	 */

	private boolean isEmpty(String string) {
		// Only null and zero length count as empty; a string of spaces passes.
		return string == null || string.isEmpty();
	}

	
	/**
	 * @param routeId
	 * @param remark
	 * @return
	 * @throws Exception
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public boolean createOrUpdateRouteStatusToRunning(String routeId, String remark)
			throws Exception {
		
		RouteStatus existingRoute = getRouteStatusDetailsById(routeId);
		if (existingRoute == null) {

			
			// A new record starts RUNNING with the current time as start and no end time.
			RouteStatus routeStatus = new RouteStatus();
			routeStatus.setState(RouteStateEnum.RUNNING);
			routeStatus.setRouteId(routeId);
			routeStatus.setLastRunStartTime(new Date());
			routeStatus.setLastRunEndTime(null);
			routeStatus.setRemarks(remark);

			logger.trace(" Creating new RouteStatus - "+ routeStatus.toString());
			// Returns createRoute's result, which is true or an exception.
			return createRoute(routeStatus);
			
		}
		else {
			logger.trace(existingRoute.toString());
			// An already running route keeps its state, but its start time, end time and remark
			// are still overwritten below.
			if(existingRoute.isRunning())
			{
				logger.debug(" Existing route detected to be running " + existingRoute.toString());
			}
			else
			{
				existingRoute.setState(RouteStateEnum.RUNNING);
			}
			existingRoute.setLastRunStartTime(new Date());
			existingRoute.setLastRunEndTime(null);
			existingRoute.setRemarks(remark);
			updateRoute(existingRoute);
			return true;
			
		}			
	}
	
	/**
	 * @param routeId
	 * @param remark
	 * @return
	 * @throws Exception
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public boolean createOrUpdateRouteStatusToStopped(String routeId, String remark)
			throws Exception {
		
		RouteStatus existingRoute = getRouteStatusDetailsById(routeId);
		if (existingRoute == null) {
			logger.error(" RouteStatus not found for Route " + routeId);

			//must be created for STOPPED with remark for the issue
			RouteStatus routeStatus = new RouteStatus();
			routeStatus.setState(RouteStateEnum.STOPPED);
			routeStatus.setRouteId(routeId);
			routeStatus.setLastRunStartTime(new Date());
			routeStatus.setLastRunEndTime(new Date());
			// Example: a null remark becomes "", so the stored remark is " RouteStatus RUNNING
			// entry not found earlier!" with a leading space; "timeout" gives "timeout RouteStatus
			// RUNNING entry not found earlier!".
			if(remark==null)
			{
				remark="";
			}
			routeStatus.setRemarks(remark + " RouteStatus RUNNING entry not found earlier!");
			
			return createRoute(routeStatus);
			
		}
		else {
			
			logger.trace(existingRoute.toString());
			
			if(existingRoute.isStopped())
			{
				logger.trace(" Existing route detected to have been already stopped " + existingRoute.toString());
				// This remark is appended to the caller's remark so that both reach the database.
				remark = (remark == null ? "" : remark + " ") + "RouteStatus STOPPED entry already existed!";
			}
			else
			{
				existingRoute.setState(RouteStateEnum.STOPPED);
			}
			// Only the end time changes; the start time of the run being stopped is kept.
			existingRoute.setLastRunEndTime(new Date());
			existingRoute.setRemarks(remark);
			updateRoute(existingRoute);
			return true;
			
		}
		
	}
	

}
