/*
 * Checks SignatureVerifier.verify using freshly generated RSA keys. A SHA1withRSA signature by the
 * matching key over the exact purchase text passes. Changed data, another key's signature, another
 * public key, a null, empty or malformed key, or an empty signature each give false.
 */
package com.ralmetix.util.gplay;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

@RunWith(RobolectricTestRunner.class)
public class SignatureVerifierTest {
    private static final String PURCHASE = "{\"orderId\":\"GPA.1\",\"productId\":\"coins_100\",\"purchaseState\":1}";

    @Test
    public void onlyTheStoreKeysSignatureOverTheExactPurchaseVerifies() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        // Two separate 2048-bit pairs, so the test can set a valid signature against one made by
        // any other key.
        KeyPair store = generator.generateKeyPair();
        KeyPair other = generator.generateKeyPair();
        // The public key is passed as Base64 of its encoded form with no line breaks, the form
        // used in every verify call here.
        String storeKey = Base64.encodeToString(store.getPublic().getEncoded(), Base64.NO_WRAP);
        String signature = sign(store, PURCHASE);

        assertTrue(SignatureVerifier.verify(storeKey, PURCHASE, signature));
        // Changed purchase data, someone else's signature, a wrong key: refused.
        assertFalse(SignatureVerifier.verify(storeKey, PURCHASE.replace("coins_100", "coins_999"), signature));
        assertFalse(SignatureVerifier.verify(storeKey, PURCHASE, sign(other, PURCHASE)));
        assertFalse(SignatureVerifier.verify(Base64.encodeToString(other.getPublic().getEncoded(), Base64.NO_WRAP), PURCHASE, signature));
        // No key (the app ships none), a broken key, no signature: nothing verifies.
        assertFalse(SignatureVerifier.verify(null, PURCHASE, signature));
        assertFalse(SignatureVerifier.verify("", PURCHASE, signature));
        assertFalse(SignatureVerifier.verify("not a key", PURCHASE, signature));
        assertFalse(SignatureVerifier.verify(storeKey, PURCHASE, ""));
    }

    /**
     * Signs the UTF-8 bytes of the data with SHA1withRSA and returns the signature as unwrapped
     * Base64, the form verify receives.
     */
    private static String sign(KeyPair keys, String data) throws Exception {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes("UTF-8"));
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }
}
