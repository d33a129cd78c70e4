package com.valbevan.PostApocalypseBakery;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.stream.Stream;

/**
 * What a new process gives the app: Robolectric keeps one class loader for all tests, so the static
 * state of the app, its SDKs and their stand-ins outlives a test, and so do the threads the test
 * started. Before each test (and on {@link AppHost#reset()}) this lets the last test's app threads
 * finish their work, stops its pools and timers, and sets every static field of the built classes
 * back to the value that the class's own initializer gives it, run anew in a throwaway class loader.
 */
public final class FreshProcess implements TestEnvironmentLifecyclePlugin {
    /** How long the last test's app threads get to finish what they are doing. */
    private static final long SETTLE_MILLIS = 5000;

    private static final ClassLoader LOADER = FreshProcess.class.getClassLoader();
    private static Set<String> built;
    private static Object unsafe;
    private static java.lang.reflect.Method shouldBeInitialized;
    /** The loader of this restore's initial values. */
    private static ClassLoader throwaway;

    @Override
    public void onSetupApplicationState() {
        restore();
    }

    /** Lets the last test's work end, then gives every built class its initial static state. */
    public static synchronized void restore() {
        settleThreads();
        throwaway = new Throwaway();
        for (String name : builtClasses()) {
            Class<?> real = initialized(name);
            Class<?> fresh = real == null || real.isEnum() || real.isInterface() ? null : pristine(name);
            if (fresh != null) {
                restoreStatics(real, fresh);
            }
        }
        throwaway = null;
    }

    /** The classes of the app, its SDKs and stand-ins (target/classes), the stand-in server aside. */
    private static synchronized Set<String> builtClasses() {
        if (built == null) {
            built = new HashSet<>();
            try {
                Path root = new File(LOADER.getResource("com/valbevan/PostApocalypseBakery/GameMainActivity.class").toURI())
                        .toPath().getParent().getParent().getParent().getParent();
                try (Stream<Path> files = Files.walk(root)) {
                    files.map(p -> root.relativize(p).toString().replace(File.separatorChar, '/'))
                            .filter(p -> p.endsWith(".class") && !p.startsWith("standin/StandInServer"))
                            .forEach(p -> built.add(p.substring(0, p.length() - 6).replace('/', '.')));
                }
            } catch (IOException | URISyntaxException e) {
                throw new IllegalStateException(e);
            }
        }
        return built;
    }

    /** The class as the tests use it, if it was initialized; null if it still has its initial state. */
    private static Class<?> initialized(String name) {
        try {
            Class<?> cls = Class.forName(name, false, LOADER);
            if (unsafe == null) {
                Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
                f.setAccessible(true);
                unsafe = f.get(null);
                shouldBeInitialized = unsafe.getClass().getMethod("shouldBeInitialized", Class.class);
            }
            boolean pending = (Boolean) shouldBeInitialized.invoke(unsafe, cls);
            return pending ? null : cls;
        } catch (ReflectiveOperationException | LinkageError e) {
            return null;
        }
    }

    /** The class initialized anew in a throwaway loader that defines the built classes itself. */
    private static Class<?> pristine(String name) {
        try {
            return Class.forName(name, true, throwaway);
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            return null; // its initializer needs a running app: its state is left as it is
        }
    }

    private static final class Throwaway extends ClassLoader {
        Throwaway() {
            super(LOADER);
        }

