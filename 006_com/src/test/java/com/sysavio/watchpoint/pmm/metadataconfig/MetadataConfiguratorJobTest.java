/*
 * Starts the test database and, in one test, adds a uniquely named rating under MPAA, then tries
 * to add it again. It adds the same name under TV, then deletes the MPAA pair twice, expecting
 * true the first time and false the second.
 */
package com.sysavio.watchpoint.pmm.metadataconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sysavio.watchpoint.pmm.entities.metadataconfig.Rating;
import com.sysavio.watchpoint.pmm.title.PmmTestDb;

import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The ratings configuration through MetadataConfiguratorImpl: a rating is unique per rating
 * system; PostgreSQL schema pmm_test.
 */
public class MetadataConfiguratorJobTest {

    @BeforeClass
    public static void setUp() throws Exception {
        PmmTestDb.start();
    }

    @AfterClass
    public static void tearDown() {
        PmmTestDb.stop();
    }

    @Test
    public void ratingIsAddedOncePerSystemAndDeleted() throws Exception {
        MetadataConfiguratorImpl configurator = new MetadataConfiguratorImpl();
        // Ratings stay in the schema between runs, so nanoTime keeps the name new each time.
        String name = "R" + System.nanoTime();
        Rating rating = new Rating();
        rating.setRating(name);
        rating.setRatingSystem("MPAA");
        assertEquals(name, configurator.updateRating(rating).getRating());
        try {
            configurator.updateRating(rating);
            fail("a rating was added twice to one system");
        } catch (Exception e) {
            // The refusal may be thrown as MetadataConfigException itself or arrive as the cause
            // of another exception; either way its message is checked.
            Throwable cause = e instanceof MetadataConfigException ? e : e.getCause();
            assertTrue(cause.getMessage().contains("already exists for Rating System [MPAA]"));
        }
        rating.setRatingSystem("TV");
        // The same name is accepted under TV, which shows uniqueness is kept per rating system.
        configurator.updateRating(rating);

        assertTrue(configurator.deleteRating(Collections.singletonMap(name, "MPAA")));
        // The second delete finds no MPAA pair left and returns false; the TV rating is not
        // touched by either call.
        assertFalse(configurator.deleteRating(Collections.singletonMap(name, "MPAA")));
    }
}
