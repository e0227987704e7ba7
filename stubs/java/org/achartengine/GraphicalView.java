// Stand-in for achartengine's org.achartengine.GraphicalView (the library is not served by Maven
// Central): a View that draws a line chart of the dataset's series with the renderer's settings
// each time it is drawn; repaint() asks for a new drawing. It takes no touch input.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import java.util.Map;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GraphicalView extends View {
	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer r;
	private final Paint paint = new Paint();
	private float left, top, right, bottom;
	private double minX, maxX, minY, maxY;

	public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		this.dataset = dataset;
		this.r = renderer;
	}

	public void repaint() {
		postInvalidate();
	}

	private float xPos(double x) {
		return (float) (left + (x - minX) / (maxX - minX) * (right - left));
	}

	private float yPos(double y) {
		return (float) (bottom - (y - minY) / (maxY - minY) * (bottom - top));
	}

	private static String label(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
	}

	private void text(Canvas canvas, String s, float x, float y, float size, int color, Paint.Align align) {
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(size);
		paint.setColor(color);
		paint.setTextAlign(align);
		canvas.drawText(s, x, y, paint);
	}

	private void line(Canvas canvas, float x0, float y0, float x1, float y1, int color) {
		paint.setColor(color);
		paint.setStrokeWidth(1);
		canvas.drawLine(x0, y0, x1, y1, paint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		int[] m = r.margins;
		float legend = r.fitLegend ? r.legendTextSize * 1.5f : 0;
		left = m[1];
		top = m[0];
		right = w - m[3];
		bottom = h - m[2] - legend;
		paint.setAntiAlias(r.antialiasing);
		if (r.applyBackgroundColor)
			canvas.drawColor(r.backgroundColor);
		if (r.marginsColor != 0) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(r.marginsColor);
			canvas.drawRect(0, 0, w, top, paint);
			canvas.drawRect(0, bottom, w, h, paint);
			canvas.drawRect(0, top, left, bottom, paint);
			canvas.drawRect(right, top, w, bottom, paint);
		}
		minX = minY = Double.MAX_VALUE;
		maxX = maxY = -Double.MAX_VALUE;
		for (int i = 0; i < dataset.getSeriesCount(); i++) {
			XYSeries s = dataset.getSeriesAt(i);
			for (int k = 0; k < s.getItemCount(); k++) {
				minX = Math.min(minX, s.getX(k));
				maxX = Math.max(maxX, s.getX(k));
				minY = Math.min(minY, s.getY(k));
				maxY = Math.max(maxY, s.getY(k));
			}
		}
		if (minX > maxX)
			minX = maxX = minY = maxY = 0;
		if (!Double.isNaN(r.yAxisMin))
			minY = r.yAxisMin;
		if (!Double.isNaN(r.yAxisMax))
			maxY = r.yAxisMax;
		if (maxX <= minX)
			maxX = minX + 1;
		if (maxY <= minY)
			maxY = minY + 1;

		float below = bottom + r.labelsTextSize + 4;
		for (int i = 0; i <= r.yLabels && r.yLabels > 0; i++) {
			double v = minY + i * (maxY - minY) / r.yLabels;
			if (r.showGrid)
				line(canvas, left, yPos(v), right, yPos(v), 0xFFDDDDDD);
			text(canvas, label(v), left, yPos(v) - 2, r.labelsTextSize, r.yLabelsColor[0], r.yLabelsAlign);
		}
		for (int i = 0; i <= r.xLabels && r.xLabels > 0; i++) {
			double v = minX + i * (maxX - minX) / r.xLabels;
			if (r.showGrid)
				line(canvas, xPos(v), top, xPos(v), bottom, 0xFFDDDDDD);
			text(canvas, label(v), xPos(v), below, r.labelsTextSize, r.xLabelsColor, Paint.Align.CENTER);
		}
		for (Map.Entry<Double, String> e : r.xTextLabels.entrySet()) {
			if (r.showCustomTextGrid)
				line(canvas, xPos(e.getKey()), top, xPos(e.getKey()), bottom, 0xFFDDDDDD);
			text(canvas, e.getValue(), xPos(e.getKey()), below, r.labelsTextSize, r.xLabelsColor, Paint.Align.CENTER);
		}
		line(canvas, left, top, left, bottom, r.axesColor);
		line(canvas, left, bottom, right, bottom, r.axesColor);

		text(canvas, r.chartTitle, w / 2f, (top + r.chartTitleTextSize) / 2, r.chartTitleTextSize, r.labelsColor, Paint.Align.CENTER);
		text(canvas, r.xTitle, (left + right) / 2, below + r.axisTitleTextSize + 4, r.axisTitleTextSize, r.labelsColor, Paint.Align.CENTER);
		canvas.save();
		canvas.rotate(-90, r.axisTitleTextSize, (top + bottom) / 2);
		text(canvas, r.yTitle, r.axisTitleTextSize, (top + bottom) / 2, r.axisTitleTextSize, r.labelsColor, Paint.Align.CENTER);
		canvas.restore();

		float lx = left;
		// Only series that have a renderer are drawn, and the rest are skipped. achartengine's
		// ChartFactory instead throws IllegalArgumentException when the dataset and the renderer
		// have different series counts.
		for (int i = 0; i < dataset.getSeriesCount() && i < r.renderers.size(); i++) {
			XYSeries s = dataset.getSeriesAt(i);
			XYSeriesRenderer sr = r.renderers.get(i);
			Path path = new Path();
			for (int k = 0; k < s.getItemCount(); k++) {
				if (k == 0)
					path.moveTo(xPos(s.getX(k)), yPos(s.getY(k)));
				else
					path.lineTo(xPos(s.getX(k)), yPos(s.getY(k)));
			}
			paint.setColor(sr.color);
			paint.setStrokeWidth(sr.lineWidth);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawPath(path, paint);
			paint.setStyle(sr.fillPoints ? Paint.Style.FILL : Paint.Style.STROKE);
			for (int k = 0; k < s.getItemCount() && sr.pointStyle == PointStyle.CIRCLE; k++)
				canvas.drawCircle(xPos(s.getX(k)), yPos(s.getY(k)), r.pointSize, paint);
			float ly = h - r.legendTextSize / 2;
			canvas.drawLine(lx, ly - r.legendTextSize / 3, lx + 2 * r.legendTextSize, ly - r.legendTextSize / 3, paint);
			text(canvas, s.getTitle(), lx + 2.5f * r.legendTextSize, ly, r.legendTextSize, sr.color, Paint.Align.LEFT);
			lx += 3 * r.legendTextSize + paint.measureText(s.getTitle());
		}
	}
}
