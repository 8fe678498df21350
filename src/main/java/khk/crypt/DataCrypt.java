/*
 * Builds and reads a four-part text envelope joined by "■※": the key store's file name, an
 * RSA-wrapped 3DES key, an RSA-wrapped IV and the 3DES-CBC ciphertext. Text fields pass through
 * the private Encrypt/Decrypt pair, which XORs each char with KEY and writes it as four hex digits
 * between the chars with codes 14 and 15. EncryptData needs both keys of the PKCS#12 store,
 * because it unwraps the key it has just wrapped. DecryptData looks for the store inside FilePath,
 * under the name recovered from the envelope. Zip and UnZip hold a string as one zip entry in
 * memory.
 */
package khk.crypt;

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

import khk.tools.crypt.Base64;
import khk.tools.crypt.DES3;

public class DataCrypt {

    /**
     * Every encoded char sits between this prefix and suffix; nullStr is a pair with nothing
     * inside.
     */
    private static String prefix = String.valueOf((char) 14);
    private static String suffix = String.valueOf((char) 15);
    private static String nullStr = prefix + suffix;
    /**
     * XOR with KEY changes only the low byte of a char, and applying it twice gives the char back.
     */
    private static int KEY = 0xFE;

    private static String ByteToString(byte[] bytes) {
        return Crypt.Byte2HexString(bytes);
    }

    /**
     * Returns a reversed copy; null or empty input comes back as the same reference.
     */
    private static byte[] ByteConvert(byte[] b) {
        byte[] buf;
        if (b == null || b.length == 0) {
            buf = b;
        } else {
            buf = new byte[b.length];
            int j = b.length;
            for (int i = 0; i < j; i++) {
                buf[i] = b[j - 1 - i];
            }
        }
        return buf;
    }

    private static String StringConvert(String Value) {
        char[] chArray = Value.toCharArray();
        for (int i = 0; i < chArray.length; i++) {
            chArray[i] = (char) (chArray[i] ^ KEY);
        }
        return new String(chArray);
    }

    private static char[] CharConvert(String Value) {
        char[] chArray = Value.toCharArray();
        for (int i = 0; i < chArray.length; i++) {
            chArray[i] = (char) (chArray[i] ^ KEY);
        }
        return chArray;
    }

    /**
     * Removes one leading and one trailing char; null and strings shorter than two chars come back
     * unchanged.
     */
    private static String Revert(String encrypted) {
        return encrypted == null || encrypted.isEmpty() || encrypted.length() < prefix.length() + suffix.length() ? encrypted : encrypted.substring(prefix.length(), encrypted.length() - suffix.length());
    }

    /**
     * True when at least one marker-delimited group appears anywhere in the text, not only when
     * the whole text is encoded.
     */
    private static boolean IsEncrypt(String source) {
        if (source == null || source.isEmpty()) {
            return false;
        } else {
            Pattern p = Pattern.compile(prefix + "[^" + suffix + "]*" + suffix);
            Matcher m = p.matcher(source);
            return m.find();
        }
    }

