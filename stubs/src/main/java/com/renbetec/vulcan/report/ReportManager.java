/* Stand-in for the vulcan data-collection SDK (its classes are not in the first commit): nothing is reported. */
package com.renbetec.vulcan.report;

import android.app.Application;

public class ReportManager {
    private static final ReportManager INSTANCE = new ReportManager();

    public static ReportManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
    }
}
