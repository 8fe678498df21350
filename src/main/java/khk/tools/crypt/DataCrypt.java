package khk.tools.crypt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class DataCrypt {
	private static String prefix = String.valueOf((char)14);
	private static String suffix = String.valueOf((char)15);
	private static String nullStr = prefix + suffix;
	private static int KEY = 0xFE;//密钥

	/**
	 * 字节转16进制
	 * @param bytes
	 * @return 字符串
	 */
	private static String ByteToString(byte[] bytes)
	{
		return Crypt.Byte2HexString(bytes);
	}

	/**
	 * 字节数组反序
	 * @param b 字节数组
	 * @return 反序后字节数组
	 */
	private static byte[] ByteConvert(byte[] b)
	{
		byte[] buf;
		if (b == null || b.length == 0) {
			buf = b;
		} else {
			buf = new byte[b.length];
			for (int i = 0,j = b.length; i < j; i++) {
				buf[i] = b[j - 1 - i];
			}
		}
		return buf;
	}

	/**
	 * 字符串转换
	 * @param Value 待转换的字符串
	 * @return 可以被分割数据的字符串
	 */
	private static String StringConvert(String Value) {
		char[] chArray = Value.toCharArray();
		for (int i = 0; i < chArray.length; i++) {
			chArray[i] = (char)(chArray[i] ^ KEY);
		}
		return new String(chArray);
	}

	/**
	 * 字符串转字符数组
	 * @param Value 待转换的字符串
	 * @return 映射过的字符数组
	 */
	private static char[] CharConvert(String Value)
	{
		char[] chArray = Value.toCharArray();
		for (int i = 0; i < chArray.length; i++) {
			chArray[i] = (char)(chArray[i] ^ KEY);
		}
		return chArray;
	}

	/**
	 * 获取加密过的字符
	 * @param encrypted 已加密过的字符
	 * @return 字符串
	 */
	private static String Revert(String encrypted)
	{
		return (encrypted == null || encrypted.isEmpty() || encrypted.length() < prefix.length() + suffix.length()) ? encrypted : encrypted.substring(prefix.length(),encrypted.length() - suffix.length());
	}

	/**
	 * 是否是已加密的字符串
	 * @param source
	 * @return 是true 否 false
	 */
	private static boolean IsEncrypt(String source)
	{
		return (source == null || source.isEmpty() ) ? false : Pattern.compile(prefix+"[^"+suffix+"]*"+suffix).matcher(source).find();
	}

	/**
	 * 加密数据
	 * @param source 待加密字符
	 * @return 字节数组
	 */
	private static byte[] Encrypt(String source)
	{
		if(source == null || source.isEmpty() )
			return new byte[0];

		StringBuffer buf = new StringBuffer();
		String s;
		char[] chArray = CharConvert(source);
		for (int i = 0; i < chArray.length; i++) {
			buf.append(prefix);
			// the char's own two bytes, so each half of a surrogate pair is kept as it is
			s=ByteToString(ByteConvert(new byte[] {(byte) chArray[i], (byte) (chArray[i] >> 8)}));
			buf.append(s);
			buf.append(suffix);
		}
		try {
			return buf.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return new byte[0];
	}

	/**
	 * 解密数据
	 * @param source 字节数组
	 * @return 已加密过得字符串
	 */
	private static String Decrypt(byte[] source)
	{
		if (source == null || source.length<1)
			return "";
		String str = "";
		try {
			str = new String(source, "UTF-8");
			if (str == nullStr){
				str = "";
			}
			else{
				str = str.replaceAll(nullStr, "");
				Matcher m = Pattern.compile(prefix+"[^"+suffix+"]*"+suffix).matcher(str);
				if (m.find()) {
					int sublen = m.group().length();
					String s = "";
					for (int i = 0; i < str.length(); i = i + sublen) {
						s += (StringConvert(String.valueOf((char) Integer.parseInt(Revert(str.substring(i,i + sublen)), 16))));
					}
					str = s;
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * RSA加密，加密后经过Base64第编码，并做了字节数组反序处理。
	 * @param FullFileName 证书文件全路径与文件名
	 * @param Password 证书密码
	 * @param bytes 待加密的字节数组字符串
	 * @return 加密后的字符串
	 */
	private static String RSAEncryData(String FullFileName, String Password, byte[] bytes) throws Exception
	{
		byte[] b = Crypt.PKCS12.encrypt(FullFileName, Password, bytes);
		return Base64.encode(Encrypt(Base64.encode(b)));
	}

	/**
	 * 密码解密，RSAEncryData的反向操作。
	 * @param FilePath 证书路径
	 * @param Password 密码
	 * @param DencryptData 待解密数据
	 * @return 解密后的字节数组
	 */
	private static byte[] RSADencryData(String FilePath, String Password, String DencryptData) throws Exception
	{

		byte[] BSource;
		try {
			BSource = Base64.decode(Decrypt(Base64.decode(DencryptData)));
			return Crypt.PKCS12.decrypt(FilePath, Password, BSource) ;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * 获取秘钥
	 * @param FullFileName 证书文件（全路径+文件名）
	 * @param Password 证书密码
	 * @return 处理后的秘钥
	 */
	private static String GetKey(String FullFileName, String Password) throws Exception
	{
		byte[] KeyByte = Crypt.IV.generateKey192();
		return RSAEncryData(FullFileName, Password, KeyByte);
	}

	/**
	 * 密码解密
	 * @param FilePath 证书路径
	 * @param Password 密码
	 * @param DencryptData 待解密数据
	 * @return 解密的密码字节数组
	 */
	private static byte[] GetKey(String FilePath, String Password, String DencryptData) throws Exception {
		return RSADencryData(FilePath, Password, DencryptData);
	}

	/**
	 * IV随机码。
	 * @return 8个字节
	 */
	private static byte[] GetIVToByte() {
		try {
			byte[] b =  Crypt.GetRandomText(8).getBytes("UTF-8");
			byte[] bs = new byte[8];
			for (int i = 0; i < 8; i++) {
				bs[i] = b[i];
			}
			return bs;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return new byte[0];
	}

	/**
	 * 3DES加密
	 * @param KeyByte
	 * @param IVByte
	 * @param Source
	 * @return
	 */
	private static byte[] Encrypt3DES(byte[] KeyByte,byte[] IVByte,byte[] Source){
		try {
			return DES3.des3EncodeCBC(KeyByte, IVByte, Source);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new byte[0];
	}

	/**
	 * 3DES解密。
	 * @param KeyByte
	 * @param IVByte
	 * @param Source
	 * @return
	 */
	private static byte[] Decrypt3DES(byte[] KeyByte,byte[] IVByte,byte[] Source) throws Exception {
		try {
			return DES3.des3DecodeCBC(KeyByte, IVByte, Source);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * 加密数据，外部访问接口
	 * @param FullFileName 证书文件（全路径+文件名）
	 * @param Password 证书密码
	 * @param Source 待加密数据
	 * @return 已加密字符串
	 */
	public static String EncryptData(String FullFileName, String Password, String Source) throws Exception {
		//生成Key，并生成Key的密文
		String Key = "";
		Key = GetKey(FullFileName, Password);
		byte[] KeyByte;
		KeyByte = GetKey(FullFileName, Password,Key);
		//生成 IV，并生成IV的密文
		byte[] IVByte = GetIVToByte();
		String IV = RSAEncryData(FullFileName,Password,(IVByte));

		//编码证书文件名
		String fileName = Base64.encode(Encrypt(new File(FullFileName).getName()));

		//使用3DES算法进行加密
		String sEncrypt = Base64.encode(Encrypt3DES(KeyByte,IVByte,Encrypt(Source)));
		return fileName + "■※" + Key + "■※" + IV + "■※" + sEncrypt;
	}

	/**
	 * 解密
	 * @param FilePath 证书路径
	 * @param Password 密码
	 * @param Source 待解密数据
	 * @return 返回解密后的数据
	 * @throws Exception
	 */
	public static String  DecryptData(String FilePath, String Password, String Source) throws Exception {
		if (Source.trim().indexOf("■※") == -1)
			throw (new Exception("密文格式不正确!"));
		String[] SourceArray = Source.split("■※");
		if (SourceArray.length != 4)
			throw (new Exception("密文格式不正确!"));
		String fileName = Decrypt(Base64.decode(SourceArray[0]));
		if(FilePath.charAt(FilePath.length()-1) != File.separatorChar)
			FilePath = FilePath + File.separator;
		fileName = FilePath + fileName;
		if (!new File(fileName).exists())throw new Exception("没有发现证书文件！" + fileName);

		byte[] KeyByte = GetKey(fileName, Password,SourceArray[1]);
		byte[] IVByte = RSADencryData(fileName,Password,SourceArray[2]);
		return Decrypt(Decrypt3DES(KeyByte,IVByte,Base64.decode(SourceArray[3])));
	}

	/**
	 * zip 压缩数据，压缩格式 UTF-8
	 * @param src string形式的待压缩数据
	 * @return 字节数组形式的数据
	 */
	public static byte[] Zip(String src)
	{
		ByteArrayOutputStream dst = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dst));
		try {
			out.putNextEntry(new ZipEntry("zip"));
			out.write(src.getBytes("UTF-8"));
			out.closeEntry();
			out.close();
			return dst.toByteArray();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return new byte[0];
	}

	/**
	 * 解压数据,UTF-8。
	 * @param b 字节数组形式的待解压数据
	 * @return String形式的数据
	 */
	public static String UnZip(byte[] b)
	{
		ByteArrayInputStream dst = new ByteArrayInputStream(b);
		ZipInputStream in = new ZipInputStream(new BufferedInputStream(dst));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int count;
		try {
			if (in.getNextEntry() != null) {
				byte data[] = new byte[2048];
				while ((count = in.read(data, 0, 2048)) != -1) {
					out.write(data, 0, count);
				}
				in.close();
				out.close();
				return new String(out.toByteArray(),"UTF-8");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}
}
