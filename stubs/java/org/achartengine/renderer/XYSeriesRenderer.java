// Stand-in for achartengine's org.achartengine.renderer.XYSeriesRenderer (the library is not served
// by Maven Central): how one series is drawn (colour, line width, point shape and fill).
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {
	public int color = 0xFF0000FF;
	public float lineWidth = 1;
	public PointStyle pointStyle;
	public boolean fillPoints;

	public void setColor(int color) {
		this.color = color;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public void setPointStyle(PointStyle pointStyle) {
		this.pointStyle = pointStyle;
	}

	public void setFillPoints(boolean fillPoints) {
		this.fillPoints = fillPoints;
	}
}
