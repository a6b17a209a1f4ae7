/*
 * Tests TranslationsLoader against a local back office, under Robolectric, with routing set up as
 * the app's start sets it up. Set-up starts the server and then resolves the broker and the routes
 * in that order. Tear-down stops the server and releases the database helper, so the next test
 * opens its own. The test loads twice into one ProgressState with a cancel check that always
 * answers false, which shows that each load adds the same step to the progress.
 */
package com.renmeza.model_v2.loaders;

import static org.junit.Assert.assertEquals;


import com.renmeza.backoffice.BackOfficeServer;
import com.renmeza.model_v2.MainApplication;
import com.renmeza.model_v2.MainApplicationTest;
import com.renmeza.model_v2.ProgressState;
import com.renmeza.model_v2.ServiceRouting;
import com.renmeza.model_v2.common.RouteConfiguration;
import com.renmeza.model_v2.storage.HelperFactory;
import com.renmeza.model_v2.storage.Repository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class TranslationsLoaderTest {

    private BackOfficeServer server;

    @Before
    public void setUp() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // What the start does: the broker from the route config, then the routes from the broker.
        server = MainApplicationTest.startAgainstBackOffice(app);
        RouteConfiguration.configureBrokerService(app);
        ServiceRouting.updateRouting();
    }

    @After
    public void tearDown() {
        // Stopped after each test, so the next set-up can start its own server.
        server.stop();
        HelperFactory.releaseHelper();
    }

    @Test
    public void eachLoadAddsItsStepToTheProgress() throws Exception {
        ProgressState progress = new ProgressState();
        // Answers "not cancelled" on every call, so each load runs to its end.
        Callable<Boolean> notCancelled = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return false;
            }
        };

        TranslationsLoader.loadTranslations("5f0c2a8e-3b1d-4c6e-9a7f-1d2e3f4a5b61", "veh-key-5f0c2a8e", notCancelled, progress);
        // The first load stores the 6 translations the back office serves and moves the progress
        // by 5.
        assertEquals(6, Repository.getTranslations().getDao().countOf());
        assertEquals(5, progress.getProgress());

        // The same ProgressState is reused, so the second load adds its 5 on top: 5 + 5 = 10.
        TranslationsLoader.loadTranslations("5f0c2a8e-3b1d-4c6e-9a7f-1d2e3f4a5b61", "veh-key-5f0c2a8e", notCancelled, progress);
        assertEquals(10, progress.getProgress());
    }
}
