/*
 * Hosts child activities inside one container view by running them through a LocalActivityManager
 * and keeping a back stack of named records for each stack key. launchActivity names the child,
 * records it on the current stack, destroys any activity marked as pending, swaps the container's
 * views and starts the new child. goBackInGroup and clearStackToRoot pop records and show the
 * record left on top through relaunchRecord, which calls launchActivity again. The static
 * ActivityGroupUtils helpers let a child reach its parent group through getParent and drive these
 * same operations. The stacks exist only after onCreate, and a pending name set by a pop or by a
 * child is used up by the next launch.
 */
package com.tormelin;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.tormelin.analytics.TrackPositionHelper;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ActivityCallbackRegistry;
import com.tormelin.frame.R;
import com.tormelin.frame.activity.AbsActivityGroup;
import com.tormelin.os.ViewUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;
import java.util.Stack;

@TargetApi(9)
public abstract class AbstractActivityGroup extends AbsActivityGroup implements WaitingHost {
    /**
     * Bundle key read as a boolean in launchActivity; when true and isHideNavigationBar() holds,
     * the new child slides in from the left instead of the right.
     */
    public static String ANIMATE_TO_LEFT = "animate_to_left";
    /**
     * Bundle key under which launchActivity stores the generated child name, and only when a
     * bundle is present.
     */
    public static final String ACTIVITY_NAME = "activity_name";

    /**
     * Parent of the child views, created lazily by createContainerView on the first launch.
     */
    private ViewGroup container;

    /**
     * Fetched lazily from getLocalActivityManager in launchActivity, onPause and onResume, and set
     * back to null in onDestroy.
     */
    private LocalActivityManager localActivityManager;

    /**
     * One back-stack entry: the id the child was started under in the LocalActivityManager and the
     * class used to start it again.
     */
    public static class ActivityRecord {
        public String name;
        public Class<? extends Activity> activityClass;

        public ActivityRecord(String name, Class<? extends Activity> activityClass) {
            this.name = name;
            this.activityClass = activityClass;
        }
    }

    public static class ActivityGroupUtils {

        /**
         * 父容器为AbstractActivityGroup时，返回其当前栈中是否有多于一个记录；否则返回true
         *
         * @param activity
         * @return
         */
        public static boolean canActivityResume(Activity activity) {
            // A null activity or one without a group parent counts as resumable. Under a group,
            // the answer is true only when the current stack holds at least two records.
            if (activity == null)
                return true;
            Activity parent = activity.getParent();
            if (parent != null && parent instanceof AbstractActivityGroup) {
                return ((AbstractActivityGroup) parent).hasMultipleRecords();
            }
            return true;
        }

        /**
         * Pops every record above the root of the parent group's current stack and shows the root
         * again; does nothing when there is no group parent.
         */
        public static void clearChildStack(Activity activity) {
            if (activity == null)
                return;
            Activity parent = activity.getParent();
            if (parent != null && parent instanceof AbstractActivityGroup) {
                ((AbstractActivityGroup) parent).clearStackToRoot();
            }
        }

        /**
         * Returns null when either the parent or the class is null; extras are copied in only when
         * a bundle is given.
         */
        public static Intent createIntent(Activity parent, Class<? extends Activity> activityClass, Bundle bundle) {
            Intent intent = null;
            if (parent != null && activityClass != null) {
                intent = new Intent(parent, activityClass);
                if (bundle != null)
                    intent.putExtras(bundle);
            }
            return intent;
        }

