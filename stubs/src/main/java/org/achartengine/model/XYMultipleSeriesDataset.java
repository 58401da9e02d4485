/* Stand-in for AChartEngine 1.x (org.achartengine, not served): only the members the app calls. */
package org.achartengine.model;

import java.io.Serializable;

public class XYMultipleSeriesDataset implements Serializable {
}
