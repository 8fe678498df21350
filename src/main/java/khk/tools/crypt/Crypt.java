/*
 * Static crypto helpers: random integers and text, conversion between hex strings and bytes,
 * random IV and key bytes from the JCA KeyGenerator, and RSA encryption and decryption with the
 * first entry of a PKCS12 keystore file. The PKCS12 methods reload the keystore on every call and
 * share no state.
 */
package khk.tools.crypt;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import khk.tools.Chinese;

public final class Crypt {
	private Crypt() {}

	/**
	 * 随机获取数字
	 * @param min 最小值
	 * @param max 最大值
	 * @return 最大到最小范围间
	 */
	public static int pickRandom(int min, int max) {
		// Math.random() is in [0,1), so scaling by (max - min + 1) and adding min gives, for min 0
		// and max 9, a value from 0.0 up to just under 10.0, which truncates to 0..9.
		return ((int)(Math.random() * (max - min + 1) + min));
	}

	/**
	 * 十六进制字符串转Byte
	 * @param Value
	 * @return 字节数组
	 */
	public static byte[] HexString2Byte(String Value) {

		byte[] buf;

		if (Value.length() == 0) {
			buf = new byte[0];
		} else {
			// Two hex digits make one byte, so a trailing odd digit is dropped: "ABC" gives one
			// byte 0xAB.
			buf = new byte[Value.length() / 2];

			for (int i = 0; i < Value.length() / 2; i++) {
				// Each pair is parsed in base 16, and the cast keeps the low eight bits: "FF"
				// gives 255, stored as byte -1. A non-hex pair throws NumberFormatException.
				buf[i] =(byte)(Integer.valueOf(Value.substring(i * 2, i * 2 + 2), 16).intValue() & 0xFF);
			}
		} /* end if */
		return buf;
	}

	/**
	 * Byte转十六进制字符串
	 * @param b
	 * @return 字符串
	 */
	public static String Byte2HexString(byte[] b) {
		return Byte2HexString(b, "", 0, null);
	}
	
	/**
	 * Byte转十六进制字符串
	 * @param b
	 * @param separator 分隔符
	 * @return 字符串
	 */
	public static String Byte2HexString(byte[] b, String separator) {
		return Byte2HexString(b, separator, 0, null);
	}

	/**
	 * Byte转十六进制字符串
	 * @param b
	 * @param separator 分隔符
	 * @param wrap 分组
	 * @return 字符串
	 */
	public static String Byte2HexString(byte[] b, String separator, int wrap) {
		return Byte2HexString(b, separator, wrap, null);
	}

	/**
	 * Byte转十六进制字符串
	 * @param b
	 * @param separator 分隔符
	 * @param wrap 分组
	 * @param wrapStr 分组换行字符
	 * @return 字符串
	 */
	public static String Byte2HexString(byte[] b, String separator, int wrap, String wrapStr)
	{
		String rs = "";
		if (separator == null) { separator = ""; }
		// A positive wrap with no line string defaults to CRLF. Wrap 0 or less means no line
		// breaks.
		if (wrap > 0 && wrapStr == null) { wrapStr = "\r\n"; }
		for (int i = 0; i < b.length; i++) {
			// The separator is added before the line break. For bytes {1,2,3} with separator ":"
			// and wrap 2, the result is "01:02:\r\n03".
			if (i > 0) rs += separator;
			if (wrap > 0 && (i > 0) && (i % wrap == 0)) rs += wrapStr;
			String s = Integer.toHexString(b[i] & 0xFF);
			if (s.length() == 1) { s = "0" + s; }
			if( i==0 )
				rs = s;
			else
				rs += s;
		}
		// The upper-casing covers the whole string, so letters in the separator and the line
		// string are upper-cased too.
		return rs.toUpperCase();
	}

