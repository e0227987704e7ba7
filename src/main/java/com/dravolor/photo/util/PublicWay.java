/*
 * Static state shared across classes: a number and a list of activities.
 */
package com.dravolor.photo.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PublicWay {
	
	public static int num = 1;
	public static List<Activity> activityList = new ArrayList<Activity>();
	
}
