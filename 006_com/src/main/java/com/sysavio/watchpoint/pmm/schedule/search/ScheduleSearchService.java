/*
 * Answers schedule searches by building HQL and running it read-only in the current Hibernate
 * session. search and count turn each Entity of the criteria into its own query through query,
 * which renames fields with PROPERTIES, converts values with value and day, and binds them as
 * numbered parameters. The planner and pitch schedule lookups use HQL written in the methods
 * themselves.
 */
package com.sysavio.watchpoint.pmm.schedule.search;

import com.ericsson.cms.epgmgmt.rule.search.Entity;
import com.ericsson.cms.epgmgmt.rule.search.SearchCriteria;
import com.ericsson.cms.epgmgmt.rule.search.SearchParameter;
import com.ericsson.cms.epgmgmt.rule.search.SearchParameterBase;
import com.ericsson.cms.epgmgmt.rule.search.SearchType;
import com.ericsson.cms.epgmgmt.rule.search.SortParameter;
import com.ericsson.cms.epgmgmt.rule.search.SortingOrder;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.DistributionSchedule;
import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.driver.search.RangeParameter;
import com.sysavio.workflow.driver.search.ValueParameter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Session;
import org.hibernate.query.Query;

/**
 * Searches schedules (Schedule.hbm.xml) in HQL: each entity of the criteria names a schedule class;
 * its value parameters become equalities (or the comparison they name), its range parameters date
 * ranges of whole days (yyyy-MM-dd, the "to" day included) and its sort parameters the order. The
 * ScheduleSearchKey names stand for the properties active, pitch (schedule) date and context; other
 * names are the schedule's own properties (e.g. sourcePartnerID).
 */
public class ScheduleSearchService implements IScheduleSearchService {

    /**
     * Field names without an entry here pass through unchanged as property names, so callers can
     * search on any mapped schedule property.
     */
    private static final Map<String, String> PROPERTIES = new HashMap<String, String>();
    static {
        PROPERTIES.put(ScheduleSearchKey.ACTIVE.name(), "isActive");
        PROPERTIES.put(ScheduleSearchKey.PITCH_DATE.name(), "date");
        PROPERTIES.put(ScheduleSearchKey.CONTEXT.name(), "contextID");
    }

    private static Session session() {
        return HibernateContext.getContext().getCurrentSession();
    }

    /**
     * Runs one query per Entity in the search list and skips other top-level parameters. Results
     * are appended in list order, so sorting applies only within one entity's results, and a
     * schedule matched by two entities appears twice.
     */
    @Transactional(readOnly = true)
    public Collection<Schedule> search(SearchCriteria criteria) {
        List<Schedule> found = new ArrayList<Schedule>();
        for (SearchParameterBase p : criteria.getSearchList()) {
            if (p instanceof Entity) {
                found.addAll(query((Entity) p, false, Schedule.class).list());
            }
        }
        return found;
    }

    @Transactional(readOnly = true)
    public int count(SearchCriteria criteria) {
        // Sums one count query per Entity over the same conditions, so it matches the size of what
        // search returns for the same criteria.
        long count = 0;
        for (SearchParameterBase p : criteria.getSearchList()) {
            if (p instanceof Entity) {
                count += query((Entity) p, true, Long.class).uniqueResult();
            }
        }
        return (int) count;
    }

    @Transactional(readOnly = true)
    public Map<Long, Set<Long>> getPlanners(Long partnerId, Date from) {
        Map<Long, Set<Long>> planners = new LinkedHashMap<Long, Set<Long>>();
        // The inner join leaves out planners that have no titles. Rows come in planner date order,
        // which the LinkedHashMap keeps: rows (7,100), (7,101), (9,100) give {7=[100, 101],
        // 9=[100]}.
        List<Object[]> rows = session().createQuery("select p.id, t.id from Planner p join p.titles t where p.isActive = true"
                + " and p.sourcePartnerID = :partner and p.date >= :from order by p.date", Object[].class)
                .setParameter("partner", partnerId).setParameter("from", from).list();
        for (Object[] row : rows) {
            // The set is created on a planner's first row and reused for its later rows; the
            // LinkedHashSet drops a repeated title id.
            Set<Long> titles = planners.get(row[0]);
            if (titles == null) {
                titles = new LinkedHashSet<Long>();
                planners.put((Long) row[0], titles);
            }
            titles.add((Long) row[1]);
        }
        return planners;
    }

    @Transactional(readOnly = true)
    public Collection<DistributionSchedule> getPitchSchedulesByDateRange(Long contextId, Date start, Date end) {
        // start is inclusive and end is exclusive, so consecutive ranges that share a bound never
        // return a schedule twice.
        return session().createQuery("from DistributionSchedule d where d.isActive = true and d.contextID = :context"
                + " and d.date >= :start and d.date < :end order by d.date", DistributionSchedule.class)
                .setParameter("context", contextId).setParameter("start", start).setParameter("end", end).list();
    }

    @Transactional(readOnly = true)
    public Long findEarliestUpcomingPlannerId(Title title) {
        // A planner dated exactly at the current instant counts as upcoming here and not as past
        // in findPastPlannerId.
        return firstPlanner(title, "p.date >= :now order by p.date asc");
    }

