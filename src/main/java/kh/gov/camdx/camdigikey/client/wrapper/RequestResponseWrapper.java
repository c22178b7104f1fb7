/*
 * Declares how a plain request map is turned into an envelope to send and how a received envelope
 * is turned back into plain fields; the checked exceptions pass cipher, key, provider and JSON
 * failures up to callers.
 */
package kh.gov.camdx.camdigikey.client.wrapper;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public interface RequestResponseWrapper {

  /**
   * Takes the plain request fields and returns the envelope to send.
   */
  public HashMap<String, Object> wrapRequest(HashMap<String, Object> request)
      throws NoSuchAlgorithmException, JsonProcessingException, IllegalBlockSizeException,
      InvalidKeyException, BadPaddingException, InvalidAlgorithmParameterException,
      NoSuchPaddingException, NoSuchProviderException;


  /**
   * Takes a received envelope and returns the recovered fields.
   */
  public HashMap<String, Object> unwrapResponse(HashMap<String, Object> response)
      throws InvalidKeyException, NoSuchAlgorithmException, IllegalBlockSizeException,
      BadPaddingException, InvalidAlgorithmParameterException, NoSuchPaddingException, IOException,
      NoSuchProviderException;
}
