/*
 * Uses AspectJ to weave Meldelio reporting into the app and to give app classes Meldelio parents.
 * Before advice sends method executions in clientClasses code (inherited from Client) or in
 * Meldelio activity subclasses to Meldelio.evaluateEvent, skipping lifecycle and access$ methods.
 * It also reports client calls to VideoView.start and to the ad loadAd methods. The
 * declare-parents entries move app Application, activity and fragment subclasses under Meldelio
 * base types in place of their framework or library parent.
 */
package com.meldelio.aspects;

import com.meldelio.Meldelio;

import org.aspectj.internal.lang.annotation.ajcDeclareParents;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;

/**
 * Weaves event reporting into client and patched activity code, and makes app activities,
 * fragments and the Application extend Meldelio base classes.
 */
@Aspect
public class MeldelioAspect extends Client {

    /**
     * Matches code inside subclasses of Meldelio activity types, excluding the Meldelio base
     * types themselves so their own methods are not reported as app events.
     */
    @Pointcut("within(((Meldelio*Activity+ && !Meldelio*Activity) || (com.meldelio.model.activity.MeldelioActivityGroup+ && !com.meldelio.model.activity.MeldelioActivityGroup)))")
    void activitySubclasses() {
    }

    /**
     * Only void methods with these names match, and all but onCreate, onActivityResult and
     * onListItemClick must take no arguments. So onResume() is skipped, while an onStart(int)
     * would still be reported.
     */
    @Pointcut("(execution(void onCreate(..)) || (execution(void onStart()) || (execution(void onRestart()) || (execution(void onResume()) || (execution(void onPause()) || (execution(void onStop()) || (execution(void onDestroy()) || (execution(void onActivityResult(..)) || execution(void onListItemClick(..))))))))))")
    void activityLifecycleMethods() {
    }

    /**
     * Constructors and static initialisers are not method executions, so they are never reported.
     */
    @Pointcut("execution(* *(..))")
    void allMethodExecs() {
    }

    /**
     * Matching is by name only, so any method whose name starts with access$ is left unreported.
     */
    @Pointcut("execution(* access$*(..))")
    void accessMethods() {
    }

    /**
     * The target is the executing instance, which is null for static methods. The declaring type
     * and name come from the static part. For example, a client helper load(String s) reports its
     * class, "load" and an array holding s.
     */
    @Before("(activitySubclasses() || clientClasses()) && !activityLifecycleMethods() && allMethodExecs() && !accessMethods()")
    public void beforeMethodExecution(JoinPoint.StaticPart thisJoinPointStaticPart,
            JoinPoint thisJoinPoint) {
        Meldelio.evaluateEvent(thisJoinPoint.getTarget(), thisJoinPointStaticPart.getSignature()
                .getDeclaringType(), thisJoinPointStaticPart.getSignature().getName(),
                thisJoinPoint.getArgs());
    }

    /**
     * A call pointcut matches at the call site, so the within test in clientClasses checks the
     * calling client code rather than VideoView.
     */
    @Pointcut("(clientClasses() && call(* android.widget.VideoView.start(..)))")
    void startVideo() {
    }

    /**
     * Uses the three-argument evaluateEvent: the VideoView target, the name "start" and the
     * arguments, with no declaring type.
     */
    @Before("startVideo()")
    public void beforeStartVideo(JoinPoint.StaticPart thisJoinPointStaticPart,
            JoinPoint thisJoinPoint) {
        Meldelio.evaluateEvent(thisJoinPoint.getTarget(), thisJoinPointStaticPart.getSignature()
                .getName(), thisJoinPoint.getArgs());
    }

    @Pointcut("(clientClasses() && (call(* com.google.ads.AdView.loadAd(..)) || call(* com.google.ads.InterstitialAd.loadAd(..))))")
    void loadAd() {
    }

    /**
     * The name is always "loadAd" for both ad types, so only the target shows which one was
     * loaded.
     */
    @Before("loadAd()")
    public void beforeLoadAd(JoinPoint.StaticPart thisJoinPointStaticPart, JoinPoint thisJoinPoint) {
        Meldelio.evaluateEvent(thisJoinPoint.getTarget(), thisJoinPointStaticPart.getSignature()
                .getName(), thisJoinPoint.getArgs());
    }

    // Framework automatic patching.

    @ajcDeclareParents(isExtends = true, parentTypes = "com.meldelio.model.MeldelioApplication", targetTypePattern = "(android.app.Application+ && !android.app.Application)")
    void ajc$declare_parents_1() {}

