/*
 * Builds TLS sockets for commons-httpclient connections that present one fixed client certificate
 * and private key, and that trust only the certificates loaded from a JKS file. The first
 * createSocket call builds the SSLContext from the path given to setFileCacerts, and every
 * createSocket overload then reuses it. setFileCacerts drops the cached context, so the next
 * socket reloads the trust store. The path must be set before any socket is made, because building
 * the context reads that file.
 */
package mdfe_documentos;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * commons-httpclient socket factory that presents the client certificate and trusts only the
 * certificates of the key store file given to setFileCacerts.
 */
public class SocketFactoryDinamico implements SecureProtocolSocketFactory {

    /**
     * Opens the trust store file only; the client key is handed over directly and needs no
     * password.
     */
    private static final String SENHA_CACERTS = "changeit";

    private final X509Certificate certificate;
    private final PrivateKey privateKey;
    private String fileCacerts;
    private SSLContext ssl;

    public SocketFactoryDinamico(X509Certificate certificate, PrivateKey privateKey) {
        this.certificate = certificate;
        this.privateKey = privateKey;
    }

    public void setFileCacerts(String fileCacerts) {
        this.fileCacerts = fileCacerts;
        // Clearing the cache makes the next getSSLContext reload from the new path; otherwise an
        // earlier context would keep the old trusted certificates.
        this.ssl = null;
    }

    /**
     * Loads the JKS at fileCacerts into trust managers of the platform default algorithm and pairs
     * them with KeyManagerCertificado in a TLS context. Security exceptions are wrapped in
     * IOException to fit the createSocket signatures.
     */
    private SSLContext getSSLContext() throws IOException {
        if (ssl == null) {
            try (InputStream in = new FileInputStream(fileCacerts)) {
                KeyStore trust = KeyStore.getInstance("JKS");
                trust.load(in, SENHA_CACERTS.toCharArray());
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(trust);
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(new KeyManager[]{new KeyManagerCertificado()}, tmf.getTrustManagers(), null);
                ssl = context;
            } catch (GeneralSecurityException e) {
                throw new IOException(e.toString(), e);
            }
        }
        return ssl;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort, HttpConnectionParams params)
            throws IOException, UnknownHostException, ConnectTimeoutException {
        // Starts with an unconnected socket so that the local bind and the connect timeout from
        // params can be applied; a null params or a timeout of 0 lets connect wait without limit.
        Socket socket = getSSLContext().getSocketFactory().createSocket();
        socket.bind(new InetSocketAddress(localAddress, localPort));
        SocketAddress remote = new InetSocketAddress(host, port);
        socket.connect(remote, params == null ? 0 : params.getConnectionTimeout());
        return socket;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress clientHost, int clientPort) throws IOException, UnknownHostException {
        return getSSLContext().getSocketFactory().createSocket(host, port, clientHost, clientPort);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return getSSLContext().getSocketFactory().createSocket(host, port);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
        // Layers TLS over a socket that is already open; autoClose decides whether closing the TLS
        // socket also closes the one underneath.
        return getSSLContext().getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    /**
     * Always offers the one certificate and key the factory was built with.
     */
    private class KeyManagerCertificado implements X509KeyManager {

        @Override
        public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
            // getCertificateChain and getPrivateKey ignore the alias, so any alias yields the same
            // pair; the chain holds just the single certificate given.
            return "certificado";
        }

        @Override
        public X509Certificate[] getCertificateChain(String alias) {
            return new X509Certificate[]{certificate};
        }

        @Override
        public PrivateKey getPrivateKey(String alias) {
            return privateKey;
        }

        @Override
        public String[] getClientAliases(String keyType, Principal[] issuers) {
            return new String[]{"certificado"};
        }

        @Override
        public String[] getServerAliases(String keyType, Principal[] issuers) {
            // Returning null server aliases means this key manager serves client authentication
            // only.
            return null;
        }

        @Override
        public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
            return null;
        }
    }
}
