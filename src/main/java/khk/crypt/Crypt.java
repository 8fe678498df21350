/*
 * Static helpers for random values, hex text and keys, plus RSA encryption with a PKCS#12 key
 * store. Every Byte2HexString overload ends in the four-argument form, and HexString2Byte reverses
 * its output when no separator or wrap is used. The nested IV class makes random bytes and secret
 * keys with each algorithm's default size. PKCS12 opens the named store on every call, takes its
 * first alias, and encrypts with that certificate's public key or decrypts with that entry's
 * private key. Failures in the key and cipher helpers are printed and return null instead of
 * throwing.
 */
package khk.crypt;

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

/**
 * 通用类
 */
public final class Crypt {
    private Crypt() {
    }

    /*
     * 在指定的范围内筛选随机数
     */
    public static int pickRandom(int min, int max) {
        // Both ends are inclusive: Math.random() stays below 1, so with min 0 and max 3 the
        // product stays below 4 and the cast truncates it to 0, 1, 2 or 3.
        return (int) (Math.random() * (max - min + 1) + (min));
    }

    /**
     * Byte To HexString
     *
     * @param b
     */
    public static String Byte2HexString(byte[] b) {
        // A wrap of 0 turns line breaks off, so wrapStr stays null and is never read.
        return Byte2HexString(b, "", 0, null);
    }

    /**
     * Byte To HexString
     *
     * @param b
     */
    public static String Byte2HexString(byte[] b, String separator) {
        return Byte2HexString(b, separator, 0, null);
    }

    /**
     * Byte To HexString
     *
     * @param b
     */
    public static String Byte2HexString(byte[] b, String separator, int wrap) {
        return Byte2HexString(b, separator, wrap, null);
    }

    /**
     * Byte To HexString
     *
     * @param separator 分隔符
     * @param wrap      每N个字节一个换行 0则只有一行
     */
    public static String Byte2HexString(byte[] b, String separator, int wrap,
                                        String wrapStr) {
        String rs = "";
        int i;
        // A null separator counts as none, so {0x0A, 0xFF} gives "0AFF".
        if (separator == null) {
            separator = "";
        }
        if (wrap > 0) {
            if (wrapStr == null) {
                wrapStr = "\r\n";
            }
        }

        // The separator goes in before the line break, so with separator ":" and wrap 2 the bytes
        // 0A FF 01 02 become "0A:FF:", then the break, then "01:02".
        for (i = 0; i < b.length; i++) {
            if (i > 0) {
                rs += separator;
            }
            if (wrap > 0) {
                if (i > 0) {
                    if (i % wrap == 0) {// 换行
                        rs += wrapStr;
                    }
                }
            }
            // Masking with 0xFF maps a negative byte into 0..255, so -1 prints as "ff" rather than
            // a sign-extended int. A single digit gets a leading zero, which keeps two characters
            // per byte.
            String s = Integer.toHexString(b[i] & 0xFF);
            if (s.length() == 1) {
                s = "0" + s;
            }
            if (i == 0)
                rs = s;
            else
                rs += s;
        }
        // Upper-casing the whole result also changes the separator and line-break text.
        return rs.toUpperCase();
    }

    /*
     * HexString2Bytes
     * @param Value 十六进制串
     */
    public static byte[] HexString2Byte(String Value) {
        byte[] buf;
        if (Value.length() == 0) {
            buf = new byte[0];
        } else {
            // Each pair of hex characters makes one byte, so an odd length drops the last
            // character. A non-hex pair makes Integer.valueOf throw NumberFormatException.
            buf = new byte[Value.length() / 2];
            for (int i = 0; i < Value.length() / 2; i++) {
                String sTemp = Value.substring(i * 2, i * 2 + 2);
                buf[i] = (byte) (Integer.valueOf(sTemp, 16).intValue() & 0xff);
            }
        }
        return buf;
    }

