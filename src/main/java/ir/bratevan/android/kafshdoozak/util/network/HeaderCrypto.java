/*
 * Builds the KafshKey header used by the request tasks and provides the AES helpers behind it.
 * encryptHeader encrypts a fresh random nonce through encryptBytes. encryptBytes derives an
 * AES-128 key from the key text via deriveAesKey and uses a fixed IV. decryptString and
 * decryptBytes reverse that path to recover built-in constants. Failures are mostly logged and
 * surface as null arrays, an empty string or the signature "null"; decryptString and md5Hex
 * declare checked exceptions instead.
 */
package ir.bratevan.android.kafshdoozak.util.network;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import ir.bratevan.android.kafshdoozak.util.codec.DataDecoder;
import ir.bratevan.android.kafshdoozak.util.codec.PersianDateException;

public class HeaderCrypto
{
	private static final String tag = HeaderCrypto.class.getName();
	private static String cipherText = "47YfS8q4u2I0k2f6KwtrTqWi2t+rxq9xG2aTTozCC5jA0E0cLiwFosNFkFYxKXxdGaFVC/AqOROtzzgd/e8elGsC/U531t71MIHmNVHck21kZ9z0DHL3JZZKeY3IErJft7CpJ7leAlDtumvkn44dT0goIhsQS+0H7u9LQ3u/fNUhsfPN498/mE7kyKfaLK+/ol86mOHy+68u7IKLC8qpC/xt6lq7TK5gs3iBRWGyOptIiD8hclzpjLMdpcJ9FhIchLlbchRm5JUFSd6DZ9V8Tw9apCU/mxuPWLMKy3OqVJ8CoXuViCnp8q63OE8tIXwstCXRBiRIC9g6yuvNLFKFBt1FIjgZ7x4deIdaox86MIanmqVXIB/6ggdb+QbIsvAl";
	/**
	 * Its UTF-8 bytes serve as the CBC IV, so it must stay exactly 16 single-byte characters, the
	 * AES block size, or cipher.init fails. Because it is fixed, equal key and message always give
	 * equal ciphertext.
	 */
	static String iv = "MNBLKJSWQERTGHUY";

	
	public static String randomEmail(){
		UUID uuid = UUID.randomUUID();
		return uuid.toString() + "@users.example";
	}
	
	// Builds "email##::##nonce##::##signature", the signature being the nonce encrypted with the key
	public static String encryptHeader(String email, String key){
		
		byte[] data = null;
		String signature = "null";
		// A new random nonce per call makes each header differ, even for the same user and key.
		UUID uuid = UUID.randomUUID();
		String nonce = String.valueOf(uuid.toString());
		try {
			// When the user has no server key, a built-in key decrypted from a constant is used
			// instead.
			if(key == null)
			{
				key = decryptString("YPWPlBQi1djPcD710Oc1jgU2XWjT6gxYsihUtQKMlSWOdBg+ZkxLU6vcagK7ITEE", "asdQWEfdfsv4v35DFGrttg");
			}
			data = encryptBytes(nonce, key);
			// If encryption failed, data is null and signature keeps the text "null", so a header
			// is still returned.
			if(data!=null && data.length > 0)
			{
				signature = DataDecoder.encode(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String result = email + "##::##" + nonce + "##::##" + signature;
		return result;
	}
	
	public static String md5Hex(byte[] data) throws NoSuchAlgorithmException{
		MessageDigest md = MessageDigest.getInstance("MD5");
	    byte[] hash = md.digest(data);
	    return DataDecoder.encode(hash);
	}
	
	private static SecretKeySpec deriveAesKey(String cee) {
		SecretKeySpec result = null;
		try {
			MessageDigest md;
			md = MessageDigest.getInstance("SHA-1");
			md.update(cee.getBytes("UTF-8"));
			// SHA-1 gives 20 bytes, and copyOf keeps the first 16, giving a 128-bit AES key. On
			// failure the method returns null, which then makes cipher.init throw inside the
			// callers.
			byte[] key = md.digest();
			
			byte[] pad = Arrays.copyOf(key, 16);
			SecretKeySpec skeySpec = new SecretKeySpec(pad, "AES");
			result = skeySpec;
		} catch (Exception e) {
			Log.e(tag, "cannot generate key",e);
		}
		return result;
	}
	
	public static byte[] decryptBytes(byte[] message,String key) {
		byte[] result = null;
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			SecretKeySpec skeySpec = deriveAesKey(key);
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv.getBytes("UTF-8")));
	
			// Decrypt the message
			result = cipher.doFinal(message);
		} catch (Exception e) {
			Log.e(tag, "cannot encrypt header data",e);
		}

		// Null means decryption failed, for example because of a wrong key or bad padding.
		return result;
	}
	
	public static String decryptConstant(){
		String result = "";
		try
		{
			result = decryptString(cipherText,"asdQWEfdfsv4v35DFGrttg");
		} catch (PersianDateException e) {
			Log.e(tag, "error in decrypt data, cipher message is " + cipherText, e);
		} catch (UnsupportedEncodingException e) {
			Log.e(tag, "error in decrypt data, cipher message is " + cipherText, e);
		}
		// An empty string signals that the constant could not be decrypted.
		return result;
	}
	
	public static byte[] encryptBytes(String message, String key){
		byte[] result = null;
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			SecretKeySpec skeySpec = deriveAesKey(key);
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv.getBytes("UTF-8")));
	
			// Encrypt the message
			 result = cipher.doFinal(message.getBytes("UTF-8"));
		} catch (Exception e) {
			Log.e(tag, "cannot encrypt header data",e);
		}
	
		return result;
	}
	private static String decryptString(String cipher, String key) throws PersianDateException, UnsupportedEncodingException {
	 	 byte [] message = DataDecoder.decode(cipher);
	 	 byte[] decryptedBytes = decryptBytes(message, key);
	 	// Null or empty output becomes an exception, so callers never receive an empty decrypted
	 	// string.
	 	if(decryptedBytes == null || decryptedBytes.length == 0) {
	 		throw new PersianDateException("decrypted bytes is null or empty");
	 	}
	 	 String decryptedString = new String(decryptedBytes,"utf-8");
	 	 return decryptedString;
	}
}
