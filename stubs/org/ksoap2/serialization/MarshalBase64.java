// Stand-in for ksoap2-android's MarshalBase64 (not served): lets an envelope write byte[] properties as xsd:base64Binary.
package org.ksoap2.serialization;

import android.util.Base64;

public class MarshalBase64 {

    public void register(SoapSerializationEnvelope envelope) {
        // Only the writing side: a base64Binary value in a reply stays a String here, where ksoap2
        // decodes it to byte[].
        envelope.base64 = this;
    }

    String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
