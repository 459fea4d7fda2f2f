/*
 * Single callback reporting whether a fragment gained or lost the front.
 */
package com.galrero.pbmobile.utils;

/** Told when a PbBaseFragment comes to the front (true) or leaves it (false). */
public interface PbInterfaceFragmentLifeChanged {
    void onFragmentResumeChanged(boolean resumed);
}