    /**
     * TabActivity extends ActivityGroup, so its subtypes are excluded here and get
     * MeldelioTabActivity instead.
     */
    @ajcDeclareParents(isExtends = true, parentTypes = "com.meldelio.model.activity.MeldelioActivityGroup", targetTypePattern = "(android.app.ActivityGroup+ && (!android.app.ActivityGroup && !android.app.TabActivity+))")
    void ajc$declare_parents_2() {}

    /**
     * Generic activity patching excludes every specialised base that has its own Meldelio parent
     * below. Any new specialised base must be added to this exclusion list as well, or a class
     * could match two parent declarations.
     */
    @ajcDeclareParents(isExtends = true, parentTypes = "com.meldelio.model.activity.MeldelioActivity", targetTypePattern = "(android.app.Activity+ && (!android.app.Activity && (!android.app.ListActivity+ && (!android.app.TabActivity+ && (!android.app.ExpandableListActivity+ && (!android.app.ActivityGroup+ && (!android.support.v4.app.FragmentActivity+ && (!com.google.android.maps.MapActivity+ && (!org.apache.cordova.DroidGap+ && (!com.actionbarsherlock.app.SherlockActivity+ && (!com.actionbarsherlock.app.SherlockExpandableListActivity+ && (!com.actionbarsherlock.app.SherlockFragmentActivity+ && (!com.actionbarsherlock.app.SherlockListActivity+ && (!com.actionbarsherlock.app.SherlockPreferenceActivity+ && !com.urbanairship.analytics.InstrumentedActivity+))))))))))))))")
    void ajc$declare_parents_3() {}

    /**
     * Like every declaration here, the X+ && !X pattern rewires only subclasses and leaves the
     * library base untouched.
     */
    @ajcDeclareParents(isExtends = true, parentTypes = "com.meldelio.model.activity.EInstrumentedActivity", targetTypePattern = "(com.urbanairship.analytics.InstrumentedActivity+ && !com.urbanairship.analytics.InstrumentedActivity)")
    void ajc$declare_parents_4() {}

    /**
     * The preference, list and expandable-list patterns below exclude their Sherlock counterparts,
     * which get E-prefixed parents here.
     */
    @ajcDeclareParents(isExtends = true, parentTypes = "com.meldelio.model.activity.ESherlockPreferenceActivity", targetTypePattern = "(com.actionbarsherlock.app.SherlockPreferenceActivity+ && !com.actionbarsherlock.app.SherlockPreferenceActivity)")
    void ajc$declare_parents_5() {}

    @ajcDeclareParents(isExtends = true, parentTypes = "com.meldelio.model.activity.ESherlockListActivity", targetTypePattern = "(com.actionbarsherlock.app.SherlockListActivity+ && !com.actionbarsherlock.app.SherlockListActivity)")
    void ajc$declare_parents_6() {}

    @ajcDeclareParents(isExtends = true, parentTypes = "com.meldelio.model.activity.ESherlockFragmentActivity", targetTypePattern = "(com.actionbarsherlock.app.SherlockFragmentActivity+ && !com.actionbarsherlock.app.SherlockFragmentActivity)")
    void ajc$declare_parents_7() {}

    @ajcDeclareParents(isExtends = true, parentTypes = "com.meldelio.model.activity.ESherlockExpandableListActivity", targetTypePattern = "(com.actionbarsherlock.app.SherlockExpandableListActivity+ && !com.actionbarsherlock.app.SherlockExpandableListActivity)")
    void ajc$declare_parents_8() {}

    @ajcDeclareParents(isExtends = true, parentTypes = "com.meldelio.model.activity.ESherlockActivity", targetTypePattern = "(com.actionbarsherlock.app.SherlockActivity+ && !com.actionbarsherlock.app.SherlockActivity)")
    void ajc$declare_parents_9() {}

    /**
     * The generic activity pattern excludes DroidGap+, so these classes get only EDroidGap.
     */
    @ajcDeclareParents(isExtends = true, parentTypes = "com.meldelio.model.cordova.EDroidGap", targetTypePattern = "(org.apache.cordova.DroidGap+ && !org.apache.cordova.DroidGap)")
    void ajc$declare_parents_10() {}

    /**
     * PreferenceActivity extends ListActivity, so preference screens are excluded here and get
     * MeldelioPreferenceActivity.
     */
    @ajcDeclareParents(isExtends = true, parentTypes = "com.meldelio.model.activity.MeldelioListActivity", targetTypePattern = "(android.app.Activity+ && (!android.app.ListActivity && ((android.app.ListActivity+ && !android.preference.PreferenceActivity+) && !com.actionbarsherlock.app.SherlockListActivity+)))")
    void ajc$declare_parents_11() {}

