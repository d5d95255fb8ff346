/*
 * Keeps a cluster-wide map of notifications keyed by schedule id, built by generators for planner
 * and distribution schedules whose date lies inside a configurable window around today. On the
 * master node, start() runs a daily full rebuild that clears the map and regenerates every active
 * schedule in the window. It also registers for workflow events, which are replayed after a fixed
 * delay on a single worker thread to recalculate only the schedules they touch. The constructor
 * reads the window sizes and the delay once, so configuration changes need a new instance.
 * ScheduleStatistics and the per-user query read the same shared map.
 */
package com.sysavio.watchpoint.pmm.schedule.notify;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.IMap;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.core.ProgressEvent;
import com.sysavio.watchpoint.pmm.entities.AssetList;
import com.sysavio.watchpoint.pmm.entities.DistributionSchedule;
import com.sysavio.watchpoint.pmm.entities.IAssetList;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.Planner;
import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleListType;
import com.sysavio.watchpoint.pmm.entities.event.AssetListEvent;
import com.sysavio.watchpoint.pmm.entities.event.TitleStatusUpdatedEvent;
import com.sysavio.watchpoint.pmm.entities.event.TitleUpdatedEvent;
import com.sysavio.watchpoint.pmm.partner.IPartnerUserManager;
import com.sysavio.watchpoint.pmm.schedule.ISchedulePersistenceService;
import com.sysavio.watchpoint.pmm.schedule.search.IScheduleSearchService;
import com.sysavio.watchpoint.pmm.schedule.search.ScheduleSearchKey;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.ericsson.cms.epgmgmt.rule.search.Entity;
import com.sysavio.workflow.core.event.ColleaguePriority;
import com.sysavio.workflow.core.event.DefaultMediator;
import com.sysavio.workflow.core.event.IColleague;
import com.sysavio.workflow.core.event.WorkflowEvent;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.thread.ISchedulerService;
import com.sysavio.workflow.core.service.thread.Scheduler;
import com.sysavio.workflow.driver.search.RangeParameter;
import com.ericsson.cms.epgmgmt.rule.search.SearchParameterBase;
import com.ericsson.cms.epgmgmt.rule.search.SearchType;
import com.ericsson.cms.epgmgmt.rule.search.SortParameter;
import com.sysavio.workflow.driver.search.ValueParameter;
import com.ericsson.cms.epgmgmt.rule.search.SearchCriteria;
import com.ericsson.cms.epgmgmt.rule.search.SortingOrder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class ScheduleNotifierService implements IScheduleNotifier, IColleague {

    
    private ISchedulerService<Void> scheduler;
    private HazelcastInstance haz;
    /**
     * Cluster service used for the Hazelcast instance and for the master check in start().
     */
    IClusterService hzcs;
    /**
     * Shared across cluster members, so entries written by the master are visible to every node
     * that reads this map.
     */
    private IMap<Long,Notification> notificationsMap ;
   
    private static final long ONE_MINUTE_MILLIS = 60 * 1000;
    private static final long ONE_HOUR_MILLIS = 60 * ONE_MINUTE_MILLIS;
    /**
     * Set once this node has started the scheduler and executor; stop() uses it to shut down only
     * what exists.
     */
    private boolean becameMaster = false;    
    private static final long ONE_DAY_MILLIS = 24 * ONE_HOUR_MILLIS;

    private static final String SERVICE_NAME = "Schedule Notifier";
    
    private static final Logger logger = Logger.getLogger(ScheduleNotifierService.class);
    private IConfigurationService configurationService = InjectionUtil.injectInstance("cms/ConfigurationService/local", IConfigurationService.class);

    private ScheduledExecutorService executor;
    /**
     * Delay in milliseconds between receiving an event and processing it.
     */
    private long eventProcessingDelay;
    
    private int pastDays;
    
    private int futureDays;
    
    private ScheduleStatistics statistics = null;
    
    /**
     * Each setter parses a configuration value; if a property is absent, parseInt or parseLong
     * receives null and throws NumberFormatException, so construction fails.
     */
    public ScheduleNotifierService(){
        this.hzcs = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);
        haz = hzcs.getInstance();
        notificationsMap = haz.getMap("scheduleNotificationListHaz");        
        setEventProcessingDelay();
        setNumberOfPastDays();
        setNumberOfFutureDays();
        statistics = new ScheduleStatistics(this);
    }
    
    public ScheduleStatistics getScheduleStatistics(){
    	return statistics;
    }
    
    private void setNumberOfFutureDays(){
        Map<String, String> progSettings = getConfiguration();
        futureDays = Integer.parseInt(progSettings.get(AbstractNotificationGenerator.PROP_FUTURE));
        logger.debug("Notifications will be generated for schedules " + futureDays + " days from today.");
    }
    
    private void setNumberOfPastDays(){
        Map<String, String> progSettings = getConfiguration();
        pastDays = Integer.parseInt(progSettings.get(AbstractNotificationGenerator.PROP_PAST));
        logger.debug("Notifications will be generated for schedules " + pastDays + " days in the past from today.");
    }
    
    private void setEventProcessingDelay(){
        Map<String, String> progSettings = getConfiguration();
        eventProcessingDelay = Long.parseLong(progSettings.get(AbstractNotificationGenerator.PROP_EVENTPROCESSDELAY));
        logger.debug("Set the event processing delay to: " + eventProcessingDelay + " msec");
    }
  
    private Map<String, String> getConfiguration(){
        Map<String, String> progressSettings = configurationService.getProperties(AbstractNotificationGenerator.PROGRESS_UI_SETTINGS_GROUP);
        return progressSettings;
    }
    
    public Notification getNotification(Schedule schedule){
        return notificationsMap.get(schedule.getId());
    }
    
    public Collection<Notification> getCurrentNotifications(){
        return notificationsMap.values();
    }
    
    /**
     * Self-partner users see every notification; others see only planner or distribution entries
     * whose source partner is one of theirs, so a null or empty partner list yields an empty set.
     */
    public Collection<Notification> getCurrentNotificationsForCurrentUser(){
        Collection<Notification> notifications =  notificationsMap.values();
        Set<Notification> un = new HashSet<Notification>();
        IPartnerUserManager service = InjectionUtil.injectInstance("cms/PartnerUserManager/local", IPartnerUserManager.class);
        if(service.isSelfPartnerUser()){
            un.addAll(notifications);
        }else{
            List<Partner> partners = service.getPartnersByCurrentUser();
            Set<Long> partnerIds = new HashSet<Long>();
            if(partners != null){
                for(Partner p : partners){
                    partnerIds.add(p.getId());
                }
            }
        
            for(Notification n : notifications){
                Schedule s = n.getSchedule();
                if( ((s instanceof Planner) || (s instanceof DistributionSchedule)) && 
                        partnerIds.contains(s.getSourcePartnerID()) ){
                    un.add(n);
                } 
            }
        }
        return un;
    }
    
    public String getColleagueName() {
        return SERVICE_NAME;
    }

    public ColleaguePriority getColleaguePriority() {
        return ColleaguePriority.LOW;
    }
    
    /**
     * Only these four event types are handled; all others are ignored. Events are handed to the
     * executor, which start() creates before registering with the mediator, so events reach this
     * method only once the executor exists.
     */
    public void receive(final WorkflowEvent event) {
        if(event instanceof AssetListEvent  ||
           event instanceof ProgressEvent ||
           event instanceof TitleStatusUpdatedEvent ||
           event instanceof TitleUpdatedEvent
           ){ 

        	logger.debug("Received : " + event);
            // The single-threaded executor runs delayed tasks one at a time, so recalculations
            // never run concurrently on this node.
            executor.schedule(new Runnable(){
                @Override
                public void run() {
                	processEvent(event);
                }
            }, eventProcessingDelay, TimeUnit.MILLISECONDS);
        }
    }

    @Transactional
    private void processEvent(final WorkflowEvent event){
    	logger.debug("Processing : " + event);
        // Title events only refresh planner lists that contain the title; pitch lists are skipped
        // here, unlike in the progress-event path.
        if(event instanceof TitleStatusUpdatedEvent || event instanceof TitleUpdatedEvent) {
        	Collection<IAssetList> associatedAssetLists = (event instanceof TitleStatusUpdatedEvent) ? ((TitleStatusUpdatedEvent)event).getTitle().getTitlelists() : ((TitleUpdatedEvent)event).getTitle().getTitlelists();
        	if(associatedAssetLists == null) return;
        	for(IAssetList associatedAssetList : associatedAssetLists) {
        		if(associatedAssetList.getType() == TitleListType.PLANNER) {
                    ISchedulePersistenceService service = ServiceRegistry.getDefault().lookup(ISchedulePersistenceService.class);
                    // Looks up the schedule by the asset list id, so a planner list's id is also
                    // its schedule id.
                    Schedule s = service.get(associatedAssetList.getId());
                    reCalculateNotification(s);
        		}
        	}
        }
        else {
	        // Asset-list and progress events are resolved to schedules by getSchedules(event).
	        List<Schedule> schedules = getSchedules(event);
	        if(schedules.isEmpty()){
	            return;
	        }
	
	        for(Schedule s : schedules){
	            reCalculateNotification(s);
	        }
        }
    }

    /**
     * Inactive schedules always lose their entry. For an active one, the old entry is removed even
     * when the schedule has left the window, so a schedule moved from within the window to beyond
     * its end ends up with no notification rather than a stale one.
     */
    private void reCalculateNotification(final Schedule schedule){
        if(!schedule.getIsActive()){
            removeNotification(schedule);
            logger.debug("Schedule[" + schedule.getId() + "] is inactive hence skipping recalculation.");
            return;
        }
        
        Notification notification = null;
        if(fallsWithinWindow(schedule)) {
            logger.debug(schedule + ", recalculating notification");
            // Generation happens before the removal, so the old entry stays readable until the new
            // one replaces it.
            notification = generate(schedule);
        }
        removeNotification(schedule);

        if(notification != null){
            addNotification(schedule, notification);
        }
    }
    
    
    public String getServiceName() {
        return SERVICE_NAME;
    }

    /**
     * Only the master node, and only on its first call, creates the daily scheduler, the event
     * executor and the mediator registration. The membership listener is added on every call, on
     * every node.
     */
    public void start(){
        com.hazelcast.core.Cluster cluster = hzcs.getInstance().getCluster();
        if(hzcs.isMaster() && !becameMaster){
            becameMaster=true;
            // One thread named for notifications; the full rebuild starts immediately (delay 0)
            // and repeats every 24 hours.
            scheduler = (ISchedulerService) new Scheduler("Notifications", 1, 1);
            scheduler.start();
            scheduler.schedule(new Runnable() {

                @Override
                public void run() {
                    try {
                        generate();
                    }
                    catch ( Exception e) {
                        logger.error("Failure during generating notifications", e);
                    }
                }
            }, 0, ONE_DAY_MILLIS);
            executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = Executors.defaultThreadFactory().newThread(r);
					t.setName("schedule-notifier");
					// Daemon threads so the executor does not keep the JVM alive.
					t.setDaemon(true);
					return t;
				}
			});
            DefaultMediator.getInstance().register(this);
        }
        cluster.addMembershipListener(new ClusterNodeNotificationsManager(this));
    }

    /**
     * Stops only what start() created on this node.
     */
    public void stop(){
        if(becameMaster) {
            scheduler.stop();
            executor.shutdown();
        }
    }

    /**
     * An asset-list event yields its list only if it is itself a schedule. A progress event yields
     * its schedule id, or, when absent, every pitch or planner list of the master title. Null ids
     * are skipped before the persistence lookup.
     */
    private List<Schedule> getSchedules(final WorkflowEvent event){
        List<Long> scheduleIds = new ArrayList<Long>();
        List<Schedule> lists = new ArrayList<Schedule>();

        if(event instanceof AssetListEvent){
            AssetListEvent e = AssetListEvent.class.cast(event);
            AssetList list = e.getList();
            if(list instanceof Schedule){
                scheduleIds.add(list.getId());
            }
        }else {
            // Any event reaching here is a ProgressEvent, because processEvent only sends
            // asset-list and progress events down this path.
            ProgressEvent e = ProgressEvent.class.cast(event);
            if(e.getScheduleId() != null){
                scheduleIds.add(e.getScheduleId());
            }else {
                Title t = getMasterTitle(e.getTitleId());
                for(IAssetList list : t.getTitlelists()){
                    if(list.getType() == TitleListType.PITCH ||
                       list.getType() == TitleListType.PLANNER ){
                        scheduleIds.add(list.getId());
                    }
                }
            }
        }

        if(!scheduleIds.isEmpty()){
            ISchedulePersistenceService service = ServiceRegistry.getDefault().lookup(ISchedulePersistenceService.class);
            for(Long id : scheduleIds){
                if(id != null){
                    lists.add(service.get(id));
                }
            }
        }
        return lists;
    }

    /**
     * A copied title is replaced by its original, so lists attached to the original are used.
     */
    private Title getMasterTitle(final Long titleId){
        ITitleManager titleService = ServiceRegistry.getDefault().lookup(ITitleManager.class);
        Title title = titleService.get(titleId);
        if(!title.isCopy()){
            return title;
        }
        return titleService.get(title.getOriginalId());
    }

    /**
     * Full rebuild: search first, then clear the map, then add each non-null notification, so
     * between the clear and the last put, readers on any node see a partial map.
     */
    @Transactional
    private void generate(){
        Collection<Schedule> schedules = getSchedules();
        removeNotifications();
        for(Schedule schedule : schedules){
            Notification notification = generate(schedule);
            if(notification != null){
                notify(schedule, notification);
            }
        }
    }

    /**
     * Only planner and distribution schedules get a generator; any other type yields null and so
     * no map entry.
     */
    private Notification generate(final Schedule schedule){
        if(!(schedule instanceof Planner) && !(schedule instanceof DistributionSchedule)){
            return null;
        }
        
        NotificationGeneratorFactory factory = NotificationGeneratorFactory.newInstance();
        INotificationGenerator generator = factory.newGenerator(schedule);
        Notification notification = generator.getNotification(schedule);
        
        return notification;
    }


    /**
     * Besides storing the notification, writes each of its messages to the log at warn level; the
     * event-driven path in reCalculateNotification stores without logging.
     */
    private void notify(final Schedule schedule, final Notification notification){
        addNotification(schedule, notification);
        for(String message : notification.getMessages()){
        	 logger.warn(message);
        }
    }

    /**
     * Locks the schedule's key cluster-wide around the put, so concurrent writers for the same
     * schedule do not interleave.
     */
    private void addNotification(final Schedule schedule, final Notification notification){
        notificationsMap.lock(schedule.getId());
        notificationsMap.put(schedule.getId(), notification);
        notificationsMap.unlock(schedule.getId());
    }

    private void removeNotifications(){
        // Clearing the whole map is guarded by a lock on a fixed key derived from the service name
        notificationsMap.lock((long)SERVICE_NAME.hashCode());
        notificationsMap.clear();
        notificationsMap.unlock((long)SERVICE_NAME.hashCode());
    }

    private void removeNotification(final Schedule schedule){
        notificationsMap.lock(schedule.getId());
        notificationsMap.remove(schedule.getId());
        notificationsMap.unlock(schedule.getId());
    }


    /**
     * The start bound is the beginning of the first window day, as in the search range. The end
     * bound is strict and compares the exact instant from now, so schedules on the last day can
     * be found by the search yet fail this check.
     */
    private boolean fallsWithinWindow(final Schedule schedule){
        // Example with pastDays 2: if now is mid-afternoon, start is midnight two days back, so a
        // schedule at any time on that day passes the lower bound.
        Date date = schedule.getDate();
        Calendar start = new GregorianCalendar();
        start.setTime(getWindowStart());
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        return (!date.before(start.getTime()) && date.before(getWindowEnd()));
    }

    /**
     * Combines active distribution schedules and active planners found in the date window into one
     * collection, distribution results first.
     */
    private Collection<Schedule> getSchedules(){
        IScheduleSearchService service = ServiceRegistry.getDefault().lookup(IScheduleSearchService.class);
        Collection<Schedule> schedules = service.search(getSearchCriteria(DistributionSchedule.class));
        schedules.addAll(service.search(getSearchCriteria(Planner.class)));
        return schedules;
    }

    /**
     * Filters on ACTIVE equal to 1 and the pitch date range, sorted by pitch date newest first.
     */
    private SearchCriteria getSearchCriteria(final Class<?> clazz){
        SearchCriteria criteria = new SearchCriteria();
        Entity e = new Entity("schedule", (Class) clazz, "s");
        e.addParameter(new ValueParameter(ScheduleSearchKey.ACTIVE.toString(), SearchType.NUMERIC, 1));
        e.addParameter(getDateRangeCriterion());
        e.addParameter(new SortParameter(ScheduleSearchKey.PITCH_DATE.toString(), SortingOrder.DESCENDING));
        criteria.addParameter(e);
        return criteria;
    }



    /**
     * Both bounds are formatted to whole days, dropping the time of day. Example with pastDays 2
     * and futureDays 7: the range runs from the date two days back to the date seven days ahead.
     */
    private SearchParameterBase getDateRangeCriterion(){
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        Date from = getWindowStart();
        RangeParameter range = new RangeParameter(ScheduleSearchKey.PITCH_DATE.toString(), SearchType.DATE, formatter.format(from));

        Date to = getWindowEnd();
        range.setTo(formatter.format(to));

        return range;
    }


    /**
     * Shifts the current instant back by pastDays while keeping its time of day; callers that need
     * a day boundary truncate it themselves.
     */
    private Date getWindowStart(){
        Date today = new Date();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(today);
        calendar.add(Calendar.DAY_OF_MONTH, -pastDays);
        return calendar.getTime();
    }

    /**
     * Shifts the current instant forward by futureDays while keeping its time of day.
     */
    private Date getWindowEnd(){
        Date today = new Date();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(today);
        calendar.add(Calendar.DAY_OF_MONTH, futureDays);
        return calendar.getTime();
    }

   
}
