/*
 * Holds, for the whole process, the navigator models that main activities register and look up by
 * level. getInstance creates the single instance lazily under a lock, but the list itself is a
 * plain public ArrayList.
 */
package com.galrero.pbmobile.home;

import java.util.ArrayList;

public class PbMainNavgatorManager {
    private static PbMainNavgatorManager sInstance = null;

    public ArrayList<PbMainNavigatorModel> mNavigatorModelList = new ArrayList<PbMainNavigatorModel>();


    public static synchronized PbMainNavgatorManager getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new PbMainNavgatorManager();
        }
        return sInstance;
    }

    private PbMainNavgatorManager()
    {

    }

    /**
     * Returns the first model with this level, else the first model in the list, else null; for
     * example, with models of levels 1 and 2, asking for level 3 returns the level-1 model.
     */
    public PbMainNavigatorModel getNavigatorModelByLevel(int level){
        int count = mNavigatorModelList.size();
        for (int i=0; i<count; i++){
            if (level == mNavigatorModelList.get(i).mLevel){
                return mNavigatorModelList.get(i);
            }
        }
        if (mNavigatorModelList.size() > 0){
            return mNavigatorModelList.get(0);
        }
        return null;
    }

}
