import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the SMS billing client's settings: it decodes nothing, so the port and the command
 * stay null.
 */
public final class SmsConfig {
    public String smsDest = null;
    public String smsCode = null;

    public SmsConfig(MIDlet midlet) {
    }
}
