/*
 * Builds, once in the static initializer, a table from file extension to the MIME type that the
 * device's media Manager reports, and extracts lowercase extensions from URLs or paths. Each
 * extension starts with an array of candidate types. filterSupportedTypes replaces each array with
 * the first candidate the device lists, compared without case, and tries alternate names when a
 * candidate is missing. Extensions left without a match are then removed.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.media.Manager;

public final class MimeTypes {
    private static final Hashtable supportedTypes;
    /**
     * Alternate MIME names, tried only when the primary candidate is absent from the device list.
     */
    private static final Hashtable typeAliases;
    private static final Hashtable extensionToMime;

    static {
        supportedTypes = new Hashtable();
        typeAliases = new Hashtable();
        extensionToMime = new Hashtable();
        supportedTypes.put("3gp", new String[] { "video/3gpp" });
        supportedTypes.put("gif", new String[] { "image/gif" });
        supportedTypes.put("wav", new String[] { "audio/wav" });
        supportedTypes.put("mp4", new String[] { "video/mp4" });
        supportedTypes.put("mp3", new String[] { "audio/mpeg" });
        extensionToMime.put("jpg", "image/jpeg");
        extensionToMime.put("jpeg", "image/jpeg");
        extensionToMime.put("png", "image/png");
        extensionToMime.put("gif", "image/gif");
        typeAliases.put("video/3gpp", new String[] { "audio/3gpp" });
        typeAliases.put("image/jpg", new String[] { "image/jpeg" });
        filterSupportedTypes();
    }

    /**
     * Manager.getSupportedContentTypes(null) lists the types for every protocol. For example, if
     * the device lists audio/3gpp but not video/3gpp, "3gp" first fails, then matches through its
     * alternate and is stored as the string "audio/3gpp".
     */
    private static void filterSupportedTypes() {
        final String[] deviceTypes = Manager.getSupportedContentTypes(null);
        Enumeration enumeration = supportedTypes.keys();

        int i;
        String key;
        Object value;
        while(enumeration.hasMoreElements()) {
            key = (String)enumeration.nextElement();
            if ((value = supportedTypes.get(key)) != null && !(value instanceof String)) {
                String[] aliases = (String[])value;

                for(i = 0; i < aliases.length; ++i) {
                    boolean supported = false;

                    for(int j = 0; j < deviceTypes.length; ++j) {
                        if (deviceTypes[j].toLowerCase().equals(aliases[i].toLowerCase())) {
                            supported = true;
                            break;
                        }
                    }

                    String[] alternates = (String[])typeAliases.get(aliases[i]);
                    for(int k = 0; !supported && alternates != null && k < alternates.length; ++k) {
                        for(int j = 0; j < deviceTypes.length; ++j) {
                            if (deviceTypes[j].toLowerCase().equals(alternates[k].toLowerCase())) {
                                aliases[i] = alternates[k];
                                supported = true;
                            }
                        }
                    }

                    if (supported) {
                        supportedTypes.put(key, aliases[i]);
                        break;
                    }
                }
            }
        }

        // Second pass: a value still held as an array found no match, so its extension is dropped.
        enumeration = supportedTypes.keys();

        while(enumeration.hasMoreElements()) {
            key = (String)enumeration.nextElement();
            if ((value = supportedTypes.get(key)) != null && !(value instanceof String)) {
                supportedTypes.remove(key);
            }
        }

    }

    public static String getExtension(String urlPath) {
        if (urlPath == null) {
            return null;
        } else {
            int extIndex = urlPath.lastIndexOf('.');
            if (extIndex == -1) {
                return null;
            } else {
                String ext = urlPath.substring(extIndex + 1).toLowerCase();
                return ext;
            }
        }
    }

    private MimeTypes() {
    }
}
