/*
 * Answers for the Windows-MY key store from a PKCS12 file: engineLoad opens the file named by the
 * windows-my.keystore security property, and each read goes to that loaded store, wrapping
 * KeyStoreException in IllegalStateException.
 */
package stubs.mscapi;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.Enumeration;

/**
 * STAND-IN "Windows-MY" key store: load(null, password) opens the PKCS12 file of the security
 * property windows-my.keystore with that password; entries are read-only.
 */
public class WindowsMyKeyStore extends KeyStoreSpi {

    private KeyStore arquivo;

    @Override
    public void engineLoad(InputStream stream, char[] password) throws IOException {
        // The stream is ignored and the password must open the file, whereas SunMSCAPI's own
        // Windows-MY store reads the Windows store and needs no password.
        try (InputStream in = new FileInputStream(Security.getProperty("windows-my.keystore"))) {
            arquivo = KeyStore.getInstance("PKCS12");
            arquivo.load(in, password);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    @Override
    public Key engineGetKey(String alias, char[] password) throws NoSuchAlgorithmException, UnrecoverableKeyException {
        try {
            return arquivo.getKey(alias, password);
        } catch (KeyStoreException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
        return call(() -> arquivo.getCertificateChain(alias));
    }

    @Override
    public Certificate engineGetCertificate(String alias) {
        return call(() -> arquivo.getCertificate(alias));
    }

    @Override
    public Date engineGetCreationDate(String alias) {
        return call(() -> arquivo.getCreationDate(alias));
    }

    @Override
    public Enumeration<String> engineAliases() {
        return call(() -> arquivo.aliases());
    }

    @Override
    public boolean engineContainsAlias(String alias) {
        return call(() -> arquivo.containsAlias(alias));
    }

    @Override
    public int engineSize() {
        return call(() -> arquivo.size());
    }

    @Override
    public boolean engineIsKeyEntry(String alias) {
        return call(() -> arquivo.isKeyEntry(alias));
    }

    @Override
    public boolean engineIsCertificateEntry(String alias) {
        return call(() -> arquivo.isCertificateEntry(alias));
    }

    @Override
    public String engineGetCertificateAlias(Certificate cert) {
        return call(() -> arquivo.getCertificateAlias(cert));
    }

    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
        throw new UnsupportedOperationException("read-only stand-in");
    }

    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
        throw new UnsupportedOperationException("read-only stand-in");
    }

    @Override
    public void engineSetCertificateEntry(String alias, Certificate cert) {
        throw new UnsupportedOperationException("read-only stand-in");
    }

    @Override
    public void engineDeleteEntry(String alias) {
        throw new UnsupportedOperationException("read-only stand-in");
    }

    @Override
    public void engineStore(OutputStream stream, char[] password) {
        throw new UnsupportedOperationException("read-only stand-in");
    }

    private interface Leitura<T> {
        T ler() throws KeyStoreException;
    }

    private static <T> T call(Leitura<T> leitura) {
        try {
            return leitura.ler();
        } catch (KeyStoreException e) {
            throw new IllegalStateException(e);
        }
    }
}
