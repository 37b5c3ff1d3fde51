package unnamed;

import static org.junit.Assert.assertEquals;

import java.security.MessageDigest;
import java.util.Base64;

import org.junit.Test;

/** SHA-1 of a message's bytes in base 64, as java.security computes it. */
public class Sha1Base64Test {
    @Test
    public void hashesNonAsciiText() throws Exception {
        String message = "Caf\u00e9 na\u00efve";
        // getBytes uses the JVM's default charset, so the accented letters are hashed in that
        // encoding.
        String expected = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(message.getBytes()));
        assertEquals(expected, Sha1Base64.sha1Base64(message));
    }
}
