/*
 * Process-wide registry of live activities, kept in creation order in a concurrent deque, with a
 * PublishProcessor that announces each add and remove. Activity.onCreate and onDestroy keep it
 * current. getCurrent returns the most recently added activity still registered, or null when none
 * is.
 */
package ru.zalnera.cashregister.ui.base;

import io.reactivex.processors.PublishProcessor;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedDeque;

public enum ActivityManager {
    INSTANCE;

    private PublishProcessor<Operation> onChangeProcessor = PublishProcessor.create();
    private final ConcurrentLinkedDeque<Activity> activities;


    {
        activities = new ConcurrentLinkedDeque<>();
    }

    public void add(Activity activity){
        activities.add(activity);
        onChangeProcessor.onNext(new Operation(activity, Type.ADD));
    }

    public void remove(Activity activity) {
        activities.remove(activity);
        // REMOVE is emitted even when the activity was not registered; subscribers only see
        // operations sent after they subscribe.
        onChangeProcessor.onNext(new Operation(activity, Type.REMOVE));
    }

    public Activity get(String activityId) {
        for (Activity activity : activities) {
            if (activity.getId().equals(activityId)) {
                return activity;
            }
        }
        return null;
    }

    public Activity getCurrent() {
        return activities.peekLast();
    }

    public void clearActivities() {
        Iterator<Activity> iterator = this.activities.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            if (activity != null) {
                // finish removes the activity from this deque during the loop; the deque's weakly
                // consistent iterator tolerates that without ConcurrentModificationException.
                activity.finish();
            }
        }
    }

    public PublishProcessor<Operation> getOnChangeProcessor() {
        return onChangeProcessor;
    }

    public enum Type {
        ADD,
        REMOVE
    }

    public class Operation {
        private final Activity activity;
        private final Type type;

        public Operation(Activity activity, Type type) {
            this.activity = activity;
            this.type = type;
        }
    }
}
