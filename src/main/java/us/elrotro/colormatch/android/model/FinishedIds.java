/*
 * Records a finished flag per integer id. allFinished is true when no entry is false, which
 * includes the empty case.
 */
package us.elrotro.colormatch.android.model;

import java.util.Collection;
import java.util.HashMap;

public class FinishedIds {
	private HashMap<Integer, Boolean> ids;

	public FinishedIds() {
		ids = new HashMap<Integer, Boolean>();
	}

	/**
	 * Putting an existing key replaces its earlier flag.
	 */
	public void put(int key, boolean value) {
		ids.put(key, value);
	}

	public boolean allFinished() {
		Collection<Boolean> temp = ids.values();
		if (temp.contains(false)) {
			return false;
		} else {
			return true;
		}
	}
}
