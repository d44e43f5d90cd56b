/*
 * Plain bean holding the license terms: a machine IP, a MAC address, a maximum company count and
 * an expiry date. The test serializes it to JSON with fastjson before encryption and parses it
 * back after decryption.
 */
package com.briverex.license;

import java.util.Date;

/**
 * 授权信息：[机器IP][机器MAC][公司总数量][有效期]
 */
public class SecretMessage {

    private String ipAddress;

    private String macAddress;

    private int maxCompanyQuantity;

    /**
     * Stays null until set; the test sets it from epoch milliseconds.
     */
    private Date deadline;

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public int getMaxCompanyQuantity() {
        return maxCompanyQuantity;
    }

    public void setMaxCompanyQuantity(int maxCompanyQuantity) {
        this.maxCompanyQuantity = maxCompanyQuantity;
    }

    public Date getDeadline() {
        return deadline;
    }

    public void setDeadline(Date deadline) {
        this.deadline = deadline;
    }
}
