/*
 * Holds a set of checkpoint names and a current name, and appends current to a history buffer on
 * every add and next call. An add method must run before next or getLastNCheckPoints, because
 * history is created only there.
 */
package com.obvolix.voxlogger;

import android.util.Log;

import com.obvolix.voxlogger.utils.CircularFIFOBuffer;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class CheckPoint {
	private int numberOfVersionToKeep = 1;
	private String current = "default";
	private Set<String> checkPoints = new HashSet<String>();
	/**
	 * Recent current values, read by next and getLastNCheckPoints. Both add methods create it.
	 */
	private CircularFIFOBuffer history;
	private static final String TAG = CheckPoint.class.getCanonicalName();

	/**
	 * The starting name is not added to the set, and the first single add replaces it.
	 */
	public CheckPoint(String firstCheckPointName) {

		current = firstCheckPointName;
	}

	public void add(String checkPointName) {
		checkPoints.add(checkPointName);
		// Names added one by one end as add(String...) leaves them: the first is current.
		if (history == null) {
			current = checkPointName;
		}
		// Each add throws away earlier history. For example, add("a") then add("b") leaves a
		// buffer of capacity 2 that holds only "a".
		history = new CircularFIFOBuffer(checkPoints.size());
		history.add(current);
	}

	public void add(String... checkPoints) {
		for (String checkPoint : checkPoints) {
			this.checkPoints.add(checkPoint);
		}

		
		if ( checkPoints.length > 0 ) {
			// The first argument becomes current even when history already exists.
			current = checkPoints[0];
		
		}
		
		// Capacity here is the argument count, not the set size: add("c") then add("a","b") gives
		// set {a,b,c} with a buffer of capacity 2.
		history = new CircularFIFOBuffer(checkPoints.length);
		history.add(current);


	}

	public void remove(String checkPointName) {
		// Neither current nor history changes, even when the removed name is current.
		checkPoints.remove(checkPointName);
	}

	public Set<String> getAll() {
		// Returns the live internal set itself, not a copy.
		return checkPoints;
	}

	/**
	 * Sets current to the argument only when the set contains it; with set {a,b} and current a,
	 * next("b") records b, and a following next("z") keeps b and records b again.
	 */
	public String next(String checkPoint) {
		Iterator<String> itr = checkPoints.iterator();
		while (itr.hasNext()) {

			String next = itr.next();
			if (checkPoint.equals(next)) {
				Log.d(TAG, "Next checkPoint is " + next);
				current = next;
			}

		}

		history.add(current);
		return current;
	}

	public String[] getLastNCheckPoints(int n) {
		return history.getLastNItems(n);

	}

	public String getCurrent() {
		return current;
	}

	public void setNumberOfVersionToKeep(int versions) {
		numberOfVersionToKeep = versions;
	}

	public int getNumberOfVersionToKeep() {
		return numberOfVersionToKeep;
	}

}
