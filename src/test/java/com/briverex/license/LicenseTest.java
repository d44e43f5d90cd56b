/*
 * Runs the license round trip end to end. A SecretMessage is serialized with fastjson, encrypted
 * into a license file by GenerateLicense, and then read back through DecryptMessage and
 * LicenseCheckService using the secret ring and passphrase constants. The machine-bound tests take
 * the first entry from each SystemInfoService list, so get(0) throws on a host that has no
 * non-loopback IPv4 address or no hardware address.
 */
package com.briverex.license;

import com.alibaba.fastjson.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.*;

public class LicenseTest {

    /**
     * Secret ring that pairs with the public ring licenseFor encrypts to.
     */
    private static final String KEY = "src/main/resources/secring.gpg";
    private static final String PASSWORD = "security";
    /**
     * One day ahead (86400000 ms = 24 h), computed once when the class loads.
     */
    private static final long FUTURE = System.currentTimeMillis() + 86400000L;

    private final File plain = new File("target/message-test.txt");
    private final File license = new File("target/license-test.bat");

    @After
    public void cleanUp() {
        // delete ignores missing files; license.bat is written in the working directory by
        // GenerateLicense.main.
        plain.delete();
        license.delete();
        new File("license.bat").delete();
    }

    /**
     * Writes the JSON plaintext to plain, which is kept for later comparison, and returns the
     * encrypted license path; the company count is always 3.
     */
    private String licenseFor(String ip, String mac, long deadline) throws Exception {
        SecretMessage message = new SecretMessage();
        message.setIpAddress(ip);
        message.setMacAddress(mac);
        message.setMaxCompanyQuantity(3);
        message.setDeadline(new Date(deadline));
        Files.write(plain.toPath(), JSONObject.toJSONBytes(message));
        new GenerateLicense().encrypt(plain.getPath(), "src/main/resources/pubring.gpg", license.getPath());
        return license.getPath();
    }

    @Test
    public void mainWritesLicenseThatDecryptsToMessage() throws Exception {
        GenerateLicense.main(new String[0]);
        String message = new String(Files.readAllBytes(new File("src/main/resources/message.txt").toPath()));
        // Expects main with no arguments to encrypt the resource message into license.bat.
        assertEquals(message, DecryptMessage.decrypt("license.bat", KEY, PASSWORD));
    }

    @Test
    public void writeToMessagePrintsLicenseJson() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output is captured by swapping System.out, and the finally block restores it even if
        // writeToMessage throws.
        System.setOut(new PrintStream(printed));
        try {
            GenerateLicense.writeToMessage();
        } finally {
            System.setOut(out);
        }
        SecretMessage message = JSONObject.parseObject(printed.toString(), SecretMessage.class);
        assertEquals("192.168.89.105", message.getIpAddress());
        assertEquals("02:00:00:00:00:01", message.getMacAddress());
        assertEquals(3, message.getMaxCompanyQuantity());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2019-01-01"), message.getDeadline());
    }

    @Test
    public void getMessageFromLicenseReadsItsFields() throws Exception {
        // A deadline 1000 ms after the epoch shows that reading fields does not depend on
        // validity.
        SecretMessage message = DecryptMessage.getMessageFromLicense(licenseFor("10.0.0.1", "02:00:00:00:00:02", 1000L), KEY, PASSWORD);
        // Re-serializing must reproduce the plaintext exactly, so field order and the date format
        // have to survive the round trip.
        assertEquals(new String(Files.readAllBytes(plain.toPath())), JSONObject.toJSONString(message));
    }

    @Test
    public void checkAcceptsLicenseForThisMachine() throws Exception {
        String ip = SystemInfoService.getAllIP().get(0);
        String mac = SystemInfoService.getAllMacs().get(0);
        assertTrue(LicenseCheckService.check(licenseFor(ip, mac, FUTURE), KEY, PASSWORD));
    }

    @Test
    public void checkRejectsExpiredForeignOrWrongPassword() throws Exception {
        String ip = SystemInfoService.getAllIP().get(0);
        String mac = SystemInfoService.getAllMacs().get(0);
        // Expired by one second, with this machine's own addresses.
        assertFalse(LicenseCheckService.check(licenseFor(ip, mac, System.currentTimeMillis() - 1000L), KEY, PASSWORD));
        // The IP and MAC cases each change one field and keep the other matching this machine.
        assertFalse(LicenseCheckService.check(licenseFor("203.0.113.1", mac, FUTURE), KEY, PASSWORD));
        assertFalse(LicenseCheckService.check(licenseFor(ip, "00:00:5e:00:53:01", FUTURE), KEY, PASSWORD));
        // A wrong passphrase is expected to yield false rather than an exception.
        assertFalse(LicenseCheckService.check(licenseFor(ip, mac, FUTURE), KEY, "wrong"));
    }
}
