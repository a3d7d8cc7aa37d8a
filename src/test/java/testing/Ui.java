package testing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Finds and drives the program's real windows: walks the component trees, presses buttons and
 * reads the designer's fields by reflection.
 */
public final class Ui {

    private Ui() {
    }

    /** Waits up to 20 s for the condition, checked on the event thread. */
    public static void until(BooleanSupplier condition) {
        get(() -> condition.getAsBoolean() ? Boolean.TRUE : null);
    }

    /**
     * Waits up to 20 s for a value that is not null, computed on the event thread. A supplier that
     * throws is tried again: App builds its windows off the event thread, so their fields may show
     * up there a moment later.
     */
    public static <T> T get(Supplier<T> supplier) {
        long end = System.currentTimeMillis() + 20_000;
        Exception failure = null;
        while (true) {
            AtomicReference<T> ref = new AtomicReference<>();
            try {
                // invokeAndWait throws an Error on the event thread, so callers must be off it.
                SwingUtilities.invokeAndWait(() -> ref.set(supplier.get()));
            } catch (Exception e) {
                failure = e;
            }
            // Null means "not ready", so a supplier cannot return null as a real result.
            if (ref.get() != null) {
                return ref.get();
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting", failure);
            }
            sleep(100);
        }
    }

    /** A showing window of the type that passes the test. */
    public static <T extends Window> T window(Class<T> type, Predicate<T> test) {
        return get(() -> {
            for (Window w : Window.getWindows()) {
                // isShowing skips disposed windows, which getWindows still lists.
                if (w.isShowing() && type.isInstance(w) && test.test(type.cast(w))) {
                    return type.cast(w);
                }
            }
            return null;
        });
    }

    public static <T extends Window> T window(Class<T> type) {
        return window(type, w -> true);
    }

    /** The first component of the type under root that passes the test, or null. */
    public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && test.test(type.cast(c))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the button with this text under root, later on the event thread. */
    public static void click(Container root, String text) {
        AbstractButton b = get(() -> find(root, AbstractButton.class, x -> text.equals(x.getText())));
        // Later, not waited for, so a modal dialog opened by the click cannot block the test
        // thread; follow with until or window.
        SwingUtilities.invokeLater(b::doClick);
    }

    /** Sends a mouse press to the component, at the centre of the list row when row >= 0. */
    public static void press(Component c, int row) {
        SwingUtilities.invokeLater(() -> {
            Point p = new Point(c.getWidth() / 2, c.getHeight() / 2);
            if (row >= 0) {
                // A row of 0 or more needs a JList and an existing row.
                Rectangle r = ((JList<?>) c).getCellBounds(row, row);
                p = new Point(r.x + r.width / 2, r.y + r.height / 2);
            }
            // Only a press is sent, with no release or click, so only mousePressed listeners
            // react.
            MouseEvent e = new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK, p.x, p.y, 1, false, MouseEvent.BUTTON1);
            c.dispatchEvent(e);
        });
    }

    /** Waits for a message box whose text contains the words, closes it and returns its text. */
    public static String answer(String contains) {
        JDialog d = window(JDialog.class, w -> {
            JOptionPane p = find(w, JOptionPane.class, x -> true);
            return p != null && String.valueOf(p.getMessage()).contains(contains);
        });
        String message = String.valueOf(find(d, JOptionPane.class, x -> true).getMessage());
        // Clicks the box's first button.
        SwingUtilities.invokeLater(() -> find(d, AbstractButton.class, x -> true).doClick());
        return message;
    }

    /** Reads a field by reflection, from the class or its superclasses. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        // A Class owner reads a static field, with null as the instance. The nearest declaration
        // wins when a name is shadowed.
        for (Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(owner instanceof Class ? null : owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** Disposes every window, so the next test starts with none. */
    public static void closeAll() {
        try {
            // Disposes hidden windows too; Ui.window only finds showing ones.
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    w.dispose();
                }
            });
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag, which the catch clears.
            Thread.currentThread().interrupt();
        }
    }
}
