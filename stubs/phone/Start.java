// The start command's main class, not a stand-in: MicroEmulator with the suite opened in its launcher.
package phone;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.microemu.app.Common;
import org.microemu.app.Main;

/**
 * Arguments: MicroEmulator's options, then the suite jar. MicroEmulator 2.0.4 keeps the jar it
 * opened and opens it again whenever a MIDlet is chosen in its launcher, which resets the choice
 * to the first MIDlet of the suite. Here the jar is opened once and then forgotten, so that the
 * launcher starts the MIDlet chosen in it.
 */
public class Start {
    public static void main(String[] args) throws Exception {
        Main.main(Arrays.copyOf(args, args.length - 1));
        Common.openMIDletUrlSafe(new File(args[args.length - 1]).toURI().toString());
        Field instance = Common.class.getDeclaredField("instance");
        Field opened = Common.class.getDeclaredField("midletClassOrUrl");
        instance.setAccessible(true);
        opened.setAccessible(true);
        opened.set(instance.get(null), null);
    }
}
