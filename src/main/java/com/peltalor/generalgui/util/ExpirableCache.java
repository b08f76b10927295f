/*
 * Wraps a map so that entries drop out when their key expires. Keys implementing Expirable get the
 * one shared listener on their ExpiryStatus property when put, and it calls remove once the status
 * becomes PURGED; remove and clear detach the listener so removed keys no longer reach this cache.
 */
package com.peltalor.generalgui.util;

import com.peltalor.api.Expirable;
import com.peltalor.api.ExpiryStatus;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

public class ExpirableCache<K, V> {

    private Map<K, V> cache = new HashMap<K, V>();

    private PropertyChangeListener pcl = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals("ExpiryStatus")) {
                Expirable e = (Expirable) evt.getSource();
                if (e.getExpiryStatus() == ExpiryStatus.PURGED) {
                    remove((K) e);
                }
            }
        }
    };

    public void put(K k, V v) {
        if (k instanceof Expirable) {
            ((Expirable) k).addPropertyChangeListener("ExpiryStatus", pcl);
        }
        cache.put(k, v);
    }

    public V get(K k) {
        return cache.get(k);
    }

    public boolean containsKey(K k) {
        return cache.containsKey(k);
    }

    public V remove(K k) {
        if (k instanceof Expirable) {
            ((Expirable) k).removePropertyChangeListener("ExpiryStatus", pcl);
        }
        return cache.remove(k);
    }

    /**
     * Listeners are detached before the map is emptied, since the keys are needed to find them.
     */
    public void clear() {
        for (K key : cache.keySet()) {
            if (key instanceof Expirable) {
                ((Expirable) key).removePropertyChangeListener("ExpiryStatus", pcl);
            }
        }
        cache.clear();
    }
}
