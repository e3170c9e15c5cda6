/*
 * Queries the MDF-e receipt-return web service for a receipt number and stores the answer in
 * static fields, which callers read after Envio_XML returns. The call authenticates with a
 * certificate and private key from the Windows certificate store. It builds the consReciMDFe
 * request with JAXB, sends it through the Axis2 stub to the URL chosen by Class_Web_Services_MDFe,
 * and parses the reply with DOM. Each call overwrites the previous results, and errors are shown
 * in a dialog instead of being thrown.
 */
package mdfe;

import br.inf.portalfiscal.mdfe.consulta.ObjectFactory;
import br.inf.portalfiscal.mdfe.consulta.TConsReciMDFe;
import br.inf.portalfiscal.www.mdfe.wsdl.mdferetrecepcao.MDFeRetRecepcaoStub;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.swing.JOptionPane;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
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

public class Class_MDFe_Consultar_XML {
    
    /**
     * STATUS, PROTOCOLO and MOTIVO hold the cStat, nProt and xMotivo text of the last reply; each
     * stays null when its tag is absent or the query failed before parsing.
     */
    protected static String STATUS = null; 
    protected static String PROTOCOLO = null;
    protected static String MOTIVO = null;
    /**
     * Whole reply element as a string, set only after the reply has parsed.
     */
    protected static String XML_RETORNO = null;
    /**
     * Text of the reply's dhRecbto element, written by the same last-match loop as the other
     * results.
     */
    protected static String DH_RECEBIMENTO;
    