	/**
	 * 获取随机字符
	 * @param len 字符长度
	 * @return 生成的随机字符
	 */
	public static String GetRandomText(int len) {
		//获取的随机数数组
		String Vchar = "0,1,2,3,4,5,6,7,8,9,A,B,C,D,E,F,G,H,I,J,K,L,M,N,O,P,Q,R,S,T,U,V,W,X,Y,Z";

		try {
			// Four entries from Chinese.RandomHanZi are added to the 36 digit and letter tokens.
			// Encoding to UTF-8 and decoding again leaves each string unchanged.
			Vchar += "," + new String(Chinese.RandomHanZi(1).getBytes("UTF-8"), "UTF-8");
			Vchar += "," + new String(Chinese.RandomHanZi(1).getBytes("UTF-8"), "UTF-8");
			Vchar += "," + new String(Chinese.RandomHanZi(1).getBytes("UTF-8"), "UTF-8");
			Vchar += "," + new String(Chinese.RandomHanZi(1).getBytes("UTF-8"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String[] ss = Vchar.split(",");
		String rs = "";

		for (int i=0;i<len;i++){
			// The index ranges over every token from the comma split, with equal weight. A len of
			// zero or less returns "".
			int iNum = pickRandom(0,ss.length-1);

			rs+=ss[iNum];
		}
		return rs;
	}

	public static final class IV
	{
		private IV() {}

		/**
		 * 生成初始化向量。
		 * @param bytes IV长度
		 * @return IV值
		 */
		public static byte[] generateIV(int bytes)
		{
			// A negative length makes the array allocation throw.
			SecureRandom random = new SecureRandom();
			byte[] iv = new byte[bytes];
			random.nextBytes(iv);
			return iv;
		}

		/**
		 * 生成密钥
		 * @param Algorithms 密钥算法名称
		 * @return 密钥值
		 */
		public static byte[] generateKey(String Algorithms)
		{
			KeyGenerator gen = null;
			byte[] rs = null;
			try {
				// An unknown algorithm is only logged, and the method then returns null, so every
				// generateKeyNN caller can also return null.
				gen = KeyGenerator.getInstance(Algorithms);
				SecretKey key = gen.generateKey();
				rs = key.getEncoded();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			return rs;
		}

		/**
		 * 生成64位密钥
		 * @return
		 */
		public static byte[] generateKey64() {
			// The key length comes from the provider's default for the named algorithm, not from
			// this method.
			return generateKey("DES");
		}

		/**
		 * 生成128位密钥
		 * @return
		 */
		public static byte[] generateKey128() {
			return generateKey("RC2");
		}

		/**
		 * 生成192位密钥
		 * @return
		 */
		public static byte[] generateKey192() {
			return generateKey("DESede");
		}

		/**
		 * 生成256位密钥
		 * @return
		 */
		public static byte[] generateKey256() {
			return generateKey("HmacSHA256");
		}

		/**
		 * 生成384位密钥
		 * @return
		 */
		public static byte[] generateKey384() {
			return generateKey("HmacSHA384");
		}

		/**
		 * 生成512位密钥
		 * @return
		 */
		public static byte[] generateKey512() {
			return generateKey("HmacSHA512");
		}
	}

	public static final class PKCS12
	{
		private PKCS12() {}

		/**
		 * PKCS12 公钥加密
		 * @param APfxFileName 证书文件（全路径+文件名）
		 * @param APfxPassword 证书密码
		 * @param byteSource 待加密数据
		 * @return 加密后的数据
		 */
		public static byte[] encrypt(String APfxFileName,String APfxPassword,byte[] byteSource) throws Exception
		{
			byte[] rs = null;
			try{
				KeyStore ks = KeyStore.getInstance("PKCS12");
				try (FileInputStream sourceFile = new FileInputStream(new File(APfxFileName))) {
					ks.load(sourceFile, APfxPassword.toCharArray());
				}
				// Only the first alias is used. An empty keystore makes nextElement throw
				// NoSuchElementException.
				String alias = ks.aliases().nextElement();
				Certificate cert=ks.getCertificate(alias);
				PublicKey publicKey = cert.getPublicKey();
				// With PKCS#1 v1.5 padding, the input may be at most the modulus size minus 11
				// bytes; a 2048-bit key allows 256 - 11 = 245 bytes.
				Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				cipher.init(Cipher.ENCRYPT_MODE, publicKey);
				rs = cipher.doFinal(byteSource);
			}catch(Exception e){
				// The error is logged and rethrown, so callers still see the failure.
				e.printStackTrace();
				throw e;
			}
			return rs;
		}

		/**
		 * PKCS12 私钥解密
		 * @param APfxFileName 证书文件（全路径+文件名）
		 * @param APfxPassword 证书密码
		 * @param byteSource 待解密数据
		 * @return 解密后数据
		 */
		public static byte[] decrypt(String APfxFileName,String APfxPassword,byte[] byteSource) throws Exception
		{
			byte[] rs = null;
			try{
				KeyStore ks = KeyStore.getInstance("PKCS12");
				try (FileInputStream sourceFile = new FileInputStream(new File(APfxFileName))) {
					ks.load(sourceFile, APfxPassword.toCharArray());
				}
				String alias = ks.aliases().nextElement();
				// The keystore password is also used to unlock the private key entry.
				PrivateKey privateKey = (PrivateKey) ks.getKey(alias, APfxPassword.toCharArray() );
				Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				cipher.init(Cipher.DECRYPT_MODE, privateKey);
				rs =  cipher.doFinal(byteSource);
			}catch(Exception e){
				e.printStackTrace();
				throw e;
			}
			return rs;
		}
	}
}
