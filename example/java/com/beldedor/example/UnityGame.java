/*
 * Runs an interactive ad session inside Robolectric, driven by commands on standard input. main
 * starts a local AnalyticsServer unless the beldedor.analytics.server property already gives an
 * address, runs the play test through JUnitCore, stops the server and exits with 1 when the test
 * fails. play prepares billing, the clock and the game activity, calls PolyProxy.iniSDK, then
 * hands each input line to run. run handles the built-in actions itself and passes anything else
 * to invoke, which calls a BRIDGES method by reflection. After every command, pump lets time pass
 * and keeps the screens stack in step with the activities that were started or finished.
 */
package com.beldedor.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.vending.billing.StubBilling;
import com.beldedor.ads.unity.PolyProxy;
import com.beldedor.backend.AnalyticsServer;
import com.beldedor.stubs.StubControl;
import com.unity3d.ads.UnityAds;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The start: a stand-in Unity game hosted by Robolectric. It holds a UnityPlayer, calls
 * PolyProxy.iniSDK, then runs one command a line from standard input: a PolyProxy or com.tj.sdk
 * entry point with its arguments, or a user action on the stand-ins. Every message Unity receives
 * is printed by the UnityPlayer stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGame {

    /**
     * invoke searches these in this order, and the first method with a matching name and argument
     * count wins, so an unqualified name found in two classes resolves to the earlier one;
     * "TJHolaAnalysis.Log" searches only entries ending in ".TJHolaAnalysis".
     */
    private static final String[] BRIDGES = {"com.beldedor.ads.unity.PolyProxy", "com.tj.sdk.TJGooglePurchase",
            "com.tj.sdk.TJHolaAnalysis", "com.tj.sdk.TJShareSDK", "cn.sharesdk.onekeyshare.OnekeyShare"};
    private static final String HELP = "commands: <PolyProxy or TJ method> [args...] (e.g. showTopBanner main,"
            + " setInterstitialCallbackAt main, TJHolaAnalysis.Log level),\n"
            + "  click | close (the ad on screen), fail | fill <network> (its loads fail or fill again), back (back key),\n"
            + "  tap <view id name or text>, screen, wait <seconds>, help, quit";

    /** The game's activity, as Unity's own holds its player. */
    public static class GameActivity extends Activity {
        UnityPlayer mUnityPlayer;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mUnityPlayer = new UnityPlayer(this);
            setContentView(mUnityPlayer);
            // Kept in UnityPlayer's static currentActivity field, as Unity's own activity does, so
            // code that reads that field reaches this activity.
            UnityPlayer.currentActivity = this;
        }
    }

    /**
     * A stack of open activities: peek is the top one the user sees, and peekLast is the game
     * activity pushed first, which closeFinishedScreens never pops.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /**
     * One object per bridge class name, created on first use by instance() and reused, so instance
     * methods keep their state from one command to the next.
     */
    private final Map<String, Object> instances = new HashMap<>();
    /**
     * Requests that have already received a result; getLastIntentSenderRequest keeps returning the
     * same request, so without this set a later closed screen would deliver a second result for
     * it.
     */
    private final Set<Object> answered = new HashSet<>();

    public static void main(String[] args) throws Exception {
        AnalyticsServer server = null;
        // An address given with -Dbeldedor.analytics.server is used as it is; otherwise a local
        // server is started with the files and keys under stubs/backend, and its address goes into
        // the same property before the test runs.
        if (System.getProperty("beldedor.analytics.server") == null) {
            server = AnalyticsServer.start(8900);
            server.setFilesDir(new File("stubs/backend/files"));
            server.setKeyConfig(new String(java.nio.file.Files.readAllBytes(new File("stubs/backend/keys.json").toPath()), "UTF-8"));
            System.setProperty("beldedor.analytics.server", "http://127.0.0.1:" + server.getPort());
        }
        int failures = JUnitCore.runClasses(UnityGame.class).getFailureCount();
        if (server != null) {
            server.stop();
        }
        // The server is stopped first because System.exit ends the JVM; the exit code is 0 only
        // when no failure was counted.
        System.exit(failures == 0 ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        // Registered before the game activity and iniSDK exist, so any bind to the billing service
        // from then on resolves.
        bindPlayStore();
        // The device's clock shows the real date (the framework's starts in 1970).
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // The game's Unity Ads dashboard lists the placements that the shipped ad_config.json names.
        UnityAds.addPlacement("video");
        UnityAds.addPlacement("rewardedVideo");
        // setup() takes the activity through create, start and resume; it becomes the bottom of
        // the stack.
        screens.push(Robolectric.buildActivity(GameActivity.class).setup());
        System.out.println(PolyProxy.iniSDK("GameManager", "OnSdkMessage"));
        System.out.println(HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        // The loop ends at end of input or at "quit"; blank lines and lines starting with "#" are
        // skipped, so a script piped in can carry notes.
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.equals("quit")) {
                break;
            }
            // A failing command is only printed, e.g. "tap" with no argument throws
            // ArrayIndexOutOfBoundsException, so one bad line does not end the session; a bridge
            // method's own exception arrives wrapped in InvocationTargetException.
            try {
                run(line.split("\\s+"));
            } catch (Throwable t) {
                System.out.println("error: " + t);
            }
            // pump(300) steps t = 0, 50, ..., 300, which is seven 50 ms steps, so 350 ms pass
            // after every command.
            pump(300);
        }
    }

    private void run(String[] cmd) throws Exception {
        switch (cmd[0]) {
            case "help":
                System.out.println(HELP);
                return;
            case "click":
                System.out.println(StubControl.click() ? "clicked the ad" : "no ad on screen");
                return;
            case "close":
                System.out.println(StubControl.close() ? "closed the ad" : "no ad on screen");
                return;
            case "fail":
            case "fill":
                // Both commands share one branch, and the flag is true only for "fail": "fail
                // admob" makes admob's loads fail, and "fill admob" lets them fill again.
                StubControl.setFailing(cmd[1], cmd[0].equals("fail"));
                System.out.println(cmd[1] + (cmd[0].equals("fail") ? " loads fail" : " loads fill"));
                return;
            case "back":
                // When another screen is above the game, the key goes to that activity, which may
                // finish it so that the next pump closes it; on the game itself it goes to the
                // SDK.
                if (screens.size() > 1) {
                    screens.peek().get().onBackPressed();
                } else {
                    PolyProxy.onBackPressed();
                }
                return;
            case "tap":
                // the top screen's views, then the windows the SDK added (such as a banner's panel)
                List<View> roots = windows();
                roots.add(0, screens.peek().get().getWindow().getDecorView());
                View view = null;
                // The first root holding a match ends the search, so the top screen wins over SDK
                // windows.
                for (int i = 0; view == null && i < roots.size(); i++) {
                    view = find(roots.get(i), cmd[1]);
                }
                // performClick returns false when the view has no click listener, so a view that
                // is found but not clickable also prints "no view".
                System.out.println(view != null && view.performClick() ? "tapped " + cmd[1] : "no view " + cmd[1]);
                return;
            case "screen":
                describe(screens.peek().get());
                for (View window : windows()) {
                    StringBuilder sb = new StringBuilder("[window]");
                    describe(window, sb);
                    System.out.println(sb);
                }
                return;
            case "wait":
                // Seconds may be fractional: "wait 1.5" pumps 1500 ms.
                pump((long) (Double.parseDouble(cmd[1]) * 1000));
                return;
            default:
                invoke(cmd);
        }
    }

    /** Calls the entry point named by cmd[0] ("method" or "Class.method") with cmd[1..] as its arguments. */
    private void invoke(String[] cmd) throws Exception {
        // Splits at the last dot, so "TJHolaAnalysis.Log" gives class "TJHolaAnalysis" and method
        // "Log"; a name without a dot is searched in every bridge.
        String name = cmd[0];
        String cls = null;
        if (name.contains(".")) {
            cls = name.substring(0, name.lastIndexOf('.'));
            name = name.substring(name.lastIndexOf('.') + 1);
        }
        for (String bridge : BRIDGES) {
            if (cls != null && !bridge.endsWith("." + cls)) {
                continue;
            }
            // Class.forName throws when a bridge class is not on the classpath, and the exception
            // ends the command.
            Class<?> c = Class.forName(bridge);
            // Methods are matched by name and argument count only, not by type, and getMethods
            // returns them in no fixed order, so for overloads with the same count any one of them
            // may be picked.
            for (Method m : c.getMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == cmd.length - 1) {
                    Object[] args = new Object[cmd.length - 1];
                    Class<?>[] types = m.getParameterTypes();
                    for (int i = 0; i < args.length; i++) {
                        args[i] = convert(types[i], cmd[i + 1]);
                    }
                    // Static methods need no target; instance methods run on the shared per-class
                    // object.
                    Object target = Modifier.isStatic(m.getModifiers()) ? null : instance(c);
                    Object result = m.invoke(target, args);
                    // A void method prints nothing; any other result prints as "name -> result",
                    // with a null result shown as "null".
                    if (m.getReturnType() != void.class) {
                        System.out.println(name + " -> " + result);
                    }
                    return;
                }
            }
        }
        // Reached when no searched bridge has a method of that name and argument count, for
        // example when an argument is missing.
        System.out.println("unknown command: " + String.join(" ", cmd) + " (help lists them)");
    }

    private Object instance(Class<?> c) throws Exception {
        Object o = instances.get(c.getName());
        if (o == null) {
            // The bridge class needs a public no-argument constructor; otherwise getConstructor
            // throws NoSuchMethodException.
            o = c.getConstructor().newInstance();
            instances.put(c.getName(), o);
        }
        return o;
    }

    /**
     * Turns one text argument into the parameter's type: "3" to an int, "true" (in any case) to
     * true and any other text to false, "a,b" to {"a","b"}, text to an Exception with that
     * message, and the literal "null" to null.
     */
    private static Object convert(Class<?> type, String arg) {
        if (type == int.class) {
            return Integer.parseInt(arg);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(arg);
        } else if (type == String[].class) {
            return arg.split(",");
        } else if (type == Throwable.class) {
            return new Exception(arg);
        }
        return arg.equals("null") ? null : arg;
    }

    /** Lets time pass, in 50 ms steps of both the main looper and the real clock. */
    private void pump(long millis) throws InterruptedException {
        // Each step sleeps 50 ms of real time and moves the main looper on by 50 ms, so both
        // delayed tasks and wall-clock code see time pass; because t = millis is included, pump(0)
        // still runs one step.
        for (long t = 0; t <= millis; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Opens new screens before closing finished ones, so a screen started and finished by
            // a task in the same step is still opened first.
            openStartedScreens();
            closeFinishedScreens();
        }
    }

    /** Opens the activities the SDK started, as Android would. */
    private void openStartedScreens() {
        // getNextStartedActivity takes one intent per call, so at most one screen opens per step;
        // an intent with no component, such as one that views a URL, is only reported with its
        // data.
        Intent intent = shadowOf(screens.peek().get()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            if (intent != null) {
                System.out.println("[system] would open " + intent.getDataString());
            }
            return;
        }
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // The intent is passed in so that the new activity's getIntent returns it.
            screens.push(Robolectric.buildActivity(cls, intent).setup());
            System.out.println("[screen] opened " + cls.getSimpleName());
            describe(screens.peek().get());
        } catch (ClassNotFoundException e) {
            System.out.println("[system] would open " + intent);
        }
    }

    /** Closes the finished screens as Android would: paused, the result handed back, then stopped and destroyed. */
    private void closeFinishedScreens() {
        // Pops while the top screen is finishing; size > 1 keeps the game activity on the stack.
        while (screens.size() > 1 && screens.peek().get().isFinishing()) {
            ActivityController<? extends Activity> closed = screens.pop();
            // Paused before the result is handed back, and stopped and destroyed only after, which
            // is the order Android uses.
            Activity a = closed.pause().get();
            System.out.println("[screen] closed " + a.getClass().getSimpleName());
            ShadowActivity parent = shadowOf(screens.peek().get());
            ShadowActivity.IntentSenderRequest sender = parent.getLastIntentSenderRequest();
            // Only a request started through an IntentSender gets a result, and answered.add is
            // false for one already answered, so each request is answered once, with the code and
            // intent the closed activity set.
            if (sender != null && answered.add(sender)) {
                parent.callOnActivityResult(sender.requestCode, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
            }
            closed.stop().destroy();
        }
    }

    /** The windows the SDK added on the game's display; the screens' own windows are left out. */
    private List<View> windows() {
        List<View> windows = new ArrayList<>();
        // Reads the window manager of the game activity at the bottom of the stack; views of type
        // TYPE_BASE_APPLICATION are activity windows and are left out, while anything else added
        // there, such as a banner panel, is kept.
        for (View v : ((ShadowWindowManagerImpl) shadowOf(screens.peekLast().get().getWindowManager())).getViews()) {
            if (((WindowManager.LayoutParams) v.getLayoutParams()).type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
                windows.add(v);
            }
        }
        return windows;
    }

    /** The shown view with this id name or this text, or null. */
    private static View find(View v, String name) {
        // An INVISIBLE or GONE view hides its whole subtree, and a view is checked before its
        // children, so a parent whose text matches is returned before any of its descendants.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (name.equals(idName(v)) || v instanceof TextView && ((TextView) v).getText().toString().equals(name)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The name of the view's own id (the SDK's resources), or null. */
    private static String idName(View v) {
        // Only ids in the app's resource range (package id 0x7f) are named, so framework ids and
        // ids from View.generateViewId give null instead of a failed lookup.
        return v.getId() != View.NO_ID && v.getId() > 0x7f000000 ? v.getResources().getResourceEntryName(v.getId()) : null;
    }

    /** Prints the texts and the view ids of a screen, so that a person can tap them. */
    private static void describe(Activity a) {
        StringBuilder sb = new StringBuilder("[screen] " + a.getClass().getSimpleName() + ":");
        describe(a.getWindow().getDecorView(), sb);
        System.out.println(sb);
    }

    /**
     * Walks the tree in the same depth-first order as find and skips the same hidden views, so
     * each id in brackets and each quoted text it prints can be given to "tap".
     */
    private static void describe(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (idName(v) != null) {
            sb.append(" [").append(idName(v)).append("]");
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(" \"").append(((TextView) v).getText()).append("\"");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                describe(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** The Play Store's billing service resolves to the billing stand-in, which answers unpaid. */
    private static void bindPlayStore() {
        // Two registrations are needed: the package manager must resolve the bind intent to a
        // service, and bindService must deliver the StubBilling object for that same intent and
        // component.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo ri = new ResolveInfo();
        ri.serviceInfo = new ServiceInfo();
        ri.serviceInfo.packageName = "com.android.vending";
        ri.serviceInfo.name = "StubBilling";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(bind, ri);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "StubBilling"), new StubBilling(RuntimeEnvironment.getApplication()));
    }
}
