/*
 * Tests AESGCMHelper through its command-line entry point and its public encrypt and decrypt
 * methods. The run helper swaps System.out for a UTF-8 buffer, calls main, and returns what was
 * printed, so tests check the Base64 output directly.
 */
package co.dorrevel.digitalcontent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.AEADBadTagException;

import org.junit.jupiter.api.Test;

class AESGCMHelperTest {
    private static final String KEY = "pass phrase";
    private static final String TEXT = "Grüße, 世界";

    private static String run(String... args) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // The stream must be UTF-8 so that printed non-ASCII text survives the round trip into the
        // buffer.
        System.setOut(new PrintStream(buffer, true, "UTF-8"));
        try {
            AESGCMHelper.main(args);
        } finally {
            // Restoring in finally keeps later tests printing to the real console even when main
            // throws.
            System.setOut(out);
        }
        // Trim drops surrounding whitespace such as a line terminator, leaving only the Base64
        // text.
        return buffer.toString("UTF-8").trim();
    }

    @Test
    void encryptPrintsIvCipherTextAndTagThatDecryptBack() throws Exception {
        String printed = run("ENCRYPT", KEY, TEXT);
        int textLength = TEXT.getBytes(StandardCharsets.UTF_8).length;
        // For TEXT, the UTF-8 bytes are 15 (ü, ß two each; 世, 界 three each), so the decoded output
        // must be 12 + 15 + 16 = 43 bytes.
        assertEquals(12 + textLength + 16, Base64.getDecoder().decode(printed).length);
        assertEquals(TEXT, AESGCMHelper.decrypt(printed, KEY));
        // Two encryptions of the same input must differ, so output cannot be a fixed function of
        // key and text.
        assertNotEquals(printed, run("ENCRYPT", KEY, TEXT));
    }

    @Test
    void decryptReadsWhatAnEarlierBuildWrote() throws Exception {
        // This fixed ciphertext pins the format: changing the key derivation or byte layout makes
        // this test fail.
        assertEquals(TEXT, run("DECRYPT", KEY, "SjUX9dm2gclnmgzFjc58QHm0fOPBDRgQ+9vSSzaH/sNdHoqcN8dzZDzN/w=="));
    }

    @Test
    void mainRefusesBadArguments() {
        String usage = "use: java -jar AESGCMHelper.jar \"[ENCRYPT/DECRYPT]\" \"[KEY]\" \"[TEXT]\"";
        assertEquals("Parameters not found, " + usage,
                assertThrows(Exception.class, () -> run("ENCRYPT", KEY)).getMessage());
        // Lowercase "encrypt" is rejected, so the process type is matched case-sensitively.
        assertEquals("Process type (ENCRYPT/DECRYPT) is invalid, " + usage,
                assertThrows(Exception.class, () -> run("encrypt", KEY, TEXT)).getMessage());
        assertEquals("KEY can't be empty",
                assertThrows(Exception.class, () -> run("ENCRYPT", "", TEXT)).getMessage());
        assertEquals("TEXT can't be empty",
                assertThrows(Exception.class, () -> run("DECRYPT", KEY, "")).getMessage());
    }

    @Test
    void decryptFailsOnWrongKeyOrAlteredText() throws Exception {
        String encrypted = AESGCMHelper.encrypt(TEXT, KEY);
        assertThrows(AEADBadTagException.class, () -> AESGCMHelper.decrypt(encrypted, "other phrase"));
        byte[] altered = Base64.getDecoder().decode(encrypted);
        // Flipping one bit at offset 12, the first byte after the 12-byte prefix, must make the
        // tag check fail.
        altered[12] ^= 1;
        assertThrows(AEADBadTagException.class,
                () -> AESGCMHelper.decrypt(Base64.getEncoder().encodeToString(altered), KEY));
    }
}