        /**
         * 销毁指定Activity，并通过反射从LocalActivityManager的内部记录中移除
         *
         * @param manager     LocalActivityManager
         * @param id          Activity的标识名
         * @param finishState 是否删除已经保存的历史信息，彻底销毁
         */
        @SuppressWarnings("unchecked")
        public static void removeLocalActivity(LocalActivityManager manager, String id, boolean finishState) {
            if (manager != null && !TextUtils.isEmpty(id)) {
                // destroyActivity runs first. The reflective steps then delete the id from the
                // manager's private map and list so a later start under the same id builds a new
                // activity.
                manager.destroyActivity(id, finishState);
                try {
                    // 移除Map引用
                    Field mActivitiesField = LocalActivityManager.class.getDeclaredField("mActivities");
                    if (mActivitiesField != null) {
                        mActivitiesField.setAccessible(true);
                        Map<String, Object> mActivities = (Map<String, Object>) mActivitiesField.get(manager);
                        if (mActivities != null) {
                            mActivities.remove(id);
                        }
                    }

                    // 移除List引用
                    Field mActivityArrayField = LocalActivityManager.class.getDeclaredField("mActivityArray");
                    if (mActivityArrayField != null) {
                        mActivityArrayField.setAccessible(true);
                        ArrayList<Object> mActivityArray = (ArrayList<Object>) mActivityArrayField.get(manager);
                        if (mActivityArray != null) {
                            // Only the first record whose id field matches is removed. The break
                            // right after the removal stops the for-each iterator from advancing
                            // over the modified ArrayList, which would throw
                            // ConcurrentModificationException.
                            for (Object record : mActivityArray) {
                                Field idField = record.getClass().getDeclaredField("id");
                                if (idField != null) {
                                    idField.setAccessible(true);
                                    String recordId = (String) idField.get(record);
                                    if (id.equals(recordId)) {
                                        mActivityArray.remove(record);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any reflection failure, such as a missing field, is passed to Logger.debug
                    // and otherwise ignored, so the destroy above still takes effect.
                    Logger.debug(e);
                }
            }
        }

        /**
         * Marks the child's class name as pending, which matches the default name launchActivity
         * gives a child started without FLAG_ACTIVITY_NEW_TASK. The next launch in the group then
         * removes that record and destroys that activity.
         */
        public static void setPendingClassName(Activity act) {
            if (act != null) {
                String pendingName = act.getClass().getName();
                Activity parent = act.getParent();
                if (parent != null && parent instanceof AbstractActivityGroup) {
                    ((AbstractActivityGroup) parent).pendingActivityName = pendingName;
                }
            }

        }

        public static void setPendingActivityName(Activity act, String pendingName) {
            // Same as setPendingClassName but with an explicit id, for children started under a
            // custom or time-suffixed name; an empty name is ignored.
            if (!TextUtils.isEmpty(pendingName) && act != null) {
                Activity parent = act.getParent();
                if (parent != null && parent instanceof AbstractActivityGroup) {
                    ((AbstractActivityGroup) parent).pendingActivityName = pendingName;
                }
            }
        }

        /**
         * 回到上一个Activity
         */
        public static void goBackInChild(Activity act) {
            if (act != null) {
                Activity parent = act.getParent();
                if (parent != null && parent instanceof AbstractActivityGroup) {
                    ((AbstractActivityGroup) parent).goBackInGroup();
                }
            }
        }

        public static void showTopOfChild(Activity act) {
            if (act != null) {
                Activity parent = act.getParent();
                if (parent != null && parent instanceof AbstractActivityGroup) {
                    ((AbstractActivityGroup) parent).showTopActivity();
                }
            }
        }

        /**
         * Launches inside the parent group and returns the child name when the group accepts the
         * class. Otherwise, with no group parent or when canStartActivity refuses, the activity is
         * started normally and null is returned.
         */
        public static String startActivityFromChild(Activity act, Class<? extends Activity> clazz, Bundle bundle,
                                                    int flag) {
            if (act != null) {
                Activity parent = act.getParent();
                if (parent != null && parent instanceof AbstractActivityGroup) {
                    AbstractActivityGroup ag = (AbstractActivityGroup) parent;
                    if (ag.canStartActivity(clazz)) {
                        return ag.launchActivity(null, clazz, bundle, flag, false);
                    }
                }
                act.startActivity(createIntent(act, clazz, bundle));
            }
            return null;
        }

        /**
         * 启动下一个Activity
         */
        public static void startActivityFromChildNoBundle(Activity act, Class<? extends Activity> clazz, int flag) {
            startActivityFromChild(act, clazz, null, flag);
        }

        /**
         * Always returns the same fixed code; the argument is not read.
         */
        public static int getDefaultRequestCode(Activity activity) {
            return 120;
        }
    }

    /**
     * Id of a child to drop from the stack and destroy at the start of the next launchActivity
     * call, which then resets it to null.
     */
    private String pendingActivityName;

    public int getStackKey() {
        // Offset 0 from the default getStackOffset gives key 1000; subclasses override
        // getStackOffset to switch to a separate stack.
        return getStackOffset() + 1000;
    }

    public int getStackOffset() {
        return 0;
    }

    /**
     * Maps a stack key to its back stack. It is created in onCreate, so before that
     * getActivityNameStack returns null.
     */
    private SparseArray<Stack<ActivityRecord>> activityStacks;

    public Stack<ActivityRecord> getActivityNameStack(int offset) {
        // Creates and stores an empty stack the first time a key is asked for, so callers see null
        // only before onCreate.
        Stack<ActivityRecord> stack = null;
        if (activityStacks != null) {
            stack = activityStacks.get(offset);
            if (stack == null) {
                stack = new Stack<ActivityRecord>();
                activityStacks.put(offset, stack);
            }
        }

        return stack;
    }

    protected boolean shouldSkipRecord(ActivityRecord record) {
        return false;
    }

    /**
     * The stack must not be empty. Records the hook rejects are popped, the search recurses, and
     * then they are pushed back, so only the first showable record is removed. Example with
     * bottom-to-top [A, B, C] and C skipped: pop C, recurse and pop B, push C back, giving [A, C]
     * and returning B.
     */
    protected ActivityRecord popFirstShowableRecord(Stack<ActivityRecord> stacks) {
        ActivityRecord record = stacks.pop();
        if (shouldSkipRecord(record)) {
            ActivityRecord finalRecord = popFirstShowableRecord(stacks);
            stacks.push(record);
            return finalRecord;
        }

        return record;
    }

    protected void goBackInGroup() {
        Stack<ActivityRecord> stacks = getActivityNameStack(getStackKey());
        // Acts only with two or more records, so the root is never popped here.
        if (hasMultipleRecords(stacks)) {
            ActivityRecord popRecord = popFirstShowableRecord(stacks);
            if (popRecord != null) {
                // The popped record becomes pending, so the launch started by relaunchRecord below
                // destroys its activity.
                pendingActivityName = popRecord.name;
            }

            if (!stacks.isEmpty()) {
                relaunchRecord(stacks.peek());
            }
        }
    }

    protected boolean isActivityRunning(Class<? extends Activity> clazz) {
        // Looks up the id equal to the class name, which matches only children launched under the
        // default name.
        return localActivityManager.getActivity(clazz.getName()) != null;
    }

    /**
     * 重新显示栈顶的Activity
     */
    protected void showTopActivity() {
        Stack<ActivityRecord> stacks = getActivityNameStack(getStackKey());
        if (stacks != null && !stacks.isEmpty()) {
            relaunchRecord(stacks.peek());
        }
    }

    public String startChildActivity(Class<? extends Activity> clazz, Bundle bundle, int flags) {
        return launchActivity(null, clazz, bundle, flags, false);
    }

    public String launchActivity(String activityName, final Class<? extends Activity> clazz, Bundle bundle,
                                 int flags, boolean clearCurrentActivity) {
        if (clazz == null) {
            return null;
        }

        // A positive value read by TrackPositionHelper is copied into the child's bundle under
        // "track_position"; a bundle is created for it if none was passed.
        long trackPosition = TrackPositionHelper.getTrackPositionFromIntent(this);
        if (trackPosition > 0) {
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putLong("track_position", TrackPositionHelper.getTrackPositionFromIntent(this));
        }
        if (TextUtils.isEmpty(activityName)) {
            activityName = clazz.getName();
            // With FLAG_ACTIVITY_NEW_TASK the current time in milliseconds is appended to the
            // class name, so repeated launches of one class get separate ids and separate stack
            // records instead of reusing one.
            if ((flags & Intent.FLAG_ACTIVITY_NEW_TASK) == Intent.FLAG_ACTIVITY_NEW_TASK) {
                activityName += System.currentTimeMillis();
            }

            if (bundle != null)
                bundle.putString(ACTIVITY_NAME, activityName);
        }

        if (localActivityManager == null) {
            this.localActivityManager = getLocalActivityManager();
        }

        if (container == null) {
            this.container = createContainerView();
        }

        final String name = activityName;
        // When no manager or container is available, nothing is launched and null is returned.
        if (localActivityManager != null && container != null) {
            final String recordName = activityName;
            // The push and the removal below run on the UI thread, which also reads and pops the
            // stack; called there, as launchActivity is, they run at once.
            if (!containsActivityName(name)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pushActivityRecord(recordName, clazz);
                    }
                });
            }

            // The pending child is taken off the stack and destroyed before the new one starts.
            // After a back step from bottom-to-top [A, B], B is pending and this branch destroys B
            // while A is shown.
            if (!TextUtils.isEmpty(pendingActivityName)) {
                final String pendingName = pendingActivityName;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        removeActivityRecord(pendingName);
                    }
                });

                destroyLocalActivity(this.localActivityManager, pendingActivityName, true);
                pendingActivityName = null;
            }

