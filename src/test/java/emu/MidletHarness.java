package emu;

import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Starts the MIDlet inside MicroEmulator exactly like "java org.microemu.app.Headless CLASS"
 * (MIDletClassLoader + bytecode instrumentation, in-memory RMS, no X display) and drives it
 * through the MIDP API. The MIDlet's own classes are loaded by MicroEmulator's class loader, so
 * only javax.microedition.* types are used here.
 */
public final class MidletHarness {
    /**
     * Checked against the class of the MIDlet MicroEmulator reports after start.
     */
    public static final String MIDLET = "Navigation.NavigationMidlet";
    /** What a form shows when its input is empty or not a number. */
    public static final String ERR = "Ошибка! Проверьте исходные данные.";

    private final MIDlet m;

    private MidletHarness(MIDlet m) {
        this.m = m;
    }

    /** Starts the MIDlet and presses Начать on "О программе". */
    public static MidletHarness startAtMenu() throws Exception {
        MidletHarness h = start();
        h.fire("Начать");
        return h;
    }

    public static MidletHarness start() throws Exception {
        // Set before Headless.main so AWT initialises without a display.
        System.setProperty("java.awt.headless", "true");
        // Headless prepends "--rms memory"; "--logCallLocation false" drops the source-location lines
        Headless.main(new String[] { "--logCallLocation", "false", MIDLET });
        MIDlet m = MIDletBridge.getCurrentMIDlet();
        // Null or a different class means this MIDlet did not start.
        if (m == null || !m.getClass().getName().equals(MIDLET)) {
            throw new IllegalStateException("MIDlet " + MIDLET + " did not start, current=" + m);
        }
        MidletHarness h = new MidletHarness(m);
        // The first screen is set asynchronously, so wait for it before any command.
        h.waitForCurrent(5000);
        return h;
    }

    public MIDlet midlet() {
        return m;
    }

    private DisplayAccess displayAccess() {
        return MIDletBridge.getMIDletAccess(m).getDisplayAccess();
    }

    /** Display.setCurrent() is asynchronous in MicroEmulator (posted to its event thread). */
    private Displayable waitForCurrent(long timeoutMs) throws InterruptedException {
        // Polls every 20 ms until a Displayable is current or the time runs out.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            DisplayAccess da = displayAccess();
            if (da != null && da.getCurrent() != null) {
                return da.getCurrent();
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no current Displayable after " + timeoutMs + " ms");
    }

    public Displayable current() throws InterruptedException {
        // Sync first so a pending setCurrent has taken effect.
        sync();
        return Display.getDisplay(m).getCurrent();
    }

    /** Barrier: returns when everything queued on MicroEmulator's event thread so far has run. */
    public void sync() throws InterruptedException {
        // callSerially runs after all events already queued, so the latch opens once they have
        // run.
        final CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(m).callSerially(new Runnable() {
            public void run() { done.countDown(); }
        });
        if (!done.await(5, TimeUnit.SECONDS)) {
            throw new AssertionError("event thread did not drain");
        }
    }

    /** A command added to the current Displayable (MicroEmulator's UI peer lists them). */
    public Command command(String label) throws InterruptedException {
        sync();
        // MIDP has no getter for a Displayable's commands, so they are read from MicroEmulator's
        // UI peer.
        Vector cmds = displayAccess().getCurrentUI().getCommandsUI();
        for (int i = 0; i < cmds.size(); i++) {
            Command c = ((CommandUI) cmds.elementAt(i)).getCommand();
            // Exact label match; the first command with that label wins.
            if (c.getLabel().equals(label)) {
                return c;
            }
        }
        throw new AssertionError("no command '" + label + "' on " + displayAccess().getCurrent());
    }

    public boolean hasCommand(String label) throws InterruptedException {
        sync();
        Vector cmds = displayAccess().getCurrentUI().getCommandsUI();
        for (int i = 0; i < cmds.size(); i++) {
            if (((CommandUI) cmds.elementAt(i)).getCommand().getLabel().equals(label)) {
                return true;
            }
        }
        return false;
    }

    /** Fires the command labelled so on the current Displayable, as a key press would, and waits. */
    public void fire(String label) throws InterruptedException {
        fire(command(label));
    }

    public void fire(Command c) throws InterruptedException {
        DisplayAccess da = displayAccess();
        // Calls the listener directly with the current Displayable, then waits for any screen
        // change it queues.
        da.commandAction(c, da.getCurrent());
        sync();
    }

    /** Chooses the item with this text in the current List (the menu) and fires SELECT. */
    public void select(String item) throws InterruptedException {
        // Fails with a ClassCastException unless the current screen is a List.
        List list = (List) current();
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(item)) {
                list.setSelectedIndex(i, true);
                fire(List.SELECT_COMMAND);
                return;
            }
        }
        throw new AssertionError("no item '" + item + "' in " + list.getTitle());
    }

    /** Main menu → submenu → form. */
    public void open(String submenu, String item) throws InterruptedException {
        select(submenu);
        select(item);
    }

    public Form form() throws InterruptedException {
        return (Form) current();
    }

    /** The n-th item of the current form whose label is this one (n from 0). */
    public Item item(String label, int n) throws InterruptedException {
        Form f = form();
        for (int i = 0; i < f.size(); i++) {
            // n is counted down only on label matches; an item with no label never matches, so
            // choose("", 1) needs a group labelled "".
            if (label.equals(f.get(i).getLabel()) && n-- == 0) {
                return f.get(i);
            }
        }
        throw new AssertionError("no item '" + label + "' on " + f.getTitle());
    }

    /** Types the values into the form's text fields, label after value: "V", "400", "H", "5000". */
    public void type(String... labelsAndValues) throws InterruptedException {
        // Arguments come in label/value pairs; an odd count throws on the last label.
        for (int i = 0; i < labelsAndValues.length; i += 2) {
            ((TextField) item(labelsAndValues[i], 0)).setString(labelsAndValues[i + 1]);
        }
    }

    public void choose(String label, int index) throws InterruptedException {
        ((ChoiceGroup) item(label, 0)).setSelectedIndex(index, true);
    }

    /** All text the current form shows: labels and texts of its string items, values of its fields. */
    public String text() throws InterruptedException {
        Form f = form();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < f.size(); i++) {
            Item it = f.get(i);
            if (it instanceof StringItem) {
                StringItem s = (StringItem) it;
                // A null label adds nothing, and label and text are joined without a separator,
                // unlike text fields; other item types are left out of the text.
                sb.append(s.getLabel() == null ? "" : s.getLabel()).append(s.getText()).append('\n');
            } else if (it instanceof TextField) {
                sb.append(it.getLabel()).append('=').append(((TextField) it).getString()).append('\n');
            }
        }
        return sb.toString();
    }

    /** Fails unless the text holds every part. */
    public static void has(String text, String... parts) {
        for (String p : parts) {
            if (!text.contains(p)) {
                throw new AssertionError("'" + p + "' not in: " + text);
            }
        }
    }

    public void destroy() throws Exception {
        // destroyApp(true) ends the MIDlet unconditionally.
        MIDletBridge.getMIDletAccess(m).destroyApp(true);
    }
}
