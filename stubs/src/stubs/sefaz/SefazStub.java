/*
 * Answers the three MDF-e SOAP 1.2 operations over TLS with client authentication: Responder
 * parses the request, copies the first element inside mdfeDadosMsg into a document of its own and
 * passes it, chosen by path, to Lote, Recibo or Evento. Lote files a protMDFe under a fresh
 * receipt number that Recibo later returns, and Evento accepts events only for keys Lote
 * authorised, so the three maps link the calls in that order.
 */
package stubs.sefaz;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * STAND-IN for the SEFAZ MDF-e 3.00 web services (SVRS), for runs and tests on this machine
 * only. An HTTPS server that asks for the client certificate and answers the three SOAP 1.2
 * operations from what it receives: a lot (MDFeRecepcao) is checked (signature of infMDFe, access
 * key of 44 digits with its modulo-11 check digit, Id = "MDFe" + key) and answered with a receipt;
 * a receipt (MDFeRetRecepcao) is answered with the protMDFe of the check (100 or the rejection);
 * an event (MDFeRecepcaoEvento) is checked (signature of infEvento, key authorised here, nProt,
 * not yet cancelled or closed) and answered with retEventoMDFe. What it authorises lives in
 * memory. Start: java -cp target/test-classes stubs.sefaz.SefazStub [port], from the project's
 * root after stubs/setup.sh.
 */
public class SefazStub {

    private static final String NS = "http://www.portalfiscal.inf.br/mdfe";
    private static final String DS = "http://www.w3.org/2000/09/xmldsig#";

    private final HttpsServer server;
    private final AtomicLong numero = new AtomicLong(System.currentTimeMillis() % 100000000000L * 1000);
    /** key -> authorisation protocol */
    private final Map<String, String> autorizados = new ConcurrentHashMap<>();
    /** key -> event type registered (110111 cancel, 110112 close) */
    private final Map<String, String> eventos = new ConcurrentHashMap<>();
    /** receipt -> protMDFe */
    private final Map<String, String> recibos = new ConcurrentHashMap<>();