            View old = this.getActivityView(this.getCurrentActivity());
            if (old != null) {
                try {
                    old.clearAnimation();
                } catch (Throwable e) {
                }
                // A relaunch from the stack slides the current view out and removes it. A forward
                // launch either clears the container or keeps only its newest child; with three
                // children, removeViews(0, 2) keeps the last one under the incoming view.
                if (clearCurrentActivity) {
                    animatePushRightOut(old);
                    container.removeView(old);
                } else {
                    if (isUseTranslucentStatus()) {
                        container.removeAllViews();
                    } else {
                        int count = container.getChildCount();
                        if (count > 1)
                            container.removeViews(0, count - 1);
                    }
                }
            }
            try {
                View to = this.startChildActivity(name, clazz, bundle);
                if (isHideNavigationBar()) {
                    boolean animateToLeft = bundle != null && bundle.getBoolean(ANIMATE_TO_LEFT);
                    if (animateToLeft) {
                        animateInFromLeft(to);
                    } else {
                        animateInFromRight(to);
                    }
                }
                // A view that already has a parent is not added again, since ViewGroup.addView
                // throws IllegalStateException for a view that is already attached.
                if (to.getParent() == null) {
                    container.addView(to);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Focus goes to the container unless the hook declines it for this class.
            if (shouldFocusActivity(clazz)) {
                container.setFocusable(true);
                container.requestFocus();
            } else {
                container.setFocusable(false);
                container.clearFocus();
            }

            return name;
        }

        return null;
    }

