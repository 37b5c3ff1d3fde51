/*
 * Thin wrappers over MIDP record stores: each call opens a store by name, does one operation and
 * closes it again. create must run before write, because write opens without creating and only
 * replaces records that already exist. In a fresh store, create's empty records get ids 1 to
 * records. Every failure is ignored.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Record store helper: one store a name, records by id; errors are swallowed and
 * a record that cannot be read reads as no bytes.
 */
public final class Storage {
    public static boolean exists(String name) {
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].equals(name)) {
                return true;
            }
        }
        return false;
    }

    public static void create(String name, int records) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            try {
                // Adds records only while fewer than records exist, so calling it again on a
                // filled store adds none, and a zero or negative count adds nothing.
                while (store.getNumRecords() < records) {
                    store.addRecord(null, 0, 0);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    public static void write(byte[] data, String name, int id) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            try {
                // Replaces the whole record; a missing store or id throws, and the write is lost
                // without notice.
                store.setRecord(id, data, 0, data.length);
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    public static byte[] read(String name, int id) {
        byte[] data = null;
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            try {
                data = store.getRecord(id);
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
        // getRecord also returns null for a record with no data, so an empty record and a failed
        // read both give a zero-length array.
        return data == null ? new byte[0] : data;
    }

    public static void delete(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
        }
    }

    /**
     * Same as delete.
     */
    public static void remove(String name) {
        delete(name);
    }
}
