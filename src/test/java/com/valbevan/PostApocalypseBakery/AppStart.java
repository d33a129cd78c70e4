package com.valbevan.PostApocalypseBakery;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;

import standin.StandInServer;

/**
 * The app's start (see README): launches the launcher activity under Robolectric with the stand-in
 * server running, grants the permissions, reaches GameMainActivity and prints the app's log. With
 * -Dunity="pkg.Class.method[:arg|arg];..." it then makes the bridge calls the game's scripts make.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Activity main = AppHost.launch();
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
                    String tap = System.getProperty("unity.tap");
                    android.view.View button = tap == null ? null : find(dialog.getWindow().getDecorView(), tap);
                    if (button != null) {
                        System.out.println(">>> the user taps [" + tap + "]");
                        button.performClick();
                        AppHost.idle(Long.getLong("unity.wait", 3000));
                    }
                }
                android.content.Intent started = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
                if (started != null) {
                    System.out.println(">>> activity started: " + started + " " + started.getExtras());
                    if (started.getComponent() != null) {
                        // Android would bring it up: the host builds it and lets it run.
                        Activity shown = AppHost.start(started).get();
                        AppHost.idle(Long.getLong("unity.wait", 3000));
                        System.out.println(">>> " + shown.getClass().getSimpleName() + " shown: "
                                + texts(shown.getWindow().getDecorView()).replace('\n', ' '));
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

    /** The shown view whose text is {@code text}, if any. */
    private static android.view.View find(android.view.View view, String text) {
        if (view instanceof android.widget.TextView) {
            return view.isShown() && ((android.widget.TextView) view).getText().toString().equals(text) ? view : null;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
