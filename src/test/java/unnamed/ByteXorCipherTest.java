package unnamed;

import android.app.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ByteXorCipherTest {

    @Test
    public void loginFieldsEncryptWithServerRandomAndDecryptBack() {
        String random = "k3Q9zR";
        String pwd = "密码Pa55word-长一点的";
        String sent = ByteXorCipher.encrypt(pwd, random);
        assertNotEquals(pwd, sent);
        assertEquals(pwd, ByteXorCipher.decrypt(sent, random));
        // Each byte XORs with the key's byte at its index modulo the key's length; Base64, no wrap.
        assertEquals("YGJiYQ==", ByteXorCipher.encrypt("abca", "\u0001\u0000"));
    }
}