    /**
     * Each of the iKeyLen picks takes one entry, with equal chance, from the comma-split pool of
     * 36 digits and upper-case letters plus four results of Chinese.RandomHanZi(1). A length of
     * zero or less gives an empty string.
     */
    public static String GetRandomText(int iKeyLen) {
        String Vchar = "0,1,2,3,4,5,6,7,8,9,A,B,C,D,E,F,G,H,I,J,K,L,M,N,O,P,Q,R,S,T,U,V,W,X,Y,Z";
        try {
            Vchar += "," + new String(Chinese.RandomHanZi(1).getBytes("UTF-8"), "UTF-8"); // 汉字
            Vchar += "," + new String(Chinese.RandomHanZi(1).getBytes("UTF-8"), "UTF-8"); // 汉字
            Vchar += "," + new String(Chinese.RandomHanZi(1).getBytes("UTF-8"), "UTF-8"); // 汉字
            Vchar += "," + new String(Chinese.RandomHanZi(1).getBytes("UTF-8"), "UTF-8"); // 汉字
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String[] ss = Vchar.split(",");// 将字符串转换成String数组
        String rs = "";
        int iNum;
        for (int i = 0; i < iKeyLen; i++) {
            iNum = pickRandom(0, ss.length - 1);
            rs += ss[iNum];
        }
        return rs;
    }

    /**
     * 初始向量类
     */
    public static final class IV {
        private IV() {
        }

        /**
         * @Description: 随机生成初始向量
         * @param len 生成len个字节的向量
         */
        public static byte[] generateIV(int len) {
            // Draws len bytes from a new SecureRandom; a len of 0 gives an empty array and a
            // negative len throws NegativeArraySizeException.
            SecureRandom random = new SecureRandom();
            byte[] iv = new byte[len];
            random.nextBytes(iv);
            return iv;
        }

        /**
         * Returns the encoded bytes of a fresh key at the provider's default size for Algorithms,
         * or null when no provider knows that name.
         */
        public static byte[] generateKey(String Algorithms) {
            byte[] rs = null;
            KeyGenerator gen;
            try {
                gen = KeyGenerator.getInstance(Algorithms);
                SecretKey key = gen.generateKey();
                rs = key.getEncoded();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            return rs;
        }

        public static byte[] generateKey64() {
            return generateKey("DES");
        }

        public static byte[] generateKey128() {
            return generateKey("RC2");
        }

        public static byte[] generateKey192() {
            return generateKey("DESede");
        }

        public static byte[] generateKey256() {
            return generateKey("HmacSHA256");
        }

        public static byte[] generateKey384() {
            return generateKey("HmacSHA384");
        }

        public static byte[] generateKey512() {
            return generateKey("HmacSHA512");
        }


    }

    /**
     * 证书
     *
     */
    public static final class PKCS12 {
        private PKCS12() {
        }

        /**
         * PKCS#1 v1.5 padding limits byteSource to the key size in bytes minus 11, for example 245
         * bytes for a 2048-bit key. Any failure returns null, including an oversized input, a
         * missing file, a wrong password or an empty store.
         */
        public static byte[] encrypt(String APfxFileName, String APfxPassword,
                                     byte[] byteSource) {
            byte[] rs = null;
            try {
                // 读取pfx证书
                KeyStore ks = KeyStore.getInstance("PKCS12");
                try (FileInputStream fis = new FileInputStream(new File(APfxFileName))) {
                    ks.load(fis, APfxPassword.toCharArray());
                }
                // 获取公钥
                String alias = ks.aliases().nextElement();
                Certificate cert = ks.getCertificate(alias);

                PublicKey publicKey = cert.getPublicKey();

                // 加密
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.ENCRYPT_MODE, publicKey);
                rs = cipher.doFinal(byteSource);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return rs;
        }

        /**
         * The same password opens both the store and the key entry. If the first alias holds no
         * private key, getKey returns null and cipher.init fails, which also ends in null.
         */
        public static byte[] decrypt(String APfxFileName, String APfxPassword,
                                     byte[] byteSource) {
            byte[] rs = null;
            try {
                // 读取pfx证书
                KeyStore ks = KeyStore.getInstance("PKCS12");
                try (FileInputStream fis = new FileInputStream(new File(APfxFileName))) {
                    ks.load(fis, APfxPassword.toCharArray());
                }
                // 获取私钥
                String alias = ks.aliases().nextElement();
                PrivateKey privateKey = (PrivateKey) ks.getKey(alias,
                        APfxPassword.toCharArray());

                // 解密
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.DECRYPT_MODE, privateKey);
                rs = cipher.doFinal(byteSource);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return rs;
        }
    }
}
