/*
 * Produces a license file by encrypting the classpath resource message.txt with a public key read
 * from a classpath keyring, writing the result to license.bat. main creates an instance and calls
 * encryptMessage, which resolves both resource paths and passes them to encrypt. encrypt hands the
 * streams and the armor and integrity flags to the shared PgpHelper instance. writeToMessage is
 * separate: it builds a SecretMessage and prints it as JSON.
 */
package com.briverex.license;

import com.alibaba.fastjson.JSONObject;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.NoSuchProviderException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 生成License
 */
public class GenerateLicense {

    /**
     * Passed unchanged to every encryptFile call, together with integrityCheck.
     */
    private boolean isArmored = false; //是否以ASCII armor格式输出

    private boolean integrityCheck = true;  //会否启用完整性校验

    /**
     * The leading slash makes getResource resolve from the classpath root.
     */
    private String publicKeyFile = "/pubring.gpg"; //公钥文件

    private String privateKeyFile = "/secring.gpg"; //私钥文件

    /**
     * A relative path, so the file is created in the process working directory.
     */
    private String licenseFile = "license.bat"; //最终生产的授权文件

    public static void main(String[] args) throws IOException, ParseException {
        GenerateLicense generateLicense = new GenerateLicense();
        generateLicense.encryptMessage();
    }


    /**
     * 生成授权信息并以JSON输出，条件为[机器IP][机器MAC][公司总数量][有效期]
     */
    public static void writeToMessage() throws ParseException {
        SecretMessage secretMessage = new SecretMessage();
        secretMessage.setIpAddress("192.168.89.105");
        secretMessage.setMacAddress("02:00:00:00:00:01");
        secretMessage.setMaxCompanyQuantity(3);
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // The date is parsed in the default time zone, giving midnight local time.
        Date deadline=df.parse("2019-01-01");
        secretMessage.setDeadline(deadline);

        String s = JSONObject.toJSONString(secretMessage);
        System.out.println(s);
    }

    /**
     * 使用公钥加密
     */
    public void encrypt(String plainTextPath, String publicKeyPath, String encryptResultPath) throws IOException {
        FileInputStream pubKeyIs = new FileInputStream(publicKeyPath);
        FileOutputStream cipheredFileOs = new FileOutputStream(encryptResultPath);
        try {
            // Exceptions are printed rather than rethrown, so the method returns normally even
            // when encryption fails.
            PgpHelper.getInstance().encryptFile(cipheredFileOs, plainTextPath, PgpHelper.getInstance().readPublicKey(pubKeyIs), isArmored, integrityCheck);
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs whether or not encryption succeeded, closing the output before the key stream.
            cipheredFileOs.close();
            pubKeyIs.close();
        }
    }

    public void encryptMessage() throws IOException, ParseException {
        String plainTextPath = getClass().getResource("/message.txt").getPath();
        String publicKeyPath = getClass().getResource(publicKeyFile).getPath();
        encrypt(plainTextPath, publicKeyPath, licenseFile);
    }
}