    public void destroyLocalActivity(final LocalActivityManager manager, final String name,
                                     final boolean finishState) {
        // Removal is posted through runOnUiThread, which runs it at once when already on the UI
        // thread and queues it otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActivityGroupUtils.removeLocalActivity(manager, name, finishState);
            }
        });
    }

    protected boolean shouldFocusActivity(Class activityClass) {
        return true;
    }

    protected boolean canStartActivity(Class<? extends Activity> clazz) {
        return true;
    }

    /**
     * A record is pushed unless its name equals firstElement, which for a Stack is the bottom
     * (root) record, not the top.
     */
    private void pushActivityRecord(String name, Class<? extends Activity> clazz) {
        if (!TextUtils.isEmpty(name)) {
            Stack<ActivityRecord> stacks = getActivityNameStack(getStackKey());
            if (stacks != null) {
                ActivityRecord current = null;
                if (!stacks.isEmpty())
                    current = stacks.firstElement();

                if (current == null || (current != null && !name.equals(current.name))) {
                    ActivityRecord activityRecord = new ActivityRecord(name, clazz);
                    stacks.push(activityRecord);
                }
            }
        }
    }

    private boolean containsActivityName(String name) {
        if (TextUtils.isEmpty(name))
            return false;
        Stack<ActivityRecord> stacks = getActivityNameStack(getStackKey());
        if (stacks == null)
            return false;
        int size = stacks.size();
        for (int i = 0; i < size; i++) {
            if (name.equals(stacks.get(i).name))
                return true;
        }
        return false;
    }

    /**
     * Removes only the first match, counting from the bottom of the stack.
     */
    private boolean removeActivityRecord(String name) {
        Stack<ActivityRecord> stacks = getActivityNameStack(getStackKey());
        if (TextUtils.isEmpty(name) || stacks == null || stacks.isEmpty()) {
            return false;
        }
        int size = stacks.size();
        for (int i = 0; i < size; ++i) {
            if (name.equals(stacks.get(i).name)) {
                stacks.remove(i);
                break;
            }
        }

        return false;
    }

    /**
     * Shows the record again with no bundle, no flags and the current view animated out, then
     * reports the change through notifyStackChanged with the stack offset, not the key.
     */
    private void relaunchRecord(ActivityRecord record) {
        if (record != null) {
            launchActivity(record.name, record.activityClass, null, 0, true);
            notifyStackChanged(false, getStackOffset());
        }
    }

    /**
     * Hook with an empty default, called after every relaunchRecord; isRoot is false in every call
     * shown here.
     */
    public void notifyStackChanged(boolean isRoot, int offset) {

    }

    protected void clearStackToRoot() {
        Stack<ActivityRecord> stacks = getActivityNameStack(getStackKey());
        if (stacks != null) {
            int stackSize = stacks.size();
            if (stackSize > 0) {
                // Pops size minus one records, leaving only the root. A stack of four pops three
                // and posts a destroy for each of them before the root is shown again.
                for (int i = stackSize - 1; i > 0; --i) {
                    ActivityRecord record = stacks.pop();
                    if (record != null) {
                        destroyLocalActivity(localActivityManager, record.name, true);
                    }
                }
                ActivityRecord firstRecord = stacks.firstElement();
                relaunchRecord(firstRecord);
            }
        }
    }

    protected abstract ViewGroup createContainerView();

    /**
     * Cached after the first load; the in-from-left animation below is loaded again on every call.
     */
    private Animation pushRightOutAnimation = null;
    private Animation inFromRightAnimation = null;

    private void animatePushRightOut(View view) {
        if (pushRightOutAnimation == null) {
            Context ctx = getApplicationContext();
            pushRightOutAnimation = AnimationUtils.loadAnimation(ctx, R.anim.push_right_out);
        }

        view.startAnimation(pushRightOutAnimation);
    }

    private void animateInFromRight(View view) {
        if (inFromRightAnimation == null) {
            Context ctx = getApplicationContext();
            inFromRightAnimation = AnimationUtils.loadAnimation(ctx, R.anim.in_from_right);
        }

        view.startAnimation(inFromRightAnimation);
    }

    private void animateInFromLeft(View view) {
        Animation inFromLeftAnimation = null;
        Context ctx = getApplicationContext();
        inFromLeftAnimation = AnimationUtils.loadAnimation(ctx, R.anim.in_from_left);
        view.startAnimation(inFromLeftAnimation);
    }

    /**
     * Prefers a public no-argument getRootView declared on the activity's class or a superclass
     * and called by reflection. Otherwise it uses the window's decor view. Any failure, including
     * a null activity, gives null.
     */
    private View getActivityView(Activity act) {
        View view = null;
        if (hasRootViewMethod(act)) {
            Class<?> clazz = act.getClass();
            try {
                Method method = clazz.getMethod("getRootView");
                if (method != null) {
                    Object obj = method.invoke(act);
                    if (obj != null && obj instanceof View)
                        view = (View) obj;
                }
            } catch (Exception e) {
            }
        } else {
            try {
                view = act.getWindow().getDecorView();
            } catch (Exception e) {
            }
        }

        return view;
    }

    private boolean hasRootViewMethod(Activity act) {
        boolean result = false;
        if (act != null) {
            Class<?> clazz = act.getClass();
            try {
                // getMethod throws NoSuchMethodException rather than returning null, so a missing
                // method reaches the catch and leaves the result false.
                result = clazz.getMethod("getRootView") != null;
            } catch (Exception e) {
            }
        }
        return result;
    }

    private View startChildActivity(String localName, Class<? extends Activity> clz, Bundle bundle) {
        Intent intent = ActivityGroupUtils.createIntent(this, clz, bundle);
        // The child is started under localName, which is also the id used for later lookups,
        // destroys and stack records.
        localActivityManager.startActivity(localName, intent);
        Activity activity = localActivityManager.getActivity(localName);
        ViewGroup view = null;
        if (hasRootViewMethod(activity)) {
            view = (ViewGroup) this.getActivityView(activity);
        } else {
            view = (ViewGroup) activity.getWindow().getDecorView();
        }

        return view;
    }

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.applyFix(this);
        // Until this runs, getActivityNameStack returns null and no records can be pushed.
        activityStacks = new SparseArray<Stack<ActivityRecord>>();

    }

    @Override
    protected void onDestroy() {
        ActivityCallbackRegistry.getInstance().clearActivity(this);
        if (localActivityManager != null) {
            try {
                // Destroy is forwarded to the children with the group's finishing state, and any
                // error is swallowed so super.onDestroy still runs.
                localActivityManager.dispatchDestroy(isFinishing());
            } catch (Throwable e) {
            }
            this.localActivityManager = null;
        }
        super.onDestroy();
    }

    private boolean paused = false;

    /**
     * 最近一次onPause的时间，用于在onResume中判断是否从后台回到前台
     *
     * @see #onResume()
     */
    private long pauseTimeMillis = 0;

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        // paused is set only here, so after the first pause every resume is measured against the
        // latest pause time.
        pauseTimeMillis = System.currentTimeMillis();
        try {
            if (localActivityManager == null)
                localActivityManager = getLocalActivityManager();
            localActivityManager.dispatchPause(isFinishing());
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug("=======================" + this);
        if (paused) {
            long off = System.currentTimeMillis() - pauseTimeMillis;
            // Gap in milliseconds: a resume 1500 ms after the pause calls onResumeFromBackground,
            // and one 800 ms after does not.
            if (off > 1000)
                onResumeFromBackground();
        }
        try {
            if (localActivityManager == null)
                localActivityManager = getLocalActivityManager();
            // The manager is fetched again if onDestroy had set it to null, and errors from the
            // dispatch are ignored.
            localActivityManager.dispatchResume();
        } catch (Exception ex) {
        }
    }

    /**
     * 暂停超过1秒后再恢复时调用
     *
     * @see #onResume()
     */
    protected void onResumeFromBackground() {
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    protected boolean hasMultipleRecords() {
        Stack<ActivityRecord> stacks = getActivityNameStack(getStackKey());
        return this.hasMultipleRecords(stacks);
    }

    /**
     * Null counts as having no records; two or more entries are needed for true.
     */
    protected boolean hasMultipleRecords(Stack<ActivityRecord> stacks) {
        if (stacks != null) {
            int size = stacks.size();
            return size > 1;
        }

        return false;
    }
}
