package com.renlaro.rider;

import org.junit.rules.ExternalResource;
import stubs.backend.Backend;

/** Runs the backend stand-in (stubs/backend) for one test, with a fresh store from the seed file. */
public class BackendRule extends ExternalResource {
    public Backend backend;

    @Override
    protected void before() {
        backend = Backend.start();
    }

    @Override
    protected void after() {
        // The progress dialog is held in a static field: close it while its window still exists.
        util.AppUtils.removeProgressDialog();
        backend.stop();
    }
}
