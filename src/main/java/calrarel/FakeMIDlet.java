package calrarel;

import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the program's own MIDlets extend, so the phone starts them directly.
 */
public abstract class FakeMIDlet extends MIDlet {
}
