import javax.microedition.rms.RecordStore;

/**
 * Stand-in for the SMS billing client. It sends nothing and answers unpaid (1, failed) unless a
 * test sets answer (0 sent, 1 failed, 2 cancelled). The count of sent messages is kept in the
 * record store under the name given.
 */
public final class SmsHelper {
    public static byte answer = 1;
    private static String port;
    private static String command;

    public static final void setConfig(String dest, String code) {
        port = dest;
        command = code;
    }

    public static final boolean isPort(String s) {
        return port != null && port.equals(s);
    }

    public static final boolean isCommand(String s) {
        return command != null && command.equals(s);
    }

    public static final byte sendMessage() {
        return answer;
    }

    public static final byte readByte(String name) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            byte value = store.getNumRecords() == 0 ? 0 : store.getRecord(1)[0];
            store.closeRecordStore();
            return value;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static final void saveByte(String name, byte b) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            byte[] data = { b };
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, 1);
            } else {
                store.setRecord(1, data, 0, 1);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final void deleteData(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
            // No store yet: nothing to delete.
        }
    }
}