    protected static void Envio_XML(String recibo){
        try {
            
            // Cleared first, so a failed query leaves nulls instead of the previous reply's
            // values.
            STATUS = null; 
            PROTOCOLO = null;
            MOTIVO = null;
            XML_RETORNO = null;
            
            // Both run before the state code and the service URL are read from that class's fields
            // below.
            Class_Web_Services_MDFe.Sefaz();
            Class_Web_Services_MDFe.UF();
            
            String codEstado = Class_Web_Services_MDFe.CodigoEstado;
            String url = Class_Web_Services_MDFe.MdfeRetRecepcao;
            String arquivoCacertsGeradoTodosOsEstados = "cacerts";
            
            // Windows-MY through the SunMSCAPI provider is the current user's Windows certificate
            // store, so this works only on Windows; load takes no input stream for it.
            KeyStore ks = KeyStore.getInstance("Windows-MY", "SunMSCAPI");
            ks.load(null, Class_MDFe_Certificado_Digital.Senha_Certificado().toCharArray());
            
            String alias = Class_MDFe_Certificado_Digital.Certificado();
            
            X509Certificate certificate = (X509Certificate) ks.getCertificate(alias); 
            // The key is read under the same alias and password as the certificate; the two feed
            // the socket factory for client-certificate TLS.
            PrivateKey privateKey = (PrivateKey) ks.getKey(alias, Class_MDFe_Certificado_Digital.Senha_Certificado().toCharArray());
            
            SocketFactoryDinamico socketFactoryDinamico = new SocketFactoryDinamico(certificate, privateKey);
            socketFactoryDinamico.setFileCacerts(arquivoCacertsGeradoTodosOsEstados);
            
            Protocol protocol = new Protocol("https", socketFactoryDinamico, 443);
            // Registering replaces the https handler for the whole commons-httpclient library, so
            // later https connections in the process also use this certificate.
            Protocol.registerProtocol("https", protocol);
       
            TConsReciMDFe consReciMDFe = new TConsReciMDFe();
            consReciMDFe.setNRec(recibo);
            consReciMDFe.setTpAmb( Class_MDFe_Ambiente_Envio.Ambiente_Envio() );
            consReciMDFe.setVersao("3.00");
        
            JAXBContext context = JAXBContext.newInstance(TConsReciMDFe.class);
            Marshaller marshaller = context.createMarshaller();
        
            JAXBElement<TConsReciMDFe> elements  = new ObjectFactory().createConsReciMDFe( consReciMDFe );
            // Unformatted fragment output omits the XML declaration and line breaks, giving a
            // single element string for AXIOMUtil.
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.FALSE);
            marshaller.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
        
            StringWriter sw = new StringWriter();
            marshaller.marshal(elements, sw);
            String xml = sw.toString();
        
            // Removes the xmldsig namespace declaration that carries the ns2 prefix, together with
            // its trailing space; the argument is a regular expression, so its dots match any
            // character.
            xml = xml.replaceAll( "xmlns:ns2=\"http://www.w3.org/2000/09/xmldsig#\" ", "" );
        
            OMElement ome = AXIOMUtil.stringToOM(xml); 
        
            MDFeRetRecepcaoStub.MdfeDadosMsg dadosMsg = new MDFeRetRecepcaoStub.MdfeDadosMsg();
            dadosMsg.setExtraElement(ome);
            
            MDFeRetRecepcaoStub.MdfeCabecMsg mdfeCabecMsg = new MDFeRetRecepcaoStub.MdfeCabecMsg();
            // cUF is the state code loaded by the Class_Web_Services_MDFe calls above.
            mdfeCabecMsg.setCUF( codEstado );
            mdfeCabecMsg.setVersaoDados( "3.00" );
            
            MDFeRetRecepcaoStub.MdfeCabecMsgE mdfeCabecMsgE = new MDFeRetRecepcaoStub.MdfeCabecMsgE();
            mdfeCabecMsgE.setMdfeCabecMsg(mdfeCabecMsg);
            
            MDFeRetRecepcaoStub stub = new MDFeRetRecepcaoStub( url );
            
            MDFeRetRecepcaoStub.MdfeRetRecepcaoResult result = stub.mdfeRetRecepcao(dadosMsg, mdfeCabecMsgE);
            
            
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            // The service response never needs a DOCTYPE; refusing it blocks external entities
            docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            Document doc = docBuilder.parse(new InputSource(new StringReader(result.getExtraElement().toString())));
            
            XML_RETORNO = result.getExtraElement().toString();
            
            NodeList nodeListStatus = doc.getDocumentElement().getElementsByTagName("cStat");
            NodeList nodeListMotivo = doc.getDocumentElement().getElementsByTagName("xMotivo");
            NodeList nodeListProtocolo = doc.getDocumentElement().getElementsByTagName("nProt");
            NodeList nodeListDh = doc.getDocumentElement().getElementsByTagName("dhRecbto");
            
            if(nodeListStatus.getLength() > 0){

                // Each loop keeps only the last matching element in document order, so with two
                // cStat elements STATUS holds the second one's text; getElementsByTagName matches
                // at any depth.
                for(int i = 0; i < nodeListStatus.getLength(); i++) {

                    STATUS = nodeListStatus.item(i).getTextContent();

                }

            }
        
            if(nodeListProtocolo.getLength() > 0){

                for(int i = 0; i < nodeListProtocolo.getLength(); i++) {

                    PROTOCOLO = nodeListProtocolo.item(i).getTextContent();

                }

            }
            
            if(nodeListMotivo.getLength() > 0){

                for(int i = 0; i < nodeListMotivo.getLength(); i++) {

                    MOTIVO = nodeListMotivo.item(i).getTextContent();

                }

            }
            
            if(nodeListDh.getLength() > 0){

                for(int i = 0; i < nodeListDh.getLength(); i++) {

                    DH_RECEBIMENTO = nodeListDh.item(i).getTextContent();

                }

            }
            
        } catch (KeyStoreException | NoSuchProviderException | IOException | NoSuchAlgorithmException | CertificateException | UnrecoverableKeyException | JAXBException | XMLStreamException | ParserConfigurationException | SAXException | DOMException e) {
            // Stub remote faults are IOExceptions and end here too; the fields reset above stay
            // null, and runtime exceptions not listed propagate to the caller.
            JOptionPane.showMessageDialog(null, e.toString());
        }
        
    }
    
}
