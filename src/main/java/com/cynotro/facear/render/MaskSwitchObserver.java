/*
 * Process-wide singleton that forwards filter changes to registered listeners. The instance is
 * created lazily, with double-checked locking on the TAG string. Null listeners are ignored and
 * each listener is added at most once. notifyFilterChanged calls listeners in the order they were
 * added.
 */
package com.cynotro.facear.render;

import com.cynotro.common.debug.Logger;
import com.cynotro.facear.filter.ImageFilterType;

import java.util.ArrayList;
import java.util.List;

public class MaskSwitchObserver {
	private static final String TAG = "MaskSwitchEventObserver";
	private static MaskSwitchObserver instance = null;

	private List<MaskSwitchListener> listeners = new ArrayList<>();

	public static MaskSwitchObserver getInstance() {
		if (instance == null) {
			synchronized (TAG) {
				if (instance == null) {
					instance = new MaskSwitchObserver();
				}
			}
		}
		return instance;
	}

	public void addListener(MaskSwitchListener listener) {
		if (listener == null) {
			Logger.logDebug("listener=null");
			return;
		}
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(MaskSwitchListener listener) {
		listeners.remove(listener);
	}

	public void notifyFilterChanged(ImageFilterType type) {
		for (MaskSwitchListener listener : listeners) {
			listener.onFilterChanged(type);
		}
	}

	public interface MaskSwitchListener {
		void onFilterChanged(ImageFilterType type);
	}
}
