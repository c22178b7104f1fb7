/*
 * wrapRequest serializes the request to JSON, AES-encrypts it and Base64-encodes it as params,
 * then adds the client id and an HMAC over "clientId.params". unwrapResponse checks an HMAC of the
 * decoded data against the given signature and only then decrypts and parses it. Both return null
 * for a null or empty map.
 */
package kh.gov.camdx.camdigikey.client.wrapper;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Base64;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import kh.gov.camdx.camdigikey.client.configuration.CamDigiKeyConfiguration;
import kh.gov.camdx.camdigikey.client.crypto.AesHelper;
import kh.gov.camdx.camdigikey.client.crypto.HmacHelper;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class RequestResponseWrapperImpl implements RequestResponseWrapper {

  private final CamDigiKeyConfiguration camDigiKeyConfiguration;

  private final AesHelper aesHelper;

  private final ObjectMapper objectMapper;

  private final HmacHelper hmacHelper;

  @Override
  public HashMap<String, Object> wrapRequest(HashMap<String, Object> request)
      throws NoSuchAlgorithmException, JsonProcessingException, IllegalBlockSizeException,
      InvalidKeyException, BadPaddingException, InvalidAlgorithmParameterException,
      NoSuchPaddingException, NoSuchProviderException {

    if (request != null && !request.isEmpty()) {
      HashMap<String, Object> wrapRequest = new HashMap<>();

      wrapRequest.put("clientId", camDigiKeyConfiguration.getClientId());

      // params holds the Base64 text of the ciphertext, and that same text is what gets signed
      // below.
      String params = Base64.getEncoder()
          .encodeToString(
              aesHelper.encrypt(objectMapper.writeValueAsBytes(request)));

      wrapRequest.put("params", params);

      // Signs text, not raw ciphertext: client id abc and params XYZ= sign the bytes of
      // "abc.XYZ=".
      wrapRequest.put("signature", Base64.getEncoder()
          .encodeToString(hmacHelper.calculateHmacSignature(
              String.format("%s.%s", camDigiKeyConfiguration.getClientId(), params)
                  .getBytes())));

      return wrapRequest;
    }

    return null;
  }

  @Override
  public HashMap<String, Object> unwrapResponse(HashMap<String, Object> response)
      throws InvalidKeyException, NoSuchAlgorithmException, IllegalBlockSizeException,
      BadPaddingException, InvalidAlgorithmParameterException, NoSuchPaddingException, IOException,
      NoSuchProviderException {

    if (response != null && !response.isEmpty()) {
      String cipherData = (String) response.get("data");

      String signature = (String) response.get("signature");

      // Here the HMAC covers the decoded ciphertext bytes, unlike the request side; data and
      // signature must be present strings, or these calls throw.
      if (signature.compareTo(
          Base64.getEncoder().encodeToString(
              hmacHelper.calculateHmacSignature(Base64.getDecoder().decode(cipherData.getBytes())))
      ) == 0) {
        // Decryption runs only after the signatures match, and the JSON is read into an untyped
        // HashMap.
        return objectMapper
            .readValue(aesHelper.decrypt(Base64.getDecoder().decode(cipherData.getBytes())),
                HashMap.class);
      } else {
        // A mismatch returns null, the same as empty input, so callers cannot tell the two apart.
        return null;
      }
    }

    return null;
  }

}