    /**
     * For 'A' (0x41), XOR gives 0xBF, and the bytes {0xBF, 0x00} reversed print as "00BF". The
     * output is the UTF-8 bytes of prefix + "00BF" + suffix, six chars for every input char.
     */
    private static byte[] Encrypt(String source) {
        byte[] rs = new byte[0];

        if (source == null || source.isEmpty()) {
            return rs;
        } else {
            StringBuffer buf = new StringBuffer();
            char[] chArray = CharConvert(source);
            for (int i = 0; i < chArray.length; i++) {
                buf.append(prefix);
                // the char's own two bytes, so each half of a surrogate pair is kept as it is
                String s = ByteToString(ByteConvert(new byte[] {(byte) chArray[i], (byte) (chArray[i] >> 8)}));
                buf.append(s);
                buf.append(suffix);
            }
            try {
                rs = buf.toString().getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return rs;
    }

    /**
     * Treats every group as having the length of the first one found, six for Encrypt output, and
     * walks the text in steps of that size. Text with no group comes back as plain UTF-8.
     */
    private static String Decrypt(byte[] source) {
        String str = "";
        if (source == null || source.length < 1)
            return str;
        else {
            try {
                str = new String(source, "UTF-8");
                if (str == nullStr) {
                    str = "";
                } else {
                    // Empty marker pairs are removed first, so they cannot set the group length or
                    // shift the steps.
                    str = str.replaceAll(nullStr, "");

                    Pattern p = Pattern.compile(prefix + "[^" + suffix + "]*" + suffix);
                    Matcher m = p.matcher(str);
                    if (m.find()) {
                        int sublen = m.group().length();

                        String s = "";
                        for (int i = 0; i < str.length(); i += sublen) {
                            // Each step parses "00BF" as 0xBF and XORs it with KEY back to 'A'.
                            s += StringConvert(String.valueOf((char) Integer.parseInt(Revert(str.substring(i, i + sublen)), 16)));
                        }

                        str = s;
                    }

                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    /**
     * The RSA output is Base64-encoded, passed through Encrypt, then Base64-encoded again;
     * RSADencryData undoes these steps in reverse order.
     */
    private static String RSAEncryData(String FullFileName, String Password,
                                       byte[] bytes) {
        byte[] b = Crypt.PKCS12.encrypt(FullFileName, Password, bytes);
        return Base64.encode(Encrypt(Base64.encode(b)));
    }

    /**
     * Failures inside the try give an empty array, but a failed PKCS12.decrypt returns null, so
     * callers can also get null.
     */
    private static byte[] RSADencryData(String FilePath, String Password,
                                        String DencryptData) {
        byte[] bs = new byte[0];
        try {
            // 还原出RSA密文
            byte[] BSource = Base64.decode(Decrypt(Base64.decode(DencryptData)));
            // RSA解密
            bs = Crypt.PKCS12.decrypt(FilePath, Password, BSource);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bs;
    }

    private static String GetKey(String FullFileName, String Password) {
        byte[] KeyByte = Crypt.IV.generateKey192();
        return RSAEncryData(FullFileName, Password, KeyByte);
    }

    private static byte[] GetKey(String FilePath, String Password, String DencryptData) {
        return RSADencryData(FilePath, Password, DencryptData);
    }

    /**
     * Keeps the first eight UTF-8 bytes of eight random chars, so a multi-byte Han character can
     * be cut partway or push later chars out.
     */
    private static byte[] GetIVToByte() {
        byte[] bs = new byte[0];
        byte[] KeyByte;
        try {
            KeyByte = Crypt.GetRandomText(8).getBytes("UTF-8");
            bs = new byte[8];
            for (int i = 0; i < 8; i++) {
                bs[i] = KeyByte[i];
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bs;
    }

    /**
     * Errors are printed and give an empty array, while Decrypt3DES prints and rethrows them, so
     * DecryptData fails.
     */
    private static byte[] Encrypt3DES(byte[] KeyByte, byte[] IVByte,
                                      byte[] Source) {
        byte[] bs = new byte[0];
        try {
            bs = DES3.des3EncodeCBC(KeyByte, IVByte, Source);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return bs;
    }

    private static byte[] Decrypt3DES(byte[] KeyByte, byte[] IVByte,
                                      byte[] Source) throws Exception {
        byte[] bs = new byte[0];
        try {

            bs = DES3.des3DecodeCBC(KeyByte, IVByte, Source);
        } catch (Exception e1) {
            e1.printStackTrace();
            throw e1;
        }

        return bs;
    }

    /**
     * KeyByte comes from unwrapping Key, not from the generated bytes, so 3DES uses exactly what
     * the decrypting side will recover. The IV is used raw and wrapped once. Only the store's bare
     * file name goes into the envelope.
     */
    public static String EncryptData(String FullFileName, String Password,
                                     String Source) {

        // 密钥(RSA加密后)
        String Key = GetKey(FullFileName, Password);
        // 解密得到密钥字节
        byte[] KeyByte = GetKey(FullFileName, Password, Key);

        // 向量
        byte[] IVByte = GetIVToByte();
        String IV = RSAEncryData(FullFileName, Password, IVByte);

        String fileName = new File(FullFileName).getName();// 获取文件名
        fileName = Base64.encode(Encrypt(fileName));// 对文件名进行加密

        // Source is encoded by Encrypt before 3DES, which is why DecryptData runs Decrypt on the
        // 3DES output.
        String sEncrypt = Base64.encode(Encrypt3DES(KeyByte, IVByte,
                Encrypt(Source)));

        return fileName + "■※" + Key + "■※" + IV + "■※" + sEncrypt;
    }

    public static String DecryptData(String FilePath, String Password,
                                     String Source) throws Exception {

        String[] SourceArray;

        // The separator check and the exact count of four parts reject other input before any file
        // or key is used.
        if (Source.trim().indexOf("■※") == -1) {
            throw new Exception("密文格式不正确!");
        } else {
            SourceArray = Source.split("■※");

            if (SourceArray.length != 4) {
                throw new Exception("密文格式不正确!");
            }
        }
        // 解密出文件名
        String fileName = Decrypt(Base64.decode(SourceArray[0]));
        // Rejecting names that contain path parts, and the names "." and "..", keeps the store
        // lookup directly inside FilePath.
        if (!fileName.equals(new File(fileName).getName())
                || ".".equals(fileName) || "..".equals(fileName)) {
            throw new Exception("密文格式不正确!");
        }
        // 获取用于解密的证书文件

        if (FilePath.charAt(FilePath.length() - 1) != File.separatorChar) {
            FilePath += File.separator;
        }

        // FilePath now ends with the separator, so the joined path points into that directory. An
        // empty FilePath has already thrown StringIndexOutOfBoundsException at charAt(-1).
        fileName = FilePath + fileName;

        if (!new File(fileName).exists()) {
            throw new Exception("没有发现证书文件！" + fileName);
        }

        // 密钥
        byte[] KeyByte = GetKey(fileName, Password, SourceArray[1]);
        // 向量
        byte[] IVByte = RSADencryData(fileName, Password, SourceArray[2]);

        return Decrypt(Decrypt3DES(KeyByte, IVByte,
                Base64.decode(SourceArray[3])));

    }

    /**
     * Writes the UTF-8 bytes of src as one entry named "zip". Closing the stream before
     * toByteArray flushes the buffer and writes the zip directory, which the bytes would lack
     * otherwise. IO errors give an empty array.
     */
    public static byte[] Zip(String src) {

        ByteArrayOutputStream dst = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(
                new BufferedOutputStream(dst));
        byte[] bs = new byte[0];
        try {
            out.putNextEntry(new ZipEntry("zip"));
            out.write(src.getBytes("UTF-8"));
            out.closeEntry();
            out.close();
            bs = dst.toByteArray();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return bs;
    }

    /**
     * Reads only the first entry, in 2048-byte chunks, and decodes it as UTF-8; no entry or an IO
     * error gives an empty string.
     */
    public static String UnZip(byte[] b) {
        ByteArrayInputStream dst = new ByteArrayInputStream(b);
        ZipInputStream in = new ZipInputStream(new BufferedInputStream(dst));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (in.getNextEntry() != null) {

                int count;
                byte data[] = new byte[2048];
                while ((count = in.read(data, 0, data.length)) != -1) {
                    out.write(data, 0, count);
                }
                in.close();
                out.close();

                return new String(out.toByteArray(), "UTF-8");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

}