    public SefazStub(int porta) throws Exception {
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Client certificates are trusted only if they are in clientes.jks, while SEFAZ accepts
        // ICP-Brasil certificates.
        ssl.init(Chaves("stubs/keys/sefaz.p12"), Confia("stubs/keys/clientes.jks"), null);
        server = HttpsServer.create(new InetSocketAddress("localhost", porta), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl) {
            @Override
            public void configure(HttpsParameters params) {
                SSLParameters p = ssl.getDefaultSSLParameters();
                p.setNeedClientAuth(true);
                params.setSSLParameters(p);
            }
        });
        server.createContext("/ws/MDFeRecepcao/MDFeRecepcao.asmx", ex -> Responder(ex, "MDFeRecepcao", "mdfeRecepcaoLoteResult"));
        server.createContext("/ws/MDFeRetRecepcao/MDFeRetRecepcao.asmx", ex -> Responder(ex, "MDFeRetRecepcao", "mdfeRetRecepcaoResult"));
        server.createContext("/ws/MDFeRecepcaoEvento/MDFeRecepcaoEvento.asmx", ex -> Responder(ex, "MDFeRecepcaoEvento", "mdfeRecepcaoEventoResult"));
        server.start();
    }

    public int Porta() {
        return server.getAddress().getPort();
    }

    public void Parar() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        SefazStub stub = new SefazStub(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("SEFAZ stand-in on https://localhost:" + stub.Porta());
    }

    private static javax.net.ssl.KeyManager[] Chaves(String arquivo) throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(Carregar(arquivo), "changeit".toCharArray());
        return kmf.getKeyManagers();
    }

    private static javax.net.ssl.TrustManager[] Confia(String arquivo) throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(Carregar(arquivo));
        return tmf.getTrustManagers();
    }

    private static KeyStore Carregar(String arquivo) throws Exception {
        try (InputStream in = new FileInputStream(arquivo)) {
            KeyStore ks = KeyStore.getInstance("JKS");
            ks.load(in, "changeit".toCharArray());
            return ks;
        }
    }

    private void Responder(HttpExchange ex, String servico, String resultado) throws IOException {
        String corpo;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(ex.getRequestBody().readAllBytes()));
            // The payload is checked as a document of its own, without the envelope's namespaces.
            Document payload = dbf.newDocumentBuilder().newDocument();
            NodeList filhos = doc.getElementsByTagNameNS("*", "mdfeDadosMsg").item(0).getChildNodes();
            for (int i = 0; i < filhos.getLength() && payload.getDocumentElement() == null; i++) {
                if (filhos.item(i) instanceof Element) {
                    payload.appendChild(payload.importNode(filhos.item(i), true));
                }
            }
            Element dados = payload.getDocumentElement();
            String retorno = switch (servico) {
                case "MDFeRecepcao" -> Lote(dados);
                case "MDFeRetRecepcao" -> Recibo(Texto(dados, "nRec"));
                default -> Evento(dados);
            };
            corpo = "<soap12:Envelope xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\"><soap12:Body>"
                    + "<" + resultado + " xmlns=\"http://www.portalfiscal.inf.br/mdfe/wsdl/" + servico + "\">" + retorno
                    + "</" + resultado + "></soap12:Body></soap12:Envelope>";
        } catch (Exception e) {
            corpo = "<soap12:Envelope xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\"><soap12:Body><soap12:Fault>"
                    + "<soap12:Code><soap12:Value>soap12:Sender</soap12:Value></soap12:Code><soap12:Reason><soap12:Text xml:lang=\"pt\">"
                    + e + "</soap12:Text></soap12:Reason></soap12:Fault></soap12:Body></soap12:Envelope>";
        }
        byte[] bytes = corpo.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Checks each MDFe of the lot and keeps the protMDFe of the check under a new receipt. */
    private String Lote(Element dados) {
        Element mdfe = (Element) dados.getElementsByTagNameNS(NS, "MDFe").item(0);
        Element inf = (Element) mdfe.getElementsByTagNameNS(NS, "infMDFe").item(0);
        String id = inf.getAttribute("Id");
        String chave = id.replaceFirst("^MDFe", "");
        String tpAmb = Texto(inf, "tpAmb");

        String cStat, xMotivo, nProt = null;
        // Only the signature, the Id form, the check digit and duplicates are checked; SEFAZ also
        // validates the XML against its schema and many field rules before authorising.
        if (!Assinado(inf)) {
            cStat = "297";
            xMotivo = "Rejeicao: Assinatura difere do calculado";
        } else if (!id.matches("MDFe\\d{44}")) {
            cStat = "502";
            xMotivo = "Rejeicao: Erro na Chave de Acesso - Campo Id nao corresponde a concatenacao dos campos correspondentes";
        } else if (Modulo11(chave.substring(0, 43)) != chave.charAt(43) - '0') {
            cStat = "236";
            xMotivo = "Rejeicao: Chave de Acesso com digito verificador invalido";
        } else if (autorizados.containsKey(chave)) {
            cStat = "204";
            xMotivo = "Rejeicao: Duplicidade de MDF-e [nProt:" + autorizados.get(chave) + "]";
        } else {
            cStat = "100";
            xMotivo = "Autorizado o uso do MDF-e";
            nProt = Numero();
            autorizados.put(chave, nProt);
        }
        String recibo = Numero();
        recibos.put(recibo, "<protMDFe versao=\"3.00\"><infProt><tpAmb>" + tpAmb + "</tpAmb><verAplic>STUB</verAplic><chMDFe>" + chave
                + "</chMDFe><dhRecbto>" + Agora() + "</dhRecbto>" + (nProt == null ? "" : "<nProt>" + nProt + "</nProt>")
                + "<cStat>" + cStat + "</cStat><xMotivo>" + xMotivo + "</xMotivo></infProt></protMDFe>");
        return "<retEnviMDFe xmlns=\"" + NS + "\" versao=\"3.00\"><tpAmb>" + tpAmb + "</tpAmb><cUF>" + Texto(inf, "cUF")
                + "</cUF><verAplic>STUB</verAplic><cStat>103</cStat><xMotivo>Lote recebido com sucesso</xMotivo><infRec><nRec>"
                + recibo + "</nRec><dhRecbto>" + Agora() + "</dhRecbto><tMed>1</tMed></infRec></retEnviMDFe>";
    }

    private String Recibo(String recibo) {
        String prot = recibos.get(recibo);
        // tpAmb is fixed at 2 here whatever the lot carried, while SEFAZ answers with its own
        // environment.
        return "<retConsReciMDFe xmlns=\"" + NS + "\" versao=\"3.00\"><tpAmb>2</tpAmb><verAplic>STUB</verAplic><nRec>" + recibo + "</nRec>"
                + (prot == null ? "<cStat>106</cStat><xMotivo>Lote nao localizado</xMotivo>"
                        : "<cStat>104</cStat><xMotivo>Lote processado</xMotivo>" + prot) + "</retConsReciMDFe>";
    }

    /** Registers a cancel (110111) or close (110112) of a key authorised here. */
    private String Evento(Element dados) {
        Element inf = (Element) dados.getElementsByTagNameNS(NS, "infEvento").item(0);
        String chave = Texto(inf, "chMDFe");
        String tpEvento = Texto(inf, "tpEvento");

        String cStat, xMotivo, nProt = null;
        if (!Assinado(inf)) {
            cStat = "297";
            xMotivo = "Rejeicao: Assinatura difere do calculado";
        } else if (!autorizados.containsKey(chave)) {
            cStat = "217";
            xMotivo = "Rejeicao: MDF-e nao consta na base de dados da SEFAZ";
        } else if (!autorizados.get(chave).equals(Texto(inf, "nProt"))) {
            cStat = "222";
            xMotivo = "Rejeicao: Protocolo de Autorizacao de Uso difere do cadastrado";
        } else if ("110111".equals(eventos.get(chave))) {
            cStat = "218";
            xMotivo = "Rejeicao: MDF-e ja esta cancelado";
        } else if ("110112".equals(eventos.get(chave))) {
            cStat = "609";
            xMotivo = "Rejeicao: MDF-e ja esta encerrado";
        } else {
            cStat = "135";
            xMotivo = "Evento registrado e vinculado a MDF-e";
            nProt = Numero();
            // Any tpEvento is recorded without checking its detEvento or nSeqEvento, while SEFAZ
            // validates each event type's own fields.
            eventos.put(chave, tpEvento);
        }
        return "<retEventoMDFe xmlns=\"" + NS + "\" versao=\"3.00\"><infEvento><tpAmb>" + Texto(inf, "tpAmb") + "</tpAmb><verAplic>STUB</verAplic>"
                + "<cOrgao>" + Texto(inf, "cOrgao") + "</cOrgao><cStat>" + cStat + "</cStat><xMotivo>" + xMotivo + "</xMotivo><chMDFe>" + chave
                + "</chMDFe><tpEvento>" + tpEvento + "</tpEvento><nSeqEvento>" + Texto(inf, "nSeqEvento") + "</nSeqEvento><dhRegEvento>" + Agora()
                + "</dhRegEvento>" + (nProt == null ? "" : "<nProt>" + nProt + "</nProt>") + "</infEvento></retEventoMDFe>";
    }

    /** Validates the Signature beside the signed element, with the certificate it carries. */
    private static boolean Assinado(Element assinado) {
        try {
            NodeList assinaturas = ((Element) assinado.getParentNode()).getElementsByTagNameNS(DS, "Signature");
            if (assinaturas.getLength() == 0) {
                return false;
            }
            assinado.setIdAttribute("Id", true);
            DOMValidateContext context = new DOMValidateContext(new KeySelector() {
                @Override
                public KeySelectorResult select(KeyInfo keyInfo, Purpose purpose, AlgorithmMethod method, XMLCryptoContext context) {
                    // The key comes from the certificate inside the signature, with no chain or
                    // issuer check, unlike SEFAZ, which requires an ICP-Brasil certificate for the
                    // signer.
                    X509Certificate cert = (X509Certificate) ((X509Data) keyInfo.getContent().get(0)).getContent().get(0);
                    Key chave = cert.getPublicKey();
                    return () -> chave;
                }
            }, assinaturas.item(0));
            context.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE);
            XMLSignature assinatura = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(context);
            return assinatura.getSignedInfo().getReferences().get(0).getURI().equals("#" + assinado.getAttribute("Id"))
                    && assinatura.validate(context);
        } catch (Exception e) {
            return false;
        }
    }

    private static int Modulo11(String codigo) {
        int total = 0, peso = 2;
        for (int i = codigo.length() - 1; i >= 0; i--) {
            total += (codigo.charAt(i) - '0') * peso;
            peso = peso == 9 ? 2 : peso + 1;
        }
        int resto = total % 11;
        return resto < 2 ? 0 : 11 - resto;
    }

    private static String Texto(Element elemento, String tag) {
        NodeList nodes = elemento.getElementsByTagNameNS("*", tag);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
    }

    private String Numero() {
        return String.format("%015d", numero.incrementAndGet());
    }

    private static String Agora() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(new Date());
    }
}
