/*
 * Wraps Bouncy Castle OpenPGP so that a file can be encrypted to one recipient's public key and
 * read back with the matching passphrase-protected secret key. readPublicKey picks the recipient
 * subkey that encryptFile needs. decryptFileAndReturnEncryptedData takes that output, together
 * with the secret key ring, and returns the plaintext bytes. The class has no fields apart from
 * the shared instance, so separate calls share no state.
 */
package com.briverex.license;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRingCollection;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.bc.BcPGPObjectFactory;
import org.bouncycastle.openpgp.operator.bc.BcKeyFingerprintCalculator;
import org.bouncycastle.openpgp.operator.bc.BcPBESecretKeyDecryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPDataEncryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPDigestCalculatorProvider;
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyDataDecryptorFactory;
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyKeyEncryptionMethodGenerator;
import org.bouncycastle.util.io.Streams;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

/**
 * OpenPGP加解密工具（Bouncy Castle）
 */
public class PgpHelper {

    /**
     * Created when the class loads; since the class holds no per-call state, this one instance can
     * serve every caller.
     */
    private static final PgpHelper INSTANCE = new PgpHelper();

    public static PgpHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 读取公钥文件中用于加密的子密钥
     */
    public PGPPublicKey readPublicKey(InputStream in) throws IOException, PGPException {
        // getDecoderStream accepts both ASCII-armored and binary key files; rings are scanned in
        // collection order and the first match wins.
        PGPPublicKeyRingCollection rings = new PGPPublicKeyRingCollection(PGPUtil.getDecoderStream(in), new BcKeyFingerprintCalculator());
        for (PGPPublicKeyRing ring : rings) {
            for (PGPPublicKey key : ring) {
                // Primary keys are skipped, so a ring whose only encryption-capable key is its
                // primary key yields nothing; a ring with a primary signing key plus an encryption
                // subkey returns the subkey.
                if (key.isEncryptionKey() && !key.isMasterKey()) {
                    return key;
                }
            }
        }
        // Reached when no ring holds a non-primary encryption key, which includes empty key input.
        throw new PGPException("No encryption key found in key ring");
    }

    /**
     * 将文件内容加密为OpenPGP消息写入out
     */
    public void encryptFile(OutputStream out, String fileName, PGPPublicKey encKey, boolean armor, boolean withIntegrityCheck)
            throws IOException, NoSuchProviderException, PGPException {
        // With armor, output goes through an armoring wrapper that must be closed to write its
        // footer; without it, bytes go straight to out, which this method leaves open.
        OutputStream target = armor ? new ArmoredOutputStream(out) : out;
        // A fresh AES-256 session key is used for each message, and the MDC integrity packet is
        // added only when requested.
        PGPEncryptedDataGenerator generator = new PGPEncryptedDataGenerator(new BcPGPDataEncryptorBuilder(PGPEncryptedData.AES_256)
                .setWithIntegrityPacket(withIntegrityCheck).setSecureRandom(new SecureRandom()));
        // The session key is encrypted to this single recipient key only.
        generator.addMethod(new BcPublicKeyKeyEncryptionMethodGenerator(encKey));
        // A 65536-byte (1 << 16) buffer makes the generator write partial-length packets, so the
        // total length need not be known in advance.
        OutputStream encrypted = generator.open(target, new byte[1 << 16]);
        // The named file is read from disk and wrapped, uncompressed, in a binary literal packet.
        PGPUtil.writeFileToLiteralData(encrypted, PGPLiteralData.BINARY, new File(fileName));
        // The encrypted stream must be closed before the armor wrapper, or the armor footer would
        // precede the final packets.
        encrypted.close();
        if (armor) {
            target.close();
        }
    }

    /**
     * 用私钥（及其密码）解密OpenPGP消息，返回明文
     */
    public byte[] decryptFileAndReturnEncryptedData(InputStream in, InputStream keyIn, char[] passwd)
            throws IOException, NoSuchProviderException, PGPException {
        // The first packet object must be an encrypted-data list; anything else makes the cast
        // throw ClassCastException.
        PGPEncryptedDataList list = (PGPEncryptedDataList) new BcPGPObjectFactory(PGPUtil.getDecoderStream(in)).nextObject();
        PGPSecretKeyRingCollection secretKeys = new PGPSecretKeyRingCollection(PGPUtil.getDecoderStream(keyIn), new BcKeyFingerprintCalculator());
        for (Object data : list) {
            PGPPublicKeyEncryptedData encrypted = (PGPPublicKeyEncryptedData) data;
            // Recipient entries are tried in order, matched by key ID; entries with no secret key
            // in the ring are skipped.
            PGPSecretKey secretKey = secretKeys.getSecretKey(encrypted.getKeyID());
            if (secretKey == null) {
                continue;
            }
            // The passphrase unlocks the private key; a wrong passphrase fails here with a
            // PGPException.
            PGPPrivateKey key = secretKey.extractPrivateKey(new BcPBESecretKeyDecryptorBuilder(new BcPGPDigestCalculatorProvider()).build(passwd));
            InputStream clear = encrypted.getDataStream(new BcPublicKeyDataDecryptorFactory(key));
            // The decrypted stream must begin with a literal packet; compressed content would fail
            // the cast, but encryptFile never compresses.
            PGPLiteralData literal = (PGPLiteralData) new BcPGPObjectFactory(clear).nextObject();
            // The whole plaintext is held in memory.
            byte[] bytes = Streams.readAll(literal.getInputStream());
            // The MDC can only be checked once all data has been read, so verify follows readAll;
            // messages without integrity protection are returned unchecked.
            if (encrypted.isIntegrityProtected() && !encrypted.verify()) {
                throw new PGPException("Message failed integrity check");
            }
            return bytes;
        }
        // Reached when no recipient entry matches a key in the secret ring.
        throw new PGPException("No secret key found for message");
    }
}