    @Transactional(readOnly = true)
    public Long findPastPlannerId(Title title) {
        return firstPlanner(title, "p.date < :now order by p.date desc");
    }

    private static Long firstPlanner(Title title, String dateClause) {
        // dateClause follows "and", so it must be a condition, optionally followed by its own
        // order by. :now is the time of this call, and setMaxResults(1) keeps only the first row.
        List<Long> ids = session().createQuery("select p.id from Planner p join p.titles t where t.id = :title"
                + " and p.isActive = true and " + dateClause, Long.class)
                .setParameter("title", title.getId()).setParameter("now", new Date()).setMaxResults(1).list();
        return ids.isEmpty() ? null : ids.get(0);
    }

    private static <R> Query<R> query(Entity entity, boolean count, Class<R> type) {
        // Conditions are appended after "where 1 = 1", so each one can start with " and "
        // whichever comes first.
        StringBuilder where = new StringBuilder();
        StringBuilder order = new StringBuilder();
        Map<String, Object> values = new LinkedHashMap<String, Object>();
        for (SearchParameter sp : entity.getSubParameters()) {
            SearchParameterBase p = sp.getDecoratedParameter();
            String property = "s." + property(p.getFieldName());
            // Names come from how many values are bound so far, which keeps them unique: a value
            // parameter after a first range with both bounds gets p2. Sort parameters bind nothing
            // and leave the count unchanged.
            String name = "p" + values.size();
            if (p instanceof SortParameter) {
                // The first sort opens the order by clause and later ones add a comma; any order
                // other than DESCENDING sorts ascending.
                order.append(order.length() == 0 ? " order by " : ", ").append(property)
                        .append(p.getSortingOrder() == SortingOrder.DESCENDING ? " desc" : " asc");
            } else if (p instanceof RangeParameter) {
                RangeParameter r = (RangeParameter) p;
                if (r.getFrom() != null) {
                    where.append(" and ").append(property).append(" >= :").append(name);
                    values.put(name, day(r.getFrom(), 0));
                }
                if (r.getTo() != null) {
                    // Recomputed because the from bound may have just taken name; without a from
                    // bound, the to value reuses it.
                    String to = "p" + values.size();
                    where.append(" and ").append(property).append(" < :").append(to);
                    // The bound is midnight of the day after to, compared with <, so a to day D
                    // covers all of D up to midnight of D+1.
                    values.put(to, day(r.getTo(), 1));
                }
            } else if (p instanceof ValueParameter) {
                ValueParameter v = (ValueParameter) p;
                where.append(" and ").append(property).append(' ').append(operator(v)).append(" :").append(name);
                // Converted by value before binding, so ACTIVE is bound as a Boolean and numeric
                // fields as a Long.
                values.put(name, value(p.getFieldName(), p.getFieldType(), v.getValue()));
            }
        }
        // The entity class's full name is used as the HQL entity name, and a count query drops the
        // order by.
        String hql = (count ? "select count(s) " : "") + "from " + entity.getEntityClass().getName() + " s where 1 = 1"
                + where + (count ? "" : order.toString());
        Query<R> q = session().createQuery(hql, type);
        for (Map.Entry<String, Object> e : values.entrySet()) {
            q.setParameter(e.getKey(), e.getValue());
        }
        return q;
    }

    private static String property(String fieldName) {
        String mapped = PROPERTIES.get(fieldName);
        return mapped != null ? mapped : fieldName;
    }

    private static String operator(ValueParameter v) {
        // No operator means equality, and so does any operator the switch does not list.
        if (v.getOperator() == null) {
            return "=";
        }
        switch (v.getOperator()) {
            case NOTEQUAL:
                return "<>";
            case LESSTHAN:
                return "<";
            case GREATERTHAN:
                return ">";
            default:
                return "=";
        }
    }

    /** Parameter values are kept as text: active as 1/0, numbers as digits. */
    private static Object value(String fieldName, SearchType type, Object value) {
        String text = String.valueOf(value);
        if (ScheduleSearchKey.ACTIVE.name().equals(fieldName)) {
            // Only "0" and "false", in any case, give false; "1", "yes" and a null value, which
            // reads as "null", give true.
            return !"0".equals(text) && !"false".equalsIgnoreCase(text);
        }
        if (type == SearchType.NUMERIC) {
            // Text that is not digits throws NumberFormatException out of the search.
            return Long.valueOf(text);
        }
        return value;
    }

    /** The start of the day of a yyyy-MM-dd text (or date), moved by days. */
    private static Date day(Object value, int days) {
        Date date;
        if (value instanceof Date) {
            date = (Date) value;
        } else {
            try {
                date = new SimpleDateFormat("yyyy-MM-dd").parse(String.valueOf(value));
            } catch (ParseException e) {
                throw new IllegalArgumentException("Not a yyyy-MM-dd date: " + value, e);
            }
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Calendar works in the default time zone and rolls over month ends, so the last day of a
        // month plus one gives the first day of the next month.
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }

    public String getServiceName() {
        return IScheduleSearchService.class.getName();
    }

    /**
     * Nothing to start or stop: the class keeps no state apart from PROPERTIES.
     */
    public void start() {
    }

    public void stop() {
    }
}
