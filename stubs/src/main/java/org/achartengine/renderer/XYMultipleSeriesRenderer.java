/* Stand-in for AChartEngine 1.x (org.achartengine, not served): only the members the app calls. */
package org.achartengine.renderer;

import java.io.Serializable;

public class XYMultipleSeriesRenderer implements Serializable {
}
