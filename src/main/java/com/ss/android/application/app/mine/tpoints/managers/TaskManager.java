/*
 * Keeps a map from slot numbers to task conditions. The map is filled by chainable add methods and
 * read back one slot at a time or all together. Each add method returns this and overwrites any
 * earlier condition in its slot, so repeating a call still leaves one entry. getInstance builds a
 * new, empty manager on every call, so the state lives only in the instance a caller holds.
 */
package com.ss.android.application.app.mine.tpoints.managers;

import com.ss.android.application.app.mine.tpoints.condition.ActiveDurationCondition;
import com.ss.android.application.app.mine.tpoints.condition.DailyLimitCondition;
import com.ss.android.application.app.mine.tpoints.condition.InviteCountCondition;
import com.ss.android.application.app.mine.tpoints.condition.ProgressCondition;
import com.ss.android.application.app.mine.tpoints.condition.TPointTask;
import com.ss.android.application.app.mine.tpoints.condition.TimeThresholdCondition;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class TaskManager {

/**
 * A package-private HashMap, so the order in which getAllTasks yields its values is unspecified.
 */
Map<Integer,TPointTask> tasks = new HashMap<>();
    private TaskManager(){
    }

    public static TaskManager getInstance(){
        return new TaskManager();
    }

    /**
     * Slots used by the add methods: 0 invite friends, 1 timed, 2 showoff, 3 read QA, 4 share
     * content.
     */
    public TaskManager addInviteFriendsTask(){
        tasks.put(0, new DailyLimitCondition());
        return this;
    }

    /**
     * The threshold is passed straight to TimeThresholdCondition; a second call with another value
     * replaces the earlier condition.
     */
    public TaskManager addTimedTask( long threshold){
        tasks.put(1,new TimeThresholdCondition(threshold));
        return this;
    }

    public TaskManager addShowoffTask(){
        tasks.put(2,new ActiveDurationCondition());
        return this;
    }

    public TaskManager addShareContentTask(){
        tasks.put(4,new ProgressCondition());
        return this;
    }

    public TaskManager addReadQaTask(){
        tasks.put(3,new InviteCountCondition());
        return this;
    }

    /**
     * Returns null when the slot was never filled.
     */
    public TPointTask getTask(int type){
       return tasks.keySet().contains(type) ?
               tasks.get(type) : null;
    }

    /**
     * Returns null, not an empty collection, when nothing was added. Otherwise it returns the
     * map's live values view, which later add calls also change.
     */
    public Collection<TPointTask> getAllTasks(){
       Collection<TPointTask> allTasks = tasks.values();
       return allTasks.isEmpty() ? null : allTasks;
    }


}
