/*
 * Builds a fresh Cipher on each call: single DES in ECB mode keyed from a string, and triple DES
 * in CBC mode keyed from raw bytes. Both use PKCS5 padding, so the output length is the input
 * rounded up to the next multiple of 8: 5 bytes become 8, and 8 become 16.
 */
package khk.tools.crypt;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES加解密：报文用8字节密钥的DES(ECB)，证书数据用3DES(CBC)
 */
public final class DES3 {
	private DES3() {}

	private static Cipher des(int mode, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// DESKeySpec uses the first 8 bytes of the key's UTF-8 encoding and throws if there are
		// fewer.
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
		return cipher;
	}

	public static byte[] encodeDES(String data, String key) throws Exception {
		return des(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes("UTF-8"));
	}

	public static byte[] decodeDES(byte[] data, String key) throws Exception {
		return des(Cipher.DECRYPT_MODE, key).doFinal(data);
	}

	private static Cipher des3(int mode, byte[] key, byte[] iv) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		// The key needs at least 24 bytes, of which only the first 24 are used. The IV must be 8
		// bytes. Decryption needs the same key and IV as encryption.
		cipher.init(mode, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key)), new IvParameterSpec(iv));
		return cipher;
	}

	public static byte[] des3EncodeCBC(byte[] key, byte[] iv, byte[] data) throws Exception {
		return des3(Cipher.ENCRYPT_MODE, key, iv).doFinal(data);
	}

	public static byte[] des3DecodeCBC(byte[] key, byte[] iv, byte[] data) throws Exception {
		return des3(Cipher.DECRYPT_MODE, key, iv).doFinal(data);
	}
}
