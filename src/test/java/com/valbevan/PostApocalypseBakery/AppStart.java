package com.valbevan.PostApocalypseBakery;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;

import standin.StandInServer;

/**
 * The app's start (see README): launches the launcher activity under Robolectric with the stand-in
 * server running, grants the permissions, reaches GameMainActivity and prints the app's log. With
 * -Dunity="pkg.Class.method[:arg|arg];..." it then makes the bridge calls the game's scripts make.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceMedia.Video.class, DeviceMedia.Retriever.class, AppHost.DownloadRequest.class})
public class AppStart {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Activity main = AppHost.launch();
        // The ad box's reward, as a game that listens for it would hear it.
        com.brineria.gameworks_adsdk.gwadsdkcore.GWADBox.setRewardListener(new com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADRewardListener() {
            public void onADRewardSuccess(String s) { System.out.println(">>> the ad box rewards: " + s); }
            public void onADRewardFailed(String s, String m) { System.out.println(">>> the ad box rewards nothing: " + s + " " + m); }
        });
        String calls = System.getProperty("unity", "");
        for (String call : calls.split(";")) {
            if (!call.trim().isEmpty()) {
                System.out.println(">>> Unity calls " + call.trim());
                Object result = callBridge(call.trim());
                if (result != null) {
                    System.out.println(">>> returned " + result);
                }
                AppHost.idle(Long.getLong("unity.wait", 3000));
                Thread.sleep(Long.getLong("unity.pause", 500)); // work on other threads (downloads, posts) runs in real time
                AppHost.idle(0);
                android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing() && dialog != shownDialog) {
                    shownDialog = dialog;
                    System.out.println(">>> dialog shown: " + texts(dialog.getWindow().getDecorView()).replace('\n', ' '));
                    Thread.sleep(Long.getLong("unity.pause", 500)); // the user reads it; other threads go on
                    AppHost.idle(0);
                    if (tap(dialog.getWindow().getDecorView())) {
                        AppHost.idle(Long.getLong("unity.wait", 3000));
                    }
                }
                android.content.Intent started = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
                if (started != null) {
                    System.out.println(">>> activity started: " + started + " " + started.getExtras());
                    if (started.getComponent() != null) {
                        // Android would bring it up: the host builds it and lets it run (its video plays in real time).
                        Activity shown = AppHost.start(started).get();
                        DeviceMedia.play(Long.getLong("unity.wait", 3000));
                        System.out.println(">>> " + shown.getClass().getSimpleName() + " shown: "
                                + texts(shown.getWindow().getDecorView()).replace('\n', ' '));
                        if (tap(shown.getWindow().getDecorView())) {
                            AppHost.idle(Long.getLong("unity.wait", 3000));
                            Thread.sleep(Long.getLong("unity.pause", 500));
                            AppHost.idle(0);
                            System.out.println(">>> " + shown.getClass().getSimpleName() + " finishing: " + shown.isFinishing());
                        }
                    }
                }
            }
        }
        Thread.sleep(Long.getLong("unity.sleep", 1000));
        AppHost.idle(6000);
        System.out.println(">>> signature check (Elysium.FastSafeCheck) killed the process: "
                + org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid()));
        System.out.println(">>> " + main.getClass().getSimpleName() + " is running; the stand-in server received:");
        for (StandInServer.Hit hit : StandInServer.hits()) {
            System.out.println("    " + hit);
        }
    }

    private android.app.Dialog shownDialog;

    private static String texts(android.view.View view) {
        if (view instanceof android.webkit.WebView) {
            String url = org.robolectric.Shadows.shadowOf((android.webkit.WebView) view).getLastLoadedUrl();
            return url == null || !view.isShown() ? "" : "[page " + url + "] ";
        }
        if (view instanceof android.widget.TextView) {
            CharSequence text = ((android.widget.TextView) view).getText();
            return text.length() == 0 || view.getVisibility() != android.view.View.VISIBLE ? "" : "[" + text + "] ";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                sb.append(texts(group.getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /**
     * Taps the first control named by -Dunity.tap (names separated by |) that the window shows: a view
     * by its text or its id's name (e.g. closeButton), or a button of a page that a WebView shows.
     */
    private static boolean tap(android.view.View root) throws Exception {
        for (String name : System.getProperty("unity.tap", "").split("\\|")) {
            android.view.View view = name.isEmpty() ? null : find(root, name);
            if (view != null) {
                System.out.println(">>> the user taps [" + name + "]");
                view.performClick();
                return true;
            }
            for (android.webkit.WebView page : name.isEmpty() ? java.util.List.<android.webkit.WebView>of() : pages(root)) {
                if (tapPage(page, name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Taps the button {@code name} of the page a WebView loaded from a file, whose onclick calls a
     * method of an object the app gave the page; the WebView runs it on its bridge thread.
     */
    private static boolean tapPage(android.webkit.WebView page, String name) throws Exception {
        String url = org.robolectric.Shadows.shadowOf(page).getLastLoadedUrl();
        if (url == null || !url.startsWith("file://")) {
            return false;
        }
        String html = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(url.substring(7))), "UTF-8");
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("onclick=\"(\\w+)\\.(\\w+)\\(\\)\"[^>]*>\\s*"
                + java.util.regex.Pattern.quote(name) + "\\s*<").matcher(html);
        Object target = m.find() ? org.robolectric.Shadows.shadowOf(page).getJavascriptInterface(m.group(1)) : null;
        Method method = target == null ? null : target.getClass().getMethod(m.group(2));
        if (method == null || !method.isAnnotationPresent(android.webkit.JavascriptInterface.class)) {
            return false;
        }
        System.out.println(">>> the user taps [" + name + "] on the page " + url);
        Thread bridge = new Thread(() -> {
            try {
                method.invoke(target);
            } catch (ReflectiveOperationException e) {
                e.printStackTrace(System.out);
            }
        }, "JavaBridge");
        bridge.start();
        bridge.join();
        return true;
    }

    /** The shown view whose text or id name is {@code name}, if any. */
    private static android.view.View find(android.view.View view, String name) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().equals(name)
                || name.equals(idName(view))) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = find(group.getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The name of the view's id when it is a resource id (one with a package, as android.R.id.*, R.id.*). */
    private static String idName(android.view.View view) {
        try {
            return view.getId() >>> 24 == 0 ? null : view.getResources().getResourceEntryName(view.getId());
        } catch (android.content.res.Resources.NotFoundException e) {
            return null;
        }
    }

    /** The shown WebViews under {@code view}. */
    private static java.util.List<android.webkit.WebView> pages(android.view.View view) {
        java.util.List<android.webkit.WebView> pages = new java.util.ArrayList<>();
        if (view instanceof android.webkit.WebView && view.isShown()) {
            pages.add((android.webkit.WebView) view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                pages.addAll(pages(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return pages;
    }

    /** Calls a static bridge method, or an instance method on the bridge's GetInstance()/getInstance(). */
    static Object callBridge(String call) throws Exception {
        String[] nameArgs = call.split(":", 2);
        String[] args = nameArgs.length > 1 ? nameArgs[1].split("\\|", -1) : new String[0];
        int dot = nameArgs[0].lastIndexOf('.');
        Class<?> cls = Class.forName(nameArgs[0].substring(0, dot));
        String name = nameArgs[0].substring(dot + 1);
        for (Method m : cls.getMethods()) {
            if (!m.getName().equals(name)) {
                continue;
            }
            Class<?>[] types = m.getParameterTypes();
            boolean withActivity = types.length > 0 && types[0].isAssignableFrom(Activity.class);
            if (types.length != args.length + (withActivity ? 1 : 0)) {
                continue;
            }
            Object[] values = new Object[types.length];
            int a = 0;
            for (int i = 0; i < types.length; i++) {
                if (i == 0 && withActivity) {
                    values[i] = com.unity3d.player.UnityPlayer.currentActivity;
                } else {
                    values[i] = convert(types[i], args[a++]);
                }
            }
            Object target = java.lang.reflect.Modifier.isStatic(m.getModifiers()) ? null : instance(cls);
            return m.invoke(target, values);
        }
        throw new NoSuchMethodException(call);
    }

    private static Object instance(Class<?> cls) throws Exception {
        for (String getter : new String[]{"GetInstance", "getInstance"}) {
            try {
                return cls.getMethod(getter).invoke(null);
            } catch (NoSuchMethodException ignored) {
            }
        }
        return cls.getDeclaredConstructor().newInstance();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(Class<?> type, String value) throws Exception {
        if (type == int.class || type == Integer.class) return Integer.parseInt(value);
        if (type == long.class || type == Long.class) return Long.parseLong(value);
        if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(value);
        if (type == float.class || type == Float.class) return Float.parseFloat(value);
        if (type == double.class || type == Double.class) return Double.parseDouble(value);
        if (type.isEnum()) return Enum.valueOf((Class) type, value);
        if (type == org.json.JSONObject.class) return new org.json.JSONObject(value);
        return value;
    }
}
