/*
 * Joins element texts with commas inside square brackets, taking each element as ready JSON with
 * no quoting or escaping.
 */
package com.galrero.commutils.fileutils;

/**
 * Builds the text of a JSON array from element texts (e.g. PbJSONObject.getString()).
 */
public class PbJSONArray {
    private final StringBuilder mBody = new StringBuilder();
    private int mCount;

    public void add(String jsonElement) {
        // The comma goes before every element except the first, so an empty array gives "[]".
        if (mCount > 0) {
            mBody.append(',');
        }
        mBody.append(jsonElement);
        mCount++;
    }

    public int size() {
        return mCount;
    }

    public String getString() {
        return "[" + mBody + "]";
    }

    public String toJSONString() {
        return getString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