    /**
     * Sherlock preference activities are left to ESherlockPreferenceActivity.
     */
    @ajcDeclareParents(isExtends = true, parentTypes = "com.meldelio.model.activity.MeldelioPreferenceActivity", targetTypePattern = "(android.app.Activity+ && (!android.preference.PreferenceActivity && (android.preference.PreferenceActivity+ && !com.actionbarsherlock.app.SherlockPreferenceActivity+)))")
    void ajc$declare_parents_12() {}

    /**
     * Sherlock expandable lists are left to ESherlockExpandableListActivity.
     */
    @ajcDeclareParents(isExtends = true, parentTypes = "com.meldelio.model.activity.MeldelioExpandableListActivity", targetTypePattern = "(android.app.Activity+ && (!android.app.ExpandableListActivity && (android.app.ExpandableListActivity+ && !com.actionbarsherlock.app.SherlockExpandableListActivity+)))")
    void ajc$declare_parents_13() {}

    /**
     * There is no Sherlock exclusion here, so every TabActivity subclass gets MeldelioTabActivity.
     */
    @ajcDeclareParents(isExtends = true, parentTypes = "com.meldelio.model.activity.MeldelioTabActivity", targetTypePattern = "(android.app.Activity+ && (!android.app.TabActivity && android.app.TabActivity+))")
    void ajc$declare_parents_14() {}

    /**
     * Subtypes of Watson are left out of this declaration.
     */
    @ajcDeclareParents(isExtends = true, parentTypes = "com.meldelio.model.activity.MeldelioFragmentActivity", targetTypePattern = "(android.support.v4.app.FragmentActivity+ && (!android.support.v4.app.FragmentActivity && !android.support.v4.app.Watson+))")
    void ajc$declare_parents_15() {}

    /**
     * Dialog, list and Sherlock fragment subtypes have their own declarations. For example, a
     * ListFragment subclass gets MeldelioListFragment instead.
     */
    @ajcDeclareParents(isExtends = true, parentTypes = "com.meldelio.model.fragment.MeldelioFragment", targetTypePattern = "(android.support.v4.app.Fragment+ && (!android.support.v4.app.Fragment && (!android.support.v4.app.DialogFragment+ && (!android.support.v4.app.ListFragment+ && (!com.actionbarsherlock.app.SherlockDialogFragment+ && (!com.actionbarsherlock.app.SherlockFragment+ && !com.actionbarsherlock.app.SherlockListFragment+))))))")
    void ajc$declare_parents_16() {}

    /**
     * Sherlock list fragments get ESherlockListFragment instead.
     */
    @ajcDeclareParents(isExtends = true, parentTypes = "com.meldelio.model.fragment.MeldelioListFragment", targetTypePattern = "(android.support.v4.app.ListFragment+ && (!android.support.v4.app.ListFragment && !com.actionbarsherlock.app.SherlockListFragment+))")
    void ajc$declare_parents_21() {}

    /**
     * Sherlock dialog fragments get ESherlockDialogFragment instead.
     */
    @ajcDeclareParents(isExtends = true, parentTypes = "com.meldelio.model.fragment.MeldelioDialogFragment", targetTypePattern = "(android.support.v4.app.DialogFragment+ && (!android.support.v4.app.DialogFragment && !com.actionbarsherlock.app.SherlockDialogFragment+))")
    void ajc$declare_parents_20() {}

    /**
     * Only subclasses of SherlockDialogFragment match.
     */
    @ajcDeclareParents(isExtends = true, parentTypes = "com.meldelio.model.fragment.ESherlockDialogFragment", targetTypePattern = "(com.actionbarsherlock.app.SherlockDialogFragment+ && !com.actionbarsherlock.app.SherlockDialogFragment)")
    void ajc$declare_parents_19() {}

    /**
     * Only subclasses of SherlockFragment match.
     */
    @ajcDeclareParents(isExtends = true, parentTypes = "com.meldelio.model.fragment.ESherlockFragment", targetTypePattern = "(com.actionbarsherlock.app.SherlockFragment+ && !com.actionbarsherlock.app.SherlockFragment)")
    void ajc$declare_parents_18() {}

    /**
     * Only subclasses of SherlockListFragment match.
     */
    @ajcDeclareParents(isExtends = true, parentTypes = "com.meldelio.model.fragment.ESherlockListFragment", targetTypePattern = "(com.actionbarsherlock.app.SherlockListFragment+ && !com.actionbarsherlock.app.SherlockListFragment)")
    void ajc$declare_parents_17() {}

}
