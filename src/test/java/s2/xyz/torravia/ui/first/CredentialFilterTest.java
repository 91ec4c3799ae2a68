/*
 * Checks which characters CredentialFilter keeps for account names and passwords.
 */
package s2.xyz.torravia.ui.first;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CredentialFilterTest {

    @Test
    public void userNamesKeepLettersDigitsAndLoginPunctuationOnly() {
        // The leading space and trailing tab are filtered out; the rest is kept as typed.
        assertEquals("ninja_01@mail.vn", CredentialFilter.user(" ninja_01@mail.vn\t"));
        // The accented letter and the hyphen are both removed, leaving "trn".
        assertEquals("trn", CredentialFilter.user("trần-"));
        assertFalse(CredentialFilter.userChar(' '));
    }

    @Test
    public void passwordsTakeVisibleAsciiButNoSpaceOrControl() {
        assertTrue(CredentialFilter.passwordChar('!'));
        assertTrue(CredentialFilter.passwordChar('~'));
        assertFalse(CredentialFilter.passwordChar(' '));
        assertFalse(CredentialFilter.passwordChar('\n'));
        // Non-ASCII letters are refused even though they are visible.
        assertFalse(CredentialFilter.passwordChar('ă'));
    }
}
