/*
 * Turns an encrypted license file into a SecretMessage: the license and private key files are
 * opened as streams, passed with the key password to the shared PgpHelper instance, and the
 * decrypted result becomes a string that is parsed as JSON.
 */
package com.briverex.license;

import com.alibaba.fastjson.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Descrip：解密工具类
 */

public class DecryptMessage {

    /**
     * 解密文件，获取加密信息 getEncryptedData()
     * 
     * @param filepath license文件路径
     * @param keyPath 私钥文件路径
     * @param password 私钥密码
     * @return 解密后的明文
     * @throws Exception
     */
    public static String decrypt(String filepath, String keyPath, String password) throws Exception {

        InputStream cryptIn = new FileInputStream(filepath);
        InputStream privKeyIn = new FileInputStream(keyPath);
        return new String(
                PgpHelper.getInstance().decryptFileAndReturnEncryptedData(cryptIn, privKeyIn, password.toCharArray()));

    }

    /**
     * <p>
     * Descrip:通过licensePath解析出message
     * <p>
     * 
     */
    public static SecretMessage getMessageFromLicense(String licensePath, String keyPath, String password)
            throws Exception {
        String str = decrypt(licensePath, keyPath, password);
        // Fastjson maps the decrypted JSON fields onto SecretMessage properties; any decryption or
        // parsing failure is thrown on to the caller.
        return JSONObject.parseObject(str, SecretMessage.class);
    }

}
