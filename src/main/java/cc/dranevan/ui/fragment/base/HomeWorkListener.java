/*
 * Item pages hold their host through this interface, so they can call onHomeWorkChanged without
 * knowing the activity class.
 */
package cc.dranevan.ui.fragment.base;

import cc.dranevan.modle.homework.DoHomeWorkData;

/**
 * Implemented by the activity that hosts the homework item pages: an item page asks it to start
 * an attempt, type 1 a count-down, type 2 a stopwatch.
 */
public interface HomeWorkListener {
    void onHomeWorkChanged(int type, DoHomeWorkData data);
}
