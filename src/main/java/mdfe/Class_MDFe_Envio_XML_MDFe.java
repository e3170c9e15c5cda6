/*
 * Sends an MDF-e batch XML to the state reception web service and keeps the receipt number, status
 * and reason from the reply in static fields. Envio_XML first builds the QR code from the
 * unmodified XML through GET_QRCODE, which uses getMDFe to unmarshal it into TEnviMDFe. It then
 * inserts an empty infMDFeSupl/qrCodMDFe block after infMDFe, parses the text with Axiom and adds
 * the QR code there as CDATA. It sets up the Windows-store client certificate for https and stores
 * the exact XML sent in XML_ENVIADO. It then calls mdfeRecepcaoLote and reads nRec, xMotivo and
 * cStat from the reply.
 */
package mdfe;

import br.inf.portalfiscal.mdfe.TEnviMDFe;
import br.inf.portalfiscal.www.mdfe.wsdl.mdferecepcao.MDFeRecepcaoStub;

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
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.transform.stream.StreamSource;

import mdfe_documentos.Class_Web_Services_MDFe;
import mdfe_documentos.SocketFactoryDinamico;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.OMText;
import org.apache.axiom.om.util.AXIOMUtil;
import org.apache.commons.httpclient.protocol.Protocol;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Class_MDFe_Envio_XML_MDFe {

    /**
     * Receipt number from the last nRec element of the reply; null when the reply has none or the
     * call failed before reaching it.
     */
    protected static String RECIBO = null;
    protected static String MOTIVO = null;
    protected static String STATUS = null;
    /**
     * Serialised Axiom tree as handed to the stub, with namespace attribute and QR code; null if
     * the call fails before that point.
     */
    protected static String XML_ENVIADO = null;
    

    protected static void Envio_XML(String xml) {
        try {

            // Cleared first so a failing call cannot leave the previous call's results behind.
            RECIBO = null;
            MOTIVO = null;
            STATUS = null;
            XML_ENVIADO = null;

            Class_Web_Services_MDFe.Sefaz();
            Class_Web_Services_MDFe.UF();

            String codEstado = Class_Web_Services_MDFe.CodigoEstado;
            String url = Class_Web_Services_MDFe.MdfeRecepcao;
            String arquivoCacertsGeradoTodosOsEstados = "cacerts";
            // Runs on the XML before the replace below, because the key comes from the infMDFe Id
            // of the original text. On failure it returns an empty string and the send still goes
            // ahead with an empty QR code.
            String qrCode = GET_QRCODE(xml);

            // String.replace changes every occurrence, e.g. "...</infMDFe></MDFe>" becomes
            // "...</infMDFe><infMDFeSupl><qrCodMDFe><![CDATA[]]></qrCodMDFe></infMDFeSupl></MDFe>".
            // The empty CDATA only makes qrCodMDFe exist; the real code is added as a child
            // further down.
            xml = xml.replace("</infMDFe>","</infMDFe><infMDFeSupl><qrCodMDFe><![CDATA[]]></qrCodMDFe></infMDFeSupl>");
            
            System.out.println("xml " + xml);
            
            // Same Windows-store certificate lookup as for events: the alias selects both the
            // certificate and its private key.
            KeyStore ks = KeyStore.getInstance("Windows-MY", "SunMSCAPI");
            ks.load(null, Class_MDFe_Certificado_Digital.Senha_Certificado().toCharArray());
            String alias = Class_MDFe_Certificado_Digital.Certificado();

            X509Certificate certificate = (X509Certificate) ks.getCertificate(alias);
            PrivateKey privateKey = (PrivateKey) ks.getKey(alias, Class_MDFe_Certificado_Digital.Senha_Certificado().toCharArray());

            SocketFactoryDinamico socketFactoryDinamico = new SocketFactoryDinamico(certificate, privateKey);

            socketFactoryDinamico.setFileCacerts(arquivoCacertsGeradoTodosOsEstados);

            Protocol protocol = new Protocol("https", socketFactoryDinamico, 443);
            // Replaces commons-httpclient's process-wide "https" handler, so later https
            // connections through that library use this certificate.
            Protocol.registerProtocol("https", protocol);

            OMFactory f         = OMAbstractFactory.getOMFactory();
            // The QR code becomes a CDATA text node, so characters such as & are carried inside a
            // CDATA section instead of being escaped.
            OMText omt    = f.createOMText(qrCode, XMLStreamConstants.CDATA);
            
            OMElement ome = AXIOMUtil.stringToOM(xml);

            // Only direct MDFe children of the root are handled. Each one gets the namespace
            // attribute, and every qrCodMDFe under its infMDFeSupl children is given the same omt
            // node.
            Iterator<?> children = ome.getChildrenWithLocalName("MDFe");
            while (children.hasNext()) {

                OMElement omElement = (OMElement) children.next();
                
                Iterator<?> itInfSupl = omElement.getChildrenWithLocalName("infMDFeSupl");
                
                if (omElement != null && "MDFe".equals(omElement.getLocalName())) {
                    omElement.addAttribute("xmlns", "http://www.portalfiscal.inf.br/mdfe", null);
                }
                
                // Puts the QR code as CDATA into infMDFeSupl/qrCodMDFe
                while (itInfSupl.hasNext()) {
                    Object elementInfSupl = itInfSupl.next();
                    if (elementInfSupl instanceof OMElement) {
                        OMElement omElementInfSupl = (OMElement) elementInfSupl;
                        Iterator<?> itqrCode = omElementInfSupl.getChildrenWithLocalName("qrCodMDFe");
                        while (itqrCode.hasNext()) {
                            Object elementQrCode = itqrCode.next();
                            if (elementQrCode instanceof OMElement) {
                                OMElement omElementQrCode = (OMElement) elementQrCode;
                                omElementQrCode.addChild(omt);
                            }
                        }
                    }
                }
            }

            // Taken after all edits and before the call, so it records what was sent even if the
            // call or the reply parsing then fails.
            XML_ENVIADO = ome.toString();

            MDFeRecepcaoStub.MdfeDadosMsg dadosMsg = new MDFeRecepcaoStub.MdfeDadosMsg();
            dadosMsg.setExtraElement(ome);

            MDFeRecepcaoStub.MdfeCabecMsg mdfeCabecMsg = new MDFeRecepcaoStub.MdfeCabecMsg();
            mdfeCabecMsg.setCUF(codEstado);
            // Header with the state code as cUF and data version "3.00".
            mdfeCabecMsg.setVersaoDados("3.00");

            MDFeRecepcaoStub.MdfeCabecMsgE mdfeCabecMsgE = new MDFeRecepcaoStub.MdfeCabecMsgE();
            mdfeCabecMsgE.setMdfeCabecMsg(mdfeCabecMsg);

            MDFeRecepcaoStub stub = new MDFeRecepcaoStub(url);
            MDFeRecepcaoStub.MdfeRecepcaoLoteResult result = stub.mdfeRecepcaoLote(dadosMsg, mdfeCabecMsgE);

            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            // The reply is serialised and parsed again into DOM so the tags can be found at any
            // depth.
            Document doc = docBuilder.parse(new InputSource(new StringReader(result.getExtraElement().toString())));  
            NodeList nodeListNumero = doc.getDocumentElement().getElementsByTagName("nRec");
            NodeList nodeListMotivo = doc.getDocumentElement().getElementsByTagName("xMotivo");
            NodeList nodeListStatus = doc.getDocumentElement().getElementsByTagName("cStat");

            // Each loop overwrites its field, so the last match wins; with no match the field
            // stays null.
            if (nodeListNumero.getLength() > 0) {
                for (int i = 0; i < nodeListNumero.getLength(); i++) {
                    RECIBO = nodeListNumero.item(i).getTextContent();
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

        } catch (KeyStoreException | NoSuchProviderException | IOException | NoSuchAlgorithmException | CertificateException | UnrecoverableKeyException | XMLStreamException | ParserConfigurationException | SAXException | DOMException e) {
            // Listed exceptions end in a dialog and a normal return; others reach the caller.
            JOptionPane.showMessageDialog(null, e.toString());
        }
    }
    
    /**
     * Returns the QR code text for the key in the XML, or "" when unmarshalling gives null or
     * anything throws, after showing an error dialog. The key is the infMDFe Id with "MDFe"
     * removed: "MDFe" followed by 44 digits yields the 44 digits, which are passed with "2" to
     * Class_MDFe_Gerar_QR_CODE.QR_CODE.
     */
    private static String GET_QRCODE(String xml){
        
        String info = "";
        
        try {
            
            TEnviMDFe enviMDFe = getMDFe(xml);
            
            if ( enviMDFe != null ){

                String chave = enviMDFe.getMDFe().getInfMDFe().getId().replace("MDFe", "");

                info = Class_MDFe_Gerar_QR_CODE.QR_CODE(chave,"2");

            }   
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, e.toString());
        }
        
        return info;
    }
    
    /**
     * Unmarshals with TEnviMDFe given as the declared type, so the value is returned whatever the
     * root element is named; a JAXBException is rethrown as a plain Exception carrying only its
     * text.
     */
    private static TEnviMDFe getMDFe(String xml) throws Exception {
        
        try {

            JAXBContext context = JAXBContext.newInstance(TEnviMDFe.class);

            Unmarshaller unmarshaller = context.createUnmarshaller();

            TEnviMDFe enviMDFe = unmarshaller.
                unmarshal(new StreamSource(new StringReader(xml)), 
                  TEnviMDFe.class).getValue();

            return enviMDFe;

        } catch(JAXBException ex) {
            throw new Exception(ex.toString());
        }
    }
}
