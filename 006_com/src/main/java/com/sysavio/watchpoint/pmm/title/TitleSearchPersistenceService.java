/*
 * Keeps saved title searches in two plain SQL tables and reads one back by id with JDBC, inside
 * Hibernate sessions it opens and closes itself. start must have run so that the tables exist.
 * getTitleSearch reads the search row first and then its columns in display order, filling one
 * TitleSearch.
 */
package com.sysavio.watchpoint.pmm.title;

import com.sysavio.cms.title.search.ITitleSearchPersistenceService;
import com.sysavio.cms.title.search.entities.TitleSearch;
import com.sysavio.cms.title.search.entities.TitleSearchResultColumn;
import com.sysavio.cms.titlefilter.TitleFilter;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.workflow.core.service.Service;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.hibernate.Session;

/**
 * The saved title searches: a search (table PMM_TITLESEARCH: id, name, user, its filter as a
 * serialized TitleFilter) and the columns it shows (PMM_TITLESEARCH_COLUMN), read by id. The
 * tables are made on start if they are not there.
 */
public class TitleSearchPersistenceService implements ITitleSearchPersistenceService, Service {

    /**
     * Both statements use "if not exists", so calling start again on an existing database changes
     * nothing; bytea is a PostgreSQL column type.
     */
    private static final String[] SCHEMA = {
        "create table if not exists PMM_TITLESEARCH (ID integer primary key, NAME varchar(255), USERNAME varchar(255),"
            + " FILTER bytea)",
        "create table if not exists PMM_TITLESEARCH_COLUMN (ID integer primary key, SEARCHID integer not null,"
            + " NAME varchar(255) not null, COLUMNORDER integer not null)"};

    @Override
    public String getServiceName() {
        return "Title Search Persistence";
    }

    @Override
    public void start() {
        // A new session comes from the factory rather than from the current context, so start
        // needs no bound session or transaction; finally closes it even when a statement fails.
        Session session = HibernateContext.getContext().getSessionFactory().openSession();
        try {
            // doWork hands over the session's JDBC connection. The statements run in array order
            // on one Statement, and a failing one stops the rest, with its SQLException surfacing
            // from doWork.
            session.doWork(conn -> {
                try (Statement s = conn.createStatement()) {
                    for (String sql : SCHEMA) {
                        s.execute(sql);
                    }
                }
            });
        } finally {
            session.close();
        }
    }

    @Override
    public void stop() {
    }

    @Override
    public TitleSearch getTitleSearch(Integer id) throws TitleSearchNotFoundException {
        // Made outside the lambda and filled in place, since the lambda can only use effectively
        // final locals.
        TitleSearch ts = new TitleSearch();
        Session session = HibernateContext.getContext().getSessionFactory().openSession();
        try {
            session.doWork(conn -> {
                try (PreparedStatement ps = conn.prepareStatement(
                    "select NAME, USERNAME, FILTER from PMM_TITLESEARCH where ID = ?")) {
                    // id is unboxed here, so a null id fails with a NullPointerException before
                    // any query runs.
                    ps.setInt(1, id);
                    try (ResultSet rs = ps.executeQuery()) {
                        if (!rs.next()) {
                            // Throwing here leaves doWork at once, so the column query never runs;
                            // the finally block still closes the session.
                            throw new TitleSearchNotFoundException("No saved title search " + id);
                        }
                        ts.setId(id);
                        ts.setName(rs.getString(1));
                        ts.setUserName(rs.getString(2));
                        // A null FILTER leaves the search without a filter instead of failing.
                        byte[] filter = rs.getBytes(3);
                        if (filter != null) {
                            // The bytes are read with Java deserialization as one object and cast
                            // to TitleFilter. A corrupt stream or a class missing from the
                            // classpath is reported as an unreadable search, with the cause kept.
                            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(filter))) {
                                ts.setFilter((TitleFilter) in.readObject());
                            } catch (IOException | ClassNotFoundException e) {
                                throw new TitleSearchNotFoundException("Saved title search " + id + " cannot be read", e);
                            }
                        }
                    }
                }
                // Runs only after the search row was found. Each row becomes a column built from
                // its ID, NAME and COLUMNORDER plus the search it belongs to. It is appended to
                // the list getDisplayCols returns, so that list must be modifiable. A search with
                // no column rows gets none added.
                try (PreparedStatement ps = conn.prepareStatement(
                    "select ID, NAME, COLUMNORDER from PMM_TITLESEARCH_COLUMN where SEARCHID = ? order by COLUMNORDER")) {
                    ps.setInt(1, id);
                    try (ResultSet rs = ps.executeQuery()) {
                        while (rs.next()) {
                            ts.getDisplayCols().add(new TitleSearchResultColumn(rs.getInt(1), rs.getString(2), rs.getInt(3), ts));
                        }
                    }
                }
            });
        } finally {
            session.close();
        }
        return ts;
    }
}
