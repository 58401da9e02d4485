/*
 * Loads the filter configuration from the server through the remote API and stores it in the
 * shared model singleton. It then checks that the model counts the data as valid, and as stale
 * once the configuration's version lies an hour back.
 */
package com.renbetec.otc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renbetec.otc.bean.AdsFilterCollection;
import com.renbetec.otc.filter.OtcDynamicModel;
import com.renbetec.otc.repository.OtcRemoteApi;
import com.renbetec.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The OTC home's filter configuration is kept for one hour.
 */
@RunWith(RobolectricTestRunner.class)
public class OtcDynamicModelTest {
    /**
     * One server serves every test in the class; it is started once before them and stopped once
     * after them.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = OtcServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    @Test
    public void filterFromTheServerIsValidForOneHour() {
        AdsFilterCollection collection = OtcRemoteApi.loadFilterConfig().toBlocking().single();
        OtcDynamicModel model = OtcDynamicModel.getInstance();
        model.setAdsFilterCollection(collection);
        assertTrue(model.isDataValid());

        // The version is changed on the collection already given to the model, with no second set
        // call. A timestamp one hour before now must then read as too old.
        collection.setVersion(System.currentTimeMillis() - 3600000L);
        assertFalse(model.isDataValid());
    }
}
