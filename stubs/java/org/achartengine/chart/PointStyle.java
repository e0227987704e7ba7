// Stand-in for achartengine's org.achartengine.chart.PointStyle (the library is not served by Maven
// Central): the point shape of a line series; only the one the app uses.
package org.achartengine.chart;

public enum PointStyle {
	CIRCLE
}
