/*
 * Signs XML text with the certificate and private key held in the Windows user certificate store,
 * under the alias and password that Class_MDFe_Certificado_Digital returns. The text is parsed
 * namespace-aware, and every element whose local name matches the tag, in any namespace, gets its
 * own enveloped XML-DSig signature appended to its parent. The tree is then written back to a
 * string without an XML declaration. Callers sign the built MDF-e or event with it before sending,
 * and take null as a failure already shown to the user.
 */
package mdfe;

import java.io.StringReader;
import java.io.StringWriter;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.swing.JOptionPane;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Signs MDF-e documents with the certificate of the store the send classes open.
 */
public class Class_MDFe_Assina_XML {

    /**
     * Adds an enveloped signature (RSA-SHA1, C14N) of each element named tag, referenced by its
     * Id, as the last child of that element's parent: infMDFe for the MDF-e, infEvento for an
     * event. Returns null after the error dialog when signing fails.
     */
    protected static String Assinar(String xml, String tag) {
        try {
            // The store comes from the operating system, so load gets no stream; the same password
            // is used again below to read the private key.
            KeyStore ks = KeyStore.getInstance("Windows-MY", "SunMSCAPI");
            ks.load(null, Class_MDFe_Certificado_Digital.Senha_Certificado().toCharArray());
            String alias = Class_MDFe_Certificado_Digital.Certificado();

            X509Certificate certificate = (X509Certificate) ks.getCertificate(alias);
            // If the alias is not in the store, getCertificate gives null and List.of in the
            // KeyInfo step throws, which ends in the error dialog.
            PrivateKey privateKey = (PrivateKey) ks.getKey(alias, Class_MDFe_Certificado_Digital.Senha_Certificado().toCharArray());

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Namespace awareness is needed for getElementsByTagNameNS below to match elements by
            // local name in any namespace.
            dbf.setNamespaceAware(true);
            Document doc = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));

            XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
            // One transform list and one KeyInfo serve every element signed: the enveloped
            // transform leaves the Signature out of the digest, then inclusive C14N canonicalises
            // the rest.
            List<Transform> transforms = List.of(fac.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null),
                    fac.newTransform(CanonicalizationMethod.INCLUSIVE, (TransformParameterSpec) null));
            KeyInfoFactory kif = fac.getKeyInfoFactory();
            KeyInfo keyInfo = kif.newKeyInfo(List.of(kif.newX509Data(List.of(certificate))));

            // The list is live, but the Signature elements added are not named tag, so its length
            // stays the same through the loop.
            NodeList elementos = doc.getElementsByTagNameNS("*", tag);
            for (int i = 0; i < elementos.getLength(); i++) {
                Element elemento = (Element) elementos.item(i);
                // Marks Id as an ID attribute so the "#" + Id reference resolves to this element;
                // an element without an Id attribute makes this call throw.
                elemento.setIdAttribute("Id", true);

                Reference ref = fac.newReference("#" + elemento.getAttribute("Id"), fac.newDigestMethod(DigestMethod.SHA1, null), transforms, null, null);
                SignedInfo si = fac.newSignedInfo(fac.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
                        fac.newSignatureMethod(SignatureMethod.RSA_SHA1, null), List.of(ref));

                // The signature goes in as the last child of the parent, so it follows the signed
                // element, as in MDFe holding infMDFe and then Signature.
                DOMSignContext dsc = new DOMSignContext(privateKey, elemento.getParentNode());
                dsc.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE);
                fac.newXMLSignature(si, keyInfo).sign(dsc);
            }

            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter sw = new StringWriter();
            transformer.transform(new DOMSource(doc), new StreamResult(sw));
            return sw.toString();

        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, e.toString());
        }
        return null;
    }
}
