// Stand-in for achartengine's org.achartengine.renderer.XYMultipleSeriesRenderer (the library is
// not served by Maven Central): the settings of an XY chart (titles, colours, text sizes, margins
// top/left/bottom/right, axis ranges and labels, grid) and one XYSeriesRenderer per series.
package org.achartengine.renderer;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {
	public String chartTitle = "", xTitle = "", yTitle = "";
	public boolean applyBackgroundColor, showGrid, showCustomTextGrid, fitLegend, antialiasing = true;
	public int backgroundColor = 0xFF000000, marginsColor, axesColor = 0xFF888888,
			labelsColor = 0xFFCCCCCC, xLabelsColor = 0xFFCCCCCC, xLabels = 5, yLabels = 5;
	public final int[] yLabelsColor;
	public Paint.Align yLabelsAlign = Paint.Align.CENTER;
	public float chartTitleTextSize = 15, axisTitleTextSize = 12, labelsTextSize = 10,
			legendTextSize = 12, pointSize = 3;
	public int[] margins = { 20, 30, 10, 20 };
	/**
	 * This stub keeps one Y range for every scale. achartengine keeps a minimum and maximum per
	 * scale, and its setYAxisMin(double) and setYAxisMax(double) set scale 0.
	 */
	public double yAxisMin = Double.NaN, yAxisMax = Double.NaN;
	public final Map<Double, String> xTextLabels = new TreeMap<Double, String>();
	public final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();

	public XYMultipleSeriesRenderer(int scaleNumber) {
		yLabelsColor = new int[scaleNumber];
		for (int i = 0; i < scaleNumber; i++)
			yLabelsColor[i] = labelsColor;
	}

	public void setChartTitle(String t) { chartTitle = t; }
	public void setXTitle(String t) { xTitle = t; }
	public void setYTitle(String t) { yTitle = t; }
	public void setApplyBackgroundColor(boolean b) { applyBackgroundColor = b; }
	public void setBackgroundColor(int c) { backgroundColor = c; }
	public void setMarginsColor(int c) { marginsColor = c; }
	public void setAxesColor(int c) { axesColor = c; }
	public void setLabelsColor(int c) { labelsColor = c; }
	public void setXLabelsColor(int c) { xLabelsColor = c; }
	public void setYLabelsColor(int scale, int c) { yLabelsColor[scale] = c; }
	public void setYLabelsAlign(Paint.Align a) { yLabelsAlign = a; }
	public void setChartTitleTextSize(float s) { chartTitleTextSize = s; }
	public void setAxisTitleTextSize(float s) { axisTitleTextSize = s; }
	public void setLabelsTextSize(float s) { labelsTextSize = s; }
	public void setLegendTextSize(float s) { legendTextSize = s; }
	public void setMargins(int[] m) { margins = m; }
	public void setPointSize(float s) { pointSize = s; }
	public void setShowGrid(boolean b) { showGrid = b; }
	public void setShowCustomTextGrid(boolean b) { showCustomTextGrid = b; }
	public void setAntialiasing(boolean b) { antialiasing = b; }
	public void setFitLegend(boolean b) { fitLegend = b; }
	public void setXLabels(int n) { xLabels = n; }
	public void setYLabels(int n) { yLabels = n; }
	public void setYAxisMin(double v) { yAxisMin = v; }
	public void setYAxisMax(double v) { yAxisMax = v; }
	public void addXTextLabel(double x, String text) { xTextLabels.put(x, text); }
	public void addSeriesRenderer(XYSeriesRenderer r) { renderers.add(r); }
	public void removeAllRenderers() { renderers.clear(); }

	// The stand-in's chart takes no touch input: it never zooms, pans or selects a point.
	public void setZoomEnabled(boolean x, boolean y) {}
	public void setPanEnabled(boolean x, boolean y) {}
	public void setSelectableBuffer(int px) {}
}
