/*
 * Sends an MDF-e event XML to the state event-reception web service and keeps fields of the reply
 * in static variables. Envio_XML clears those variables, then reads the state code and URL from
 * Class_Web_Services_MDFe. It opens the Windows certificate store to build a client-certificate
 * socket factory for https and sets the MDF-e namespace on each MDFe child. Finally it calls the
 * stub and parses the reply with DOM. Callers read PROTOCOLO, MOTIVO, STATUS, CHAVE and DOC after
 * the call returns, and each call replaces the previous call's values.
 */
package mdfe;

import br.inf.portalfiscal.www.mdfe.wsdl.mdferecepcaoevento.MDFeRecepcaoEventoStub;

import java.io.IOException;
import java.io.StringReader;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLStreamException;

import mdfe_documentos.Class_Web_Services_MDFe;
import mdfe_documentos.SocketFactoryDinamico;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.util.AXIOMUtil;
import org.apache.commons.httpclient.protocol.Protocol;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Class_MDFe_Envio_XML_Evento {

    /**
     * Text of the last nProt element in the reply; null when the reply has none or the call failed
     * before reaching it.
     */
    protected static String PROTOCOLO = null;
    /**
     * Text of the last xMotivo element in the reply, null otherwise.
     */
    protected static String MOTIVO = null;
    /**
     * Text of the last cStat element in the reply, null otherwise.
     */
    protected static String STATUS = null;
    /**
     * Text of the last chMDFe element in the reply, null otherwise.
     */
    protected static String CHAVE = null;
    /**
     * Whole parsed reply, set only once DOM parsing has succeeded.
     */
    protected static Document DOC = null;

    protected static void Envio_XML(String xml) {
        try {

            // Cleared first so that a call failing inside the try block cannot leave the previous
            // call's answers in place; any field not reached stays null.
            PROTOCOLO = null;
            MOTIVO = null;
            STATUS = null;
            CHAVE = null;
            DOC = null;

            // The static fields CodigoEstado and RecepcaoEvento are read right after these two
            // calls.
            Class_Web_Services_MDFe.Sefaz();
            Class_Web_Services_MDFe.UF();

            String codigoDoEstado = Class_Web_Services_MDFe.CodigoEstado;
            String url = Class_Web_Services_MDFe.RecepcaoEvento;
            String arquivoCacertsGeradoTodosOsEstados = "cacerts";

            // Windows-MY through SunMSCAPI is the current user's Windows certificate store; load
            // gets a null stream because the keys live in that store rather than in a file.
            KeyStore ks = KeyStore.getInstance("Windows-MY", "SunMSCAPI");
            ks.load(null, Class_MDFe_Certificado_Digital.Senha_Certificado().toCharArray());
            String alias = Class_MDFe_Certificado_Digital.Certificado();

            X509Certificate certificate = (X509Certificate) ks.getCertificate(alias);
            PrivateKey privateKey = (PrivateKey) ks.getKey(alias, Class_MDFe_Certificado_Digital.Senha_Certificado().toCharArray());

            SocketFactoryDinamico socketFactoryDinamico = new SocketFactoryDinamico(certificate, privateKey);

            socketFactoryDinamico.setFileCacerts(arquivoCacertsGeradoTodosOsEstados);

            // Registering a Protocol for "https" replaces commons-httpclient's process-wide
            // handler for that scheme, so later https connections through that library go through
            // this socket factory and certificate.
            Protocol protocol = new Protocol("https", socketFactoryDinamico, 443);
            Protocol.registerProtocol("https", protocol);

            // Only direct children of the root named MDFe receive the xmlns attribute; MDFe
            // elements nested deeper are left unchanged.
            OMElement ome = AXIOMUtil.stringToOM(xml);
            Iterator<?> children = ome.getChildrenWithLocalName("MDFe");

            while (children.hasNext()) {
                OMElement omElement = (OMElement) children.next();
                if (omElement != null && "MDFe".equals(omElement.getLocalName())) {
                    omElement.addAttribute("xmlns", "http://www.portalfiscal.inf.br/mdfe", null);
                }
            }

            MDFeRecepcaoEventoStub.MdfeDadosMsg dadosMsg = new MDFeRecepcaoEventoStub.MdfeDadosMsg();
            dadosMsg.setExtraElement(ome);

            MDFeRecepcaoEventoStub.MdfeCabecMsg mdfeCabecMsg = new MDFeRecepcaoEventoStub.MdfeCabecMsg();
            mdfeCabecMsg.setCUF(codigoDoEstado);
            // The header carries the state code as cUF and declares data version "3.00".
            mdfeCabecMsg.setVersaoDados("3.00");

            MDFeRecepcaoEventoStub.MdfeCabecMsgE mdfeCabecMsgE = new MDFeRecepcaoEventoStub.MdfeCabecMsgE();
            mdfeCabecMsgE.setMdfeCabecMsg(mdfeCabecMsg);

            MDFeRecepcaoEventoStub stub = new MDFeRecepcaoEventoStub(url);
            MDFeRecepcaoEventoStub.MdfeRecepcaoEventoResult result = stub.mdfeRecepcaoEvento(dadosMsg, mdfeCabecMsgE);

            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            // The reply element is serialised with toString and parsed again into a DOM Document,
            // so getElementsByTagName can search it at any depth.
            Document doc = docBuilder.parse(new InputSource(new StringReader(result.getExtraElement().toString())));

            DOC = doc;

            NodeList nodeListProtocolo = doc.getDocumentElement().getElementsByTagName("nProt");
            NodeList nodeListMotivo = doc.getDocumentElement().getElementsByTagName("xMotivo");
            NodeList nodeListStatus = doc.getDocumentElement().getElementsByTagName("cStat");
            NodeList nodeListChave = doc.getDocumentElement().getElementsByTagName("chMDFe");

            // Each loop overwrites its field, so the last matching element wins: if two cStat
            // elements read "first" then "second", STATUS ends as "second". With no match the
            // field keeps its null.
            if (nodeListProtocolo.getLength() > 0) {
                for (int i = 0; i < nodeListProtocolo.getLength(); i++) {
                    PROTOCOLO = nodeListProtocolo.item(i).getTextContent();
                }
            }

            if (nodeListMotivo.getLength() > 0) {
                for (int i = 0; i < nodeListMotivo.getLength(); i++) {
                    MOTIVO = nodeListMotivo.item(i).getTextContent();
                }
            }

            if (nodeListStatus.getLength() > 0) {
                for (int i = 0; i < nodeListStatus.getLength(); i++) {
                    STATUS = nodeListStatus.item(i).getTextContent();
                }
            }
            
            if (nodeListChave.getLength() > 0) {
                for (int i = 0; i < nodeListChave.getLength(); i++) {
                    CHAVE = nodeListChave.item(i).getTextContent();
                }
            }

        } catch (KeyStoreException | NoSuchProviderException | IOException | NoSuchAlgorithmException | CertificateException | UnrecoverableKeyException | XMLStreamException | ParserConfigurationException | SAXException | DOMException e) {
            // Only the listed exceptions are shown in a dialog, after which the method returns
            // normally with the unreached fields still null; other runtime exceptions reach the
            // caller.
            JOptionPane.showMessageDialog(null, e.toString());
        }
    }
}
