// Stand-in for achartengine's org.achartengine.model.XYSeries (the library is not served by Maven
// Central): a titled list of (x, y) points, in the order they are added.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
	final String title;
	final List<double[]> points = new ArrayList<double[]>();

	public XYSeries(String title) {
		this.title = title;
	}

	public void add(double x, double y) {
		points.add(new double[] { x, y });
	}

	public void clear() {
		points.clear();
	}

	public String getTitle() {
		return title;
	}

	public int getItemCount() {
		return points.size();
	}

	public double getX(int index) {
		return points.get(index)[0];
	}

	public double getY(int index) {
		return points.get(index)[1];
	}
}
