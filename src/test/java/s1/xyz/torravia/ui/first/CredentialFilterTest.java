/*
 * Pins down which characters CredentialFilter accepts: userChar for account names, passwordChar
 * for passwords, and user(), which filters a whole string.
 */
package s1.xyz.torravia.ui.first;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CredentialFilterTest {

    @Test
    public void accountNamesKeepLettersDigitsAndTheThreeMarks() {
        // Letters, digits, underscore, dot and the at sign are the accepted set.
        for (char c : "aZ09_.@".toCharArray()) {
            assertTrue(String.valueOf(c), CredentialFilter.userChar(c));
        }
        for (char c : " -#ă\t".toCharArray()) {
            assertFalse(String.valueOf(c), CredentialFilter.userChar(c));
        }
        // user() drops every rejected character rather than trimming, so leading spaces and the
        // newline go.
        assertEquals("Ninja_01@mail.vn", CredentialFilter.user(" Ninja_01@mail.vn\n"));
        // The space, the hyphen and the accented letter are removed from the middle as well.
        assertEquals("ab", CredentialFilter.user("a b-ạ"));
    }

    @Test
    public void passwordsTakeVisibleAsciiOnly() {
        assertTrue(CredentialFilter.passwordChar('!'));
        assertTrue(CredentialFilter.passwordChar('~'));
        assertFalse(CredentialFilter.passwordChar(' '));
        assertFalse(CredentialFilter.passwordChar('\u007f'));
        assertFalse(CredentialFilter.passwordChar('é'));
    }
}
