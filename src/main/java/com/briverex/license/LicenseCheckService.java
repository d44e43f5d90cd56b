/*
 * Decides whether this machine may run under a license by gathering local IP and MAC lists,
 * decrypting the license, and then rejecting an expired deadline or an IP or MAC not found
 * locally, printing a reason and returning false.
 */
package com.briverex.license;

import java.util.Date;
import java.util.List;

/**
 * 校验License
 * 
 */
public class LicenseCheckService {

    /**
     * 校验
     * 
     * @return 校验是否通过
     */
    public static Boolean check(String licensePath, String keyPath, String password) {
        try {
        	//1、获取机器信息
            List<String> allIP = SystemInfoService.getAllIP();
            // Machine info is checked first, so an empty IP or MAC list fails before any
            // decryption is tried.
            if(allIP==null||allIP.size()<1){
            	System.out.println("获取ip出错");
            	return false;
            }
            List<String> allMacs = SystemInfoService.getAllMacs();
            if(allMacs==null||allMacs.size()<1){
            	System.out.println("获取Mac地址出错");
            	return false;
            }
            //2、解密文件
            SecretMessage message = DecryptMessage.getMessageFromLicense(licensePath, keyPath, password);
            //3、校验有效期和ip，将机器信息和解密信息比对
            if (message.getDeadline().before(new Date())){
                System.out.println("系统License时间已过期！");
                return false;
            }
            // The one registered IP only has to appear among the local addresses; extra local
            // addresses are allowed.
            if (!allIP.contains(message.getIpAddress())) {
                System.out.println("IP地址非法，与License文件中注册的IP地址不符！");
                return false;
            }
            //4、校验Mac地址,将机器信息和解密信息比对
            if (!allMacs.contains(message.getMacAddress())) {
                System.out.println("Mac地址非法，与License文件中注册的Mac地址不符！");
                return false;
            }
        }catch(Exception e){
        	// Any exception, such as an unreadable file or wrong password, yields false instead of
        	// propagating.
        	e.printStackTrace();
        	return false;
        }
       
        return true;
    }
}
