package game;

import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Test helper: starts MIDlets in MicroEmulator's headless host, reads what they show, drives keys. */
class Phone {

    /** Starts a MIDlet as the phone does; extra emulator options may come before the class name. */
    static MIDlet start(String... args) throws Exception {
        final MIDlet before = MIDletBridge.getCurrentMIDlet();
        List<String> all = new ArrayList<String>(Arrays.asList("--appclassloader", "system"));
        all.addAll(Arrays.asList(args));
        Headless.main(all.toArray(new String[0]));
        await(() -> {
            MIDlet m = MIDletBridge.getCurrentMIDlet();
            return m != null && m != before && Display.getDisplay(m).getCurrent() != null;
        });
        return MIDletBridge.getCurrentMIDlet();
    }

    static Displayable shown(MIDlet m) {
        return Display.getDisplay(m).getCurrent();
    }

    /** The text of the form on the screen: its string items and field labels. */
    static String text(MIDlet m) {
        StringBuilder sb = new StringBuilder();
        Form f = (Form) shown(m);
        for (int i = 0; i < f.size(); i++) {
            Item item = f.get(i);
            sb.append(item instanceof StringItem ? ((StringItem) item).getText() : item.getLabel()).append('\n');
        }
        return sb.toString();
    }

    /** The labels of the commands the screen offers. */
    static List<String> labels(MIDlet m) throws Exception {
        List<String> out = new ArrayList<String>();
        for (Object c : commands(shown(m))) {
            out.add(((Command) c).getLabel());
        }
        return out;
    }

    static Command command(MIDlet m, String label) throws Exception {
        for (Object c : commands(shown(m))) {
            if (((Command) c).getLabel().equals(label)) {
                return (Command) c;
            }
        }
        throw new AssertionError("no command " + label + " in " + labels(m));
    }

    private static Vector<?> commands(Displayable d) throws Exception {
        Method get = Displayable.class.getDeclaredMethod("getCommands");
        get.setAccessible(true);
        return (Vector<?>) get.invoke(d);
    }

    static String record(String store) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, false);
        try {
            return new String(rs.getRecord(1));
        } finally {
            rs.closeRecordStore();
        }
    }

    /** Holds a key down for a few frames of the game loop, then lets it go. */
    static void press(GameCanvas canvas, int keyCode) throws Exception {
        canvas.keyPressed(keyCode);
        Thread.sleep(3 * GameScreen.frameTimeMs);
        canvas.keyReleased(keyCode);
    }

    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }
}