        @Override
        protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            if (!builtClasses().contains(name)) {
                return super.loadClass(name, resolve);
            }
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                try (InputStream in = LOADER.getResourceAsStream(name.replace('.', '/') + ".class")) {
                    byte[] bytes = in.readAllBytes();
                    c = defineClass(name, bytes, 0, bytes.length);
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
            }
            return c;
        }
    }

    private static boolean isPristine(Object value) {
        return value != null && isPristineClass(value.getClass());
    }

    private static void restoreStatics(Class<?> real, Class<?> fresh) {
        for (Field f : real.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) {
                continue;
            }
            try {
                Field p = fresh.getDeclaredField(f.getName());
                f.setAccessible(true);
                p.setAccessible(true);
                restoreField(f, null, p.get(null), new IdentityHashMap<>());
            } catch (ReflectiveOperationException | RuntimeException e) {
                // a field the tests can't reach stays as it is
            }
        }
    }

    /** Gives field {@code f} of {@code owner} (null: static) the state of {@code initial}. */
    private static void restoreField(Field f, Object owner, Object initial, Map<Object, Object> seen) throws ReflectiveOperationException {
        boolean isFinal = Modifier.isFinal(f.getModifiers());
        if (f.getType().isPrimitive()) {
            if (!isFinal) {
                f.set(owner, initial);
            }
            return;
        }
        Object current = f.get(owner);
        if (current == initial) {
            return;
        }
        Object value = translate(initial, current, seen);
        if (value != current && !isFinal) {
            stop(current, seen);
            f.set(owner, value);
        }
    }

    /**
     * What the field should hold: the initial value itself where the throwaway loader made none of
     * it, else the current object with its own fields restored.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object translate(Object initial, Object current, Map<Object, Object> seen) throws ReflectiveOperationException {
        if (initial == null) {
            return null;
        }
        if (initial instanceof Enum && isPristine(initial)) {
            return Enum.valueOf((Class) Class.forName(((Enum<?>) initial).getDeclaringClass().getName(), false, LOADER), ((Enum<?>) initial).name());
        }
        if (isPristine(initial)) {
            if (current == null || !current.getClass().getName().equals(initial.getClass().getName()) || seen.put(current, current) != null) {
                return current;
            }
            for (Class<?> c = initial.getClass(), r = current.getClass(); isPristineClass(c); c = c.getSuperclass(), r = r.getSuperclass()) {
                for (Field p : c.getDeclaredFields()) {
                    if (Modifier.isStatic(p.getModifiers()) || p.isSynthetic()) {
                        continue;
                    }
                    Field f = r.getDeclaredField(p.getName());
                    f.setAccessible(true);
                    p.setAccessible(true);
                    restoreField(f, current, p.get(initial), seen);
                }
            }
            return current;
        }
        if (initial instanceof Collection || initial instanceof Map) {
            Collection<?> items = initial instanceof Map ? new ArrayList<Object>(((Map<?, ?>) initial).keySet()) : (Collection<?>) initial;
            if (initial instanceof Map) {
                ((Collection<Object>) items).addAll(((Map<?, ?>) initial).values());
            }
            for (Object item : items) {
                if (isPristine(item)) {
                    return current; // holds objects of the throwaway loader: left as it is
                }
            }
            if (current != null && current.getClass() == initial.getClass()) {
                if (current instanceof Map) {
                    ((Map) current).clear();
                    ((Map) current).putAll((Map) initial);
                } else {
                    ((Collection) current).clear();
                    ((Collection) current).addAll((Collection) initial);
                }
                return current;
            }
            return initial;
        }
        if (initial.getClass().isArray() && current != null && current.getClass() == initial.getClass()
                && Array.getLength(current) == Array.getLength(initial)) {
            for (int i = 0; i < Array.getLength(initial); i++) {
                if (isPristine(Array.get(initial, i))) {
                    return current;
                }
            }
            System.arraycopy(initial, 0, current, 0, Array.getLength(initial));
            return current;
        }
        return initial;
    }

    private static boolean isPristineClass(Class<?> c) {
        return c != null && c.getClassLoader() == throwaway;
    }

    /** Ends the work of what the last test's app leaves behind: its pools and timers. */
    private static void stop(Object dropped, Map<Object, Object> seen) throws ReflectiveOperationException {
        if (dropped instanceof ExecutorService) {
            ((ExecutorService) dropped).shutdownNow();
        } else if (dropped instanceof Timer) {
            ((Timer) dropped).cancel();
        } else if (dropped instanceof android.os.HandlerThread) {
            ((android.os.HandlerThread) dropped).quit();
        } else if (dropped != null && builtClasses().contains(dropped.getClass().getName()) && seen.put(dropped, dropped) == null) {
            for (Class<?> c = dropped.getClass(); c != null && builtClasses().contains(c.getName()); c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive()) {
                        try {
                            f.setAccessible(true);
                            stop(f.get(dropped), seen);
                        } catch (RuntimeException e) {
                            // not reachable
                        }
                    }
                }
            }
        }
    }

    /** Threads that run the app's code (a frame of a built class) and are not the caller's. */
    private static List<Thread> busyAppThreads() {
        List<Thread> busy = new ArrayList<>();
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (e.getKey() == Thread.currentThread() || e.getKey().getState() == Thread.State.WAITING) {
                continue;
            }
            for (StackTraceElement frame : e.getValue()) {
                if (builtClasses().contains(frame.getClassName().replaceAll("\\$\\$Lambda.*", ""))) {
                    busy.add(e.getKey());
                    break;
                }
            }
        }
        return busy;
    }

    /** Lets the app's threads finish their work; what still runs then is interrupted. */
    private static void settleThreads() {
        long end = System.currentTimeMillis() + SETTLE_MILLIS;
        List<Thread> busy = busyAppThreads();
        while (!busy.isEmpty() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            busy = busyAppThreads();
        }
        for (Thread t : busy) {
            t.interrupt();
        }
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().equals("java.util.TimerThread")) {
                cancelAppTimer(t);
            }
        }
    }

    /**
     * Cancels the timer that runs on {@code thread} if it holds a task of the app, as Timer.cancel
     * does (the timer itself is out of reach). Needs java.util opened to the tests (surefire's argLine).
     */
    private static void cancelAppTimer(Thread thread) {
        try {
            Field q = thread.getClass().getDeclaredField("queue");
            q.setAccessible(true);
            Object queue = q.get(thread);
            synchronized (queue) {
                Field tasks = queue.getClass().getDeclaredField("queue");
                Field size = queue.getClass().getDeclaredField("size");
                tasks.setAccessible(true);
                size.setAccessible(true);
                boolean app = false;
                for (int i = 1; i <= size.getInt(queue); i++) {
                    app |= builtClasses().contains(((Object[]) tasks.get(queue))[i].getClass().getName());
                }
                if (app) {
                    Field open = thread.getClass().getDeclaredField("newTasksMayBeScheduled");
                    open.setAccessible(true);
                    open.setBoolean(thread, false);
                    java.lang.reflect.Method clear = queue.getClass().getDeclaredMethod("clear");
                    clear.setAccessible(true);
                    clear.invoke(queue);
                    queue.notify();
                }
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new IllegalStateException("a timer of the last test can't be cancelled", e);
        }
    }
}
