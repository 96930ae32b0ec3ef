package com.bralavo.trial;

import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.Arrays;

/**
 * Maps local keys to attribute ids: mapAttributes names this library's attrs, mapIntAttributes
 * gives framework attr ids. getAttributeIds() is the sorted array for obtainStyledAttributes, and
 * indexOf(key) is the key's index in it.
 */
public abstract class AttributeMap {

    private int[] attributeIds;
    private final SparseIntArray indexes = new SparseIntArray();

    void mapAttributes(SparseArray<String> attributes) {
    }

    void mapIntAttributes(SparseIntArray intAttributes) {
    }

    public synchronized int[] getAttributeIds() {
        if (attributeIds == null) {
            SparseIntArray keyIds = new SparseIntArray();
            SparseArray<String> names = new SparseArray<String>();
            mapAttributes(names);
            mapIntAttributes(keyIds);
            for (int i = 0; i < names.size(); i++) {
                keyIds.put(names.keyAt(i), DisplayUtils.getAttrId(names.valueAt(i)));
            }
            int[] ids = new int[keyIds.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = keyIds.valueAt(i);
            }
            Arrays.sort(ids);
            for (int i = 0; i < keyIds.size(); i++) {
                indexes.put(keyIds.keyAt(i), Arrays.binarySearch(ids, keyIds.valueAt(i)));
            }
            attributeIds = ids;
        }
        return attributeIds;
    }

    public int indexOf(int key) {
        getAttributeIds();
        return indexes.get(key, -1);
    }
}
