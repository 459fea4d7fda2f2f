/*
 * Holds one indicator definition whose list fields PbIndexManager fills from the JSON config,
 * every value kept as the string it was read as. getParams turns the user or default strings into
 * ints for the calculators. isParamValid checks an input against ParamMin/ParamMax, and
 * getHorizontalLinesArray gives the reference line values as numbers.
 */
package com.galrero.pbmobile.customui.indexgraph;

import java.util.ArrayList;
import java.util.List;

/**
 * One indicator definition read from the indicator config file: id, kind (0 main, 1 sub; -1 marks
 * a header row in the settings lists), how each output line is drawn, its parameters (default and
 * user values, the hint before and after each, the allowed range) and dashed reference lines.
 */
public class PbIndexBean {
    public String IndexId;
    /**
     * 0 for the main chart, 1 for a sub chart; PbIndexManager keeps a bean in a selection list
     * only when its Type matches that list.
     */
    public int Type;
    public List<String> OutputType = new ArrayList<String>();
    public List<String> LineNames = new ArrayList<String>();
    public List<String> DefaultParams = new ArrayList<String>();
    public List<String> UserParams = new ArrayList<String>();
    public List<String> PrevHint = new ArrayList<String>();
    public List<String> NextHint = new ArrayList<String>();
    public List<String> ParamMin = new ArrayList<String>();
    public List<String> ParamMax = new ArrayList<String>();
    public List<String> HorizontalLines = new ArrayList<String>();

    public String getIndexId() {
        return IndexId;
    }

    public void setIndexId(String indexId) {
        IndexId = indexId;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public List<String> getDefaultParams() {
        return DefaultParams;
    }

    public List<String> getUserParams() {
        return UserParams;
    }

    public void setUserParams(List<String> userParams) {
        // Copies the given list, so later changes to the caller's list do not reach the bean.
        UserParams = new ArrayList<String>(userParams);
    }

    public List<String> getPrevHint() {
        return PrevHint;
    }

    public List<String> getNextHint() {
        return NextHint;
    }

    /** the parameters in force: the user's where set, else the defaults */
    public int[] getParams() {
        // User values count only when there are exactly as many as defaults; for example, two user
        // values against three defaults make all the defaults apply.
        List<String> src = (UserParams != null && UserParams.size() == DefaultParams.size()) ? UserParams : DefaultParams;
        int[] ret = new int[src.size()];
        for (int i = 0; i < ret.length; i++) {
            try {
                ret[i] = Integer.parseInt(src.get(i).trim());
            } catch (NumberFormatException e) {
                // A user value that is not a whole number falls back to the default at the same
                // index.
                ret[i] = Integer.parseInt(DefaultParams.get(i).trim());
            }
        }
        return ret;
    }

    /** true when value is a whole number inside the allowed range of parameter i */
    public boolean isParamValid(int i, String value) {
        int v;
        try {
            v = Integer.parseInt(value.trim());
        } catch (Exception e) {
            // A null or non-numeric value returns false.
            return false;
        }
        // Without a configured bound the range is 1 to 1000; for example, "0" fails and " 12 "
        // passes after the trim.
        int min = i < ParamMin.size() ? Integer.parseInt(ParamMin.get(i)) : 1;
        int max = i < ParamMax.size() ? Integer.parseInt(ParamMax.get(i)) : 1000;
        return v >= min && v <= max;
    }

    public double[] getHorizontalLinesArray() {
        double[] ret = new double[HorizontalLines == null ? 0 : HorizontalLines.size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = Double.parseDouble(HorizontalLines.get(i));
        }
        return ret;
    }
}
