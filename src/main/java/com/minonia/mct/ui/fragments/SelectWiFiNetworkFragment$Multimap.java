/*
 * Groups values under a key, one list per key, which the fragment uses to find access points
 * sharing an SSID. getValues returns the stored list itself, or an empty unmodifiable list when
 * the key is absent, and putValue creates a key's list on first use.
 */
package com.minonia.mct.ui.fragments;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class SelectWiFiNetworkFragment$Multimap<K, V>
	{

		final SelectWiFiNetworkFragment fragment;
		private final HashMap<K, List<V>> entries;
		
		protected SelectWiFiNetworkFragment$Multimap(SelectWiFiNetworkFragment fragment) {
			super();
			this.fragment = fragment;
			this.entries = new HashMap<K, List<V>>();
		}
		
		final List<V> getValues(K key) {
			
			List<V> valueList = this.entries.get(key);
			if (valueList != null) {
				return valueList;
			} else {
				return Collections.emptyList();
			}
			
		}
		
		final void putValue(K key, V value) {
			
			List<V> valueList = this.entries.get(key);
			if (valueList == null) {
				valueList = new ArrayList<V>(3);

				this.entries.put(key, valueList);
			}

			valueList.add(value);
		}
	}
