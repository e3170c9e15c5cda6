/*
 * Builds the MDF-e lot submission XML, version 3.00, from the values in the static fields and
 * tables of Interface_MDFe, and returns it as one string. Gerar_XML is the only non-private entry
 * point: it calls TMDFe, which calls one builder per group (identification, emitter, documents,
 * totals, modal, then optional product, insurance and additional info) and attaches each result to
 * InfMDFe. Gerar_XML then marshals the lot with JAXB and patches namespace declarations by plain
 * text replacement. InfModal marshals the road block on its own into a DOM element, because the
 * modal group holds it as untyped content. Each builder catches its own exceptions, prints the
 * stack trace and returns the object as far as it was filled, so one bad field leaves a group
 * incomplete instead of stopping the build; only Gerar_XML and InfModal also show the error in a
 * dialog.
 */
package mdfe;

import br.inf.portalfiscal.mdfe.ObjectFactory;
import br.inf.portalfiscal.mdfe.Rodo;
import br.inf.portalfiscal.mdfe.TEndeEmi;
import br.inf.portalfiscal.mdfe.TEnviMDFe;
import br.inf.portalfiscal.mdfe.TMDFe;
import br.inf.portalfiscal.mdfe.TRespTec;
import br.inf.portalfiscal.mdfe.TUf;

import java.io.StringWriter;
import java.text.Normalizer;
import java.text.SimpleDateFormat;

import javax.swing.JOptionPane;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Marshaller;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import mdfe_documentos.Class_Ambiente_MDFe;
import mdfe_documentos.Class_Web_Services_MDFe;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Holds no state of its own; every method is static and reads the form directly, so the form must
 * already hold the values when Gerar_XML is called.
 */
public class Class_MDFe_Gera_XML_Envio {
    
    /**
     * Returns the serialized lot, or an empty string when an exception is thrown before the
     * writer's text is taken.
     */
    protected static String Gerar_XML() {
        String XML = "";
        try {
            TEnviMDFe enviMDFe = new TEnviMDFe();
            // The lot id is always "1"; only one MDFe is placed in each lot.
            enviMDFe.setIdLote("1");
            enviMDFe.setVersao("3.00");
            enviMDFe.setMDFe(TMDFe());

            JAXBContext context = JAXBContext.newInstance(TEnviMDFe.class);
            Marshaller marshaller = context.createMarshaller();
            // The ObjectFactory wraps the lot in its enviMDFe root element so the marshaller can
            // write it as a document root.
            JAXBElement<TEnviMDFe> element = new ObjectFactory().createEnviMDFe(enviMDFe);
            // Unformatted output keeps each tag on one line, which the exact-text replacements
            // below depend on.
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, false);

            // Fragment mode leaves out the XML declaration, so the returned string starts at the
            // root tag.
            marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
            
            StringWriter sw = new StringWriter();
            marshaller.marshal(element, sw);

            XML = sw.toString();
            // The road block arrives through InfModal as a DOM element and is written with its own
            // namespace declarations; this exact start tag is turned into a bare "<rodo>" so it
            // takes its ancestors' namespace. Any other attribute order or prefix would not match
            // and stays as written.
            XML = XML.replace("<rodo xmlns=\"\" xmlns:ns3=\"http://www.portalfiscal.inf.br/mdfe\">", "<rodo>");
            // Drops the signature namespace prefix declaration, which the unsigned document never
            // uses.
            XML = XML.replaceAll("xmlns:ns2=\"http://www.w3.org/2000/09/xmldsig#\"", "");
            // Gives every attribute-free "<MDFe>" start tag the MDF-e default namespace, so the
            // inner document carries it even once it is taken out of the lot.
            XML = XML.replaceAll("<MDFe>", "<MDFe xmlns=\"http://www.portalfiscal.inf.br/mdfe\">");

        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.toString());
        }

        return XML;
    }

    /**
     * Assembles InfMDFe from the group builders; it is attached to mdfe only at the end, so an
     * exception thrown here returns an MDFe with no InfMDFe at all.
     */
    private static TMDFe TMDFe() {
        TMDFe mdfe = new TMDFe();
        try {
            TMDFe.InfMDFe infMdfe = new TMDFe.InfMDFe();
            // The Id attribute is the "MDFe" prefix followed by the access key text as shown on
            // the form.
            infMdfe.setId("MDFe" + Interface_MDFe.txt_mdfe_chave_acesso.getText());
            infMdfe.setVersao("3.00");
            infMdfe.setIde(Ide());
            infMdfe.setEmit(Emit());
            infMdfe.setInfDoc(InfDoc());
            infMdfe.setTot(Tot());
            infMdfe.setInfModal(InfModal());

            // Index 0 of the product type combo is treated as no selection, so no product group is
            // written.
            if (Interface_MDFe.txt_prodpred_tipo.getSelectedIndex() > 0) {
                infMdfe.setProdPred(prodPred());
            }

            // A responsible item starting with "9" means no insurance, and then no Seg group is
            // added; Seguro repeats the same test.
            if (!String.valueOf(Interface_MDFe.txt_seguro_resp_seguro.getSelectedItem()).substring(0, 1).equals("9")) {
                infMdfe.getSeg().add(Seguro());
            }

            // The additional info group is written when either of its two text areas holds
            // something other than spaces.
            if (!Interface_MDFe.txt_inf_add_fisco.getText().trim().isEmpty() || !Interface_MDFe.txt_inf_cpl.getText().trim().isEmpty()) {
                infMdfe.setInfAdic(InfAdic());
            }

            // Each row of the authorized table becomes one AutXML: column 0 with 11 characters is
            // a CPF and with 14 a CNPJ; the text is used as stored, and any other length still
            // adds an AutXML with neither set.
            for (int i = 0; i < Interface_MDFe.Table_Autorizados_XML.getRowCount(); i++) {
                TMDFe.InfMDFe.AutXML autXML = new TMDFe.InfMDFe.AutXML();
                if (String.valueOf(Interface_MDFe.Table_Autorizados_XML.getValueAt(i, 0)).length() == 11) {
                    autXML.setCPF(String.valueOf(Interface_MDFe.Table_Autorizados_XML.getValueAt(i, 0)));
                } else if (String.valueOf(Interface_MDFe.Table_Autorizados_XML.getValueAt(i, 0)).length() == 14) {
                    autXML.setCNPJ(String.valueOf(Interface_MDFe.Table_Autorizados_XML.getValueAt(i, 0)));
                }
                infMdfe.getAutXML().add(autXML);
            }
            
            // The technical responsible block is fixed in code and does not come from the form.
            TRespTec resp = new TRespTec();
            resp.setCNPJ("00000000000000");
            resp.setXContato("EMPRESA EXEMPLO");
            resp.setEmail("contato@empresa.example");
            resp.setFone("00000000");
            
            infMdfe.setInfRespTec(resp);

            mdfe.setInfMDFe(infMdfe);

        } catch (Exception e) {
            // Only the stack trace is printed here; the caller still marshals whatever mdfe holds.
            e.printStackTrace();
        }
        return mdfe;
    }
    
    /**
     * The load type is the first two characters of the combo item, so an item starting with "05"
     * gives "05".
     */
    private static TMDFe.InfMDFe.ProdPred prodPred() {
        TMDFe.InfMDFe.ProdPred prod = new TMDFe.InfMDFe.ProdPred();
        try {
            prod.setTpCarga(String.valueOf(Interface_MDFe.txt_prodpred_tipo.getSelectedItem()).substring(0,2));
            prod.setXProd(removeAccents(Interface_MDFe.txt_prodpred_descricao.getText().trim()));
            
            // NCM and GTIN are optional and are set only when filled.
            if (!Interface_MDFe.txt_prodpred_ncm.getText().trim().isEmpty()) {
                prod.setNCM(Interface_MDFe.txt_prodpred_ncm.getText().trim());
            }
            
            if (!Interface_MDFe.txt_prodpred_gtin.getText().trim().isEmpty()) {
                prod.setCEAN(Interface_MDFe.txt_prodpred_gtin.getText().trim());
            }
            
            // The lotação group needs both CEPs; with only one of them filled the whole group is
            // left out. Only digits are kept, so "12345-678" becomes "12345678".
            if (!Interface_MDFe.txt_prodpred_cep_carga.getText().trim().isEmpty() && !Interface_MDFe.txt_prodpred_cep_descarga.getText().trim().isEmpty()) {
                TMDFe.InfMDFe.ProdPred.InfLotacao inf = new TMDFe.InfMDFe.ProdPred.InfLotacao();
                TMDFe.InfMDFe.ProdPred.InfLotacao.InfLocalCarrega carga = new TMDFe.InfMDFe.ProdPred.InfLotacao.InfLocalCarrega();
                TMDFe.InfMDFe.ProdPred.InfLotacao.InfLocalDescarrega descarga = new TMDFe.InfMDFe.ProdPred.InfLotacao.InfLocalDescarrega();
                
                carga.setCEP(Interface_MDFe.txt_prodpred_cep_carga.getText().replaceAll("[^0-9]", ""));
                descarga.setCEP(Interface_MDFe.txt_prodpred_cep_descarga.getText().replaceAll("[^0-9]", ""));
                
                inf.setInfLocalCarrega(carga);
                inf.setInfLocalDescarrega(descarga);
                
                prod.setInfLotacao(inf);
            }
                
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return prod;
    }

    /**
     * tpAmb defaults to 1 and becomes 2 only when AMBIENTE_MDFE returns "H".
     */
    private static TMDFe.InfMDFe.Ide Ide() {
        TMDFe.InfMDFe.Ide ide = new TMDFe.InfMDFe.Ide();
        try {
            Integer ambiente = 1;
            // UF() is called before CodigoEstado is read below, so the state code is taken after
            // that call.
            Class_Web_Services_MDFe.UF();

            if (Class_Ambiente_MDFe.AMBIENTE_MDFE().equals("H")) {
                ambiente = 2;
            }

            // The XXX pattern writes the zone offset with a colon, such as -03:00, and "Z" when
            // the offset is zero.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");

            ide.setCUF(Class_Web_Services_MDFe.CodigoEstado);
            ide.setTpAmb(String.valueOf(ambiente));
            // Coded combos contribute only their leading character: emitter type, modal and
            // emission form each take one.
            ide.setTpEmit(String.valueOf(Interface_MDFe.txt_mdfe_tipo_emitente.getSelectedItem()).substring(0, 1));
            ide.setMod(Interface_MDFe.txt_mdfe_modelo.getText());
            ide.setSerie(Interface_MDFe.txt_mdfe_serie.getText());
            ide.setNMDF(Interface_MDFe.txt_mdfe_numero.getText());
            ide.setCMDF(Interface_MDFe.txt_mdfe_codigo_numerico.getText());
            ide.setCDV(Interface_MDFe.txt_mdfe_digito_verificador.getText());
            ide.setModal(String.valueOf(Interface_MDFe.txt_mdfe_modal.getSelectedItem()).substring(0, 1));
            // A null date makes format throw; the catch then returns ide without this field or any
            // that follow.
            ide.setDhEmi(df.format(Interface_MDFe.txt_mdfe_data_emissao.getDate()));
            ide.setTpEmis(String.valueOf(Interface_MDFe.txt_mdfe_forma_emissao.getSelectedItem()).substring(0, 1));
            // procEmi and verProc are fixed values and are not read from the form.
            ide.setProcEmi("0");
            ide.setVerProc("3.00");
            // TUf.valueOf needs the first two characters to match an enum constant exactly, or it
            // throws and the remaining fields stay unset.
            ide.setUFIni(TUf.valueOf(String.valueOf(Interface_MDFe.txt_mdfe_uf_carregamento.getSelectedItem()).substring(0, 2)));
            ide.setUFFim(TUf.valueOf(String.valueOf(Interface_MDFe.txt_mdfe_uf_descarregamento.getSelectedItem()).substring(0, 2)));

            // Loading municipalities come in table order, with column 1 as the name and column 2
            // as the code.
            for (int i = 0; i < Interface_MDFe.Table_Municipio_Carregamento.getRowCount(); i++) {
                TMDFe.InfMDFe.Ide.InfMunCarrega infMunCarrega = new TMDFe.InfMDFe.Ide.InfMunCarrega();
                infMunCarrega.setXMunCarrega(removeAccents(String.valueOf(Interface_MDFe.Table_Municipio_Carregamento.getValueAt(i, 1)).trim()));
                infMunCarrega.setCMunCarrega(String.valueOf(Interface_MDFe.Table_Municipio_Carregamento.getValueAt(i, 2)).trim());
                ide.getInfMunCarrega().add(infMunCarrega);
            }

            // Route states are taken in table order from column 0, which must hold a bare TUf
            // constant name.
            for (int i = 0; i < Interface_MDFe.Table_Percurso.getRowCount(); i++) {
                TMDFe.InfMDFe.Ide.InfPercurso infPercurso = new TMDFe.InfMDFe.Ide.InfPercurso();
                infPercurso.setUFPer(TUf.valueOf(String.valueOf(Interface_MDFe.Table_Percurso.getValueAt(i, 0)).trim()));
                ide.getInfPercurso().add(infPercurso);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ide;
    }

    /**
     * CNPJ and IE keep only digits, so punctuation from input masks never reaches the XML.
     */
    private static TMDFe.InfMDFe.Emit Emit() {

        TMDFe.InfMDFe.Emit emit = new TMDFe.InfMDFe.Emit();
        try {
            emit.setCNPJ(Interface_MDFe.txt_emissor_cnpj.getText().replaceAll("[^0-9]", ""));
            emit.setIE(Interface_MDFe.txt_emissor_ie.getText().replaceAll("[^0-9]", ""));
            emit.setXNome(removeAccents(Interface_MDFe.txt_emissor_razao.getText().trim()));
            
            // The trade name is optional and is set only when filled.
            if (!Interface_MDFe.txt_emissor_fantasia.getText().trim().isEmpty()) {
                emit.setXFant(removeAccents(Interface_MDFe.txt_emissor_fantasia.getText().trim()));
            }
            
            TEndeEmi enderEmit = new TEndeEmi();
            enderEmit.setXLgr(removeAccents(Interface_MDFe.txt_emissor_logradouro.getText().trim()));
            enderEmit.setNro(removeAccents(Interface_MDFe.txt_emissor_numero.getText().trim()));
            
            if (!Interface_MDFe.txt_emissor_complemento.getText().trim().isEmpty()) {
                enderEmit.setXCpl(removeAccents(Interface_MDFe.txt_emissor_complemento.getText().trim()));
            }
            
            enderEmit.setXBairro(removeAccents(Interface_MDFe.txt_emissor_bairro.getText().trim()));
            // The municipality code keeps only its digits.
            enderEmit.setCMun(Interface_MDFe.txt_emissor_ibge.getText().replaceAll("[^0-9]", ""));
            // City combo items end with "(...)"; keep only the name before it
            enderEmit.setXMun(removeAccents(String.valueOf(Interface_MDFe.txt_emissor_cidade.getSelectedItem()).substring(0, String.valueOf(Interface_MDFe.txt_emissor_cidade.getSelectedItem()).lastIndexOf("(")).trim()));
            enderEmit.setUF(TUf.valueOf(String.valueOf(Interface_MDFe.txt_emissor_uf.getSelectedItem()).substring(0, 2)));
            
            // The phone is set only when it holds at least one digit, so an empty mask produces no
            // fone tag.
            if (!Interface_MDFe.txt_emissor_fone.getText().replaceAll("[^0-9]", "").trim().isEmpty()) {
                enderEmit.setFone(Interface_MDFe.txt_emissor_fone.getText().replaceAll("[^0-9]", ""));
            }
            
            emit.setEnderEmit(enderEmit);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return emit;
    }

    /**
     * Groups the unloading rows by municipality code and lists the NF-e or CT-e keys of each
     * group.
     */
    private static TMDFe.InfMDFe.InfDoc InfDoc() {

        TMDFe.InfMDFe.InfDoc infDoc = new TMDFe.InfMDFe.InfDoc();
        try {
            // Sorting by column 2 makes rows with the same code adjacent in view order, which
            // getValueAt reads; either direction of the toggle keeps them together.
            Interface_MDFe.Table_Municipio_Descarregamento.getRowSorter().toggleSortOrder(2);

            String ibge = "";

            // One InfMunDescarga per municipality code (column 2), collecting all its NF-e/CT-e keys
            for (int i = 0; i < Interface_MDFe.Table_Municipio_Descarregamento.getRowCount(); i++) {
                // A new group starts at row 0 and wherever the code differs from the previous
                // row's; codes A, A, B start groups at rows 0 and 2 only.
                if (i == 0 || !String.valueOf(Interface_MDFe.Table_Municipio_Descarregamento.getValueAt(i, 2)).equals(ibge)) {

                    TMDFe.InfMDFe.InfDoc.InfMunDescarga infMunDescarga = new TMDFe.InfMDFe.InfDoc.InfMunDescarga();
                    infMunDescarga.setXMunDescarga(removeAccents(String.valueOf(Interface_MDFe.Table_Municipio_Descarregamento.getValueAt(i, 1)).trim()));
                    infMunDescarga.setCMunDescarga(String.valueOf(Interface_MDFe.Table_Municipio_Descarregamento.getValueAt(i, 2)).trim());

                    // The inner scan covers every row, so each group collects all keys with its
                    // code wherever the rows stand.
                    for (int y = 0; y < Interface_MDFe.Table_Municipio_Descarregamento.getRowCount(); y++) {
                        if (String.valueOf(Interface_MDFe.Table_Municipio_Descarregamento.getValueAt(y, 2)).equals(String.valueOf(Interface_MDFe.Table_Municipio_Descarregamento.getValueAt(i, 2)))) {

                            // Column 4 holds the NF-e key and wins over column 5: a row with both
                            // filled adds only its NF-e.
                            if (!String.valueOf(Interface_MDFe.Table_Municipio_Descarregamento.getValueAt(y, 4)).trim().isEmpty()) {
                                TMDFe.InfMDFe.InfDoc.InfMunDescarga.InfNFe infNFe = new TMDFe.InfMDFe.InfDoc.InfMunDescarga.InfNFe();
                                infNFe.setChNFe(String.valueOf(Interface_MDFe.Table_Municipio_Descarregamento.getValueAt(y, 4)).trim());
                                infMunDescarga.getInfNFe().add(infNFe);

                            } else if (!String.valueOf(Interface_MDFe.Table_Municipio_Descarregamento.getValueAt(y, 5)).trim().isEmpty()) {
                                TMDFe.InfMDFe.InfDoc.InfMunDescarga.InfCTe infCTe = new TMDFe.InfMDFe.InfDoc.InfMunDescarga.InfCTe();
                                infCTe.setChCTe(String.valueOf(Interface_MDFe.Table_Municipio_Descarregamento.getValueAt(y, 5)).trim());
                                infMunDescarga.getInfCTe().add(infCTe);
                            }

                        }
                    }

                    infDoc.getInfMunDescarga().add(infMunDescarga);
                }

                // Remembers this row's code so the next row can tell whether it opens a new group.
                ibge = String.valueOf(Interface_MDFe.Table_Municipio_Descarregamento.getValueAt(i, 2));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return infDoc;
    }

    private static TMDFe.InfMDFe.Tot Tot() {
        TMDFe.InfMDFe.Tot tot = new TMDFe.InfMDFe.Tot();
        try {
            // Turns the Brazilian number format into a dot decimal: "1.234,56" becomes "1234.56".
            tot.setVCarga(Interface_MDFe.txt_mdfe_valor_carga.getText().replace(".", "").replace(",", "."));
            tot.setCUnid(String.valueOf(Interface_MDFe.txt_mdfe_codigo_medida.getSelectedItem()).substring(0, 2));
            // The quantity is reparsed and printed with four decimals; String.format follows the
            // default locale, which may print a comma, so a final replace restores the dot:
            // "1.500,5" gives "1500.5000".
            tot.setQCarga(String.format("%.04f", Double.parseDouble(Interface_MDFe.txt_mdfe_quantidade_carga.getText().replace(".", "").replace(",", "."))).replace(",", "."));

            // Counts the filled key cells in the unloading table; a row with both keys counts once
            // in each total.
            int nfe = 0;
            int cte = 0;
            
            for (int i = 0; i < Interface_MDFe.Table_Municipio_Descarregamento.getRowCount(); i++) {
                if (!String.valueOf(Interface_MDFe.Table_Municipio_Descarregamento.getValueAt(i, 4)).trim().isEmpty()) nfe++;
                if (!String.valueOf(Interface_MDFe.Table_Municipio_Descarregamento.getValueAt(i, 5)).trim().isEmpty()) cte++;
            }
            
            // Each count tag is written only when it is above zero.
            if (nfe > 0) tot.setQNFe(String.valueOf(nfe));
            if (cte > 0) tot.setQCTe(String.valueOf(cte));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return tot;
    }

    private static TMDFe.InfMDFe.InfAdic InfAdic() {
        TMDFe.InfMDFe.InfAdic infAdic = new TMDFe.InfMDFe.InfAdic();
        try {
            
            // Each text is set only when filled; TMDFe calls this only when at least one of the
            // two is.
            if (!Interface_MDFe.txt_inf_add_fisco.getText().trim().isEmpty()) {
                infAdic.setInfAdFisco(removeAccents(Interface_MDFe.txt_inf_add_fisco.getText().trim()));
            }
            
            if (!Interface_MDFe.txt_inf_cpl.getText().trim().isEmpty()) {
                infAdic.setInfCpl(removeAccents(Interface_MDFe.txt_inf_cpl.getText().trim()));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return infAdic;
    }

    private static TMDFe.InfMDFe.Seg Seguro() {
        TMDFe.InfMDFe.Seg seg = new TMDFe.InfMDFe.Seg();
        try {
            // Repeats the "9" test from TMDFe, so calling this on its own with that option yields
            // a Seg with no responsible block.
            if (!String.valueOf(Interface_MDFe.txt_seguro_resp_seguro.getSelectedItem()).substring(0, 1).equals("9")) {

                TMDFe.InfMDFe.Seg.InfResp infResp = new TMDFe.InfMDFe.Seg.InfResp();

                // respSeg is the first character of the selected responsible item.
                infResp.setRespSeg(String.valueOf(Interface_MDFe.txt_seguro_resp_seguro.getSelectedItem()).substring(0, 1));

                // The digits alone are used, as the save stores them, so a masked CPF such as
                // 123.456.789-09 (14 characters with its dots and dash) is still a CPF.
                String cpfCnpj = Interface_MDFe.txt_seguro_cpf.getText().replaceAll("[^0-9]", "");
                if (cpfCnpj.length() == 11) {
                    infResp.setCPF(cpfCnpj);
                    
                } else if (cpfCnpj.length() == 14) {
                    infResp.setCNPJ(cpfCnpj);
                }

                seg.setInfResp(infResp);
                
                // The insurer block needs the insurer name; its CNPJ is added only when it has
                // exactly 14 digits.
                if (!Interface_MDFe.txt_seguro_nome_seguradora.getText().trim().isEmpty()) {
                    TMDFe.InfMDFe.Seg.InfSeg infSeg = new TMDFe.InfMDFe.Seg.InfSeg();
                    infSeg.setXSeg(removeAccents(Interface_MDFe.txt_seguro_nome_seguradora.getText().trim()));
                    
                    if (!Interface_MDFe.txt_seguro_cnpj_seguradora.getText().trim().isEmpty()) {
                        if (Interface_MDFe.txt_seguro_cnpj_seguradora.getText().replaceAll("[^0-9]", "").length() == 14) {
                            infSeg.setCNPJ(Interface_MDFe.txt_seguro_cnpj_seguradora.getText().replaceAll("[^0-9]", ""));
                        }
                    }
                    
                    seg.setInfSeg(infSeg);
                }

            }
            
            // The policy number keeps only digits, while the endorsement number below is only
            // trimmed; a single endorsement is ever added.
            if (!Interface_MDFe.txt_seguro_numero_apolice.getText().trim().isEmpty()) {
                seg.setNApol(Interface_MDFe.txt_seguro_numero_apolice.getText().replaceAll("[^0-9]", ""));
            }
            
            if (!Interface_MDFe.txt_seguro_numero_averbacao.getText().trim().isEmpty()) {
                seg.getNAver().add(Interface_MDFe.txt_seguro_numero_averbacao.getText().trim());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return seg;
    }

    /**
     * versaoModal is set before the try, so it is present even when building the road block fails.
     */
    private static TMDFe.InfMDFe.InfModal InfModal() {
        TMDFe.InfMDFe.InfModal infModal = new TMDFe.InfMDFe.InfModal();
        infModal.setVersaoModal("3.00");

        try {
            Rodo rodo = new Rodo();

            Rodo.InfANTT infANTT = new Rodo.InfANTT();
            // Tracks whether infANTT received anything, so it is attached only when it has an
            // RNTRC or a contratante with a CPF or CNPJ.
            boolean infantt = false;
            
            if (!Interface_MDFe.txt_rodoviario_rntrc.getText().trim().isEmpty()) {
                infantt = true;
                infANTT.setRNTRC(Interface_MDFe.txt_rodoviario_rntrc.getText().trim());
            }
            
            if (!Interface_MDFe.txt_rodoviario_cpf_contratante.getText().trim().isEmpty()) {
                Rodo.InfANTT.InfContratante infContratante = new Rodo.InfANTT.InfContratante();

                // The length is taken from the text as typed: 11 sets a CPF and 14 a CNPJ; another
                // length still adds an empty contratante and leaves the flag unchanged.
                if (Interface_MDFe.txt_rodoviario_cpf_contratante.getText().length() == 11) {
                    infantt = true;
                    infContratante.setCPF(Interface_MDFe.txt_rodoviario_cpf_contratante.getText());
                    
                } else if (Interface_MDFe.txt_rodoviario_cpf_contratante.getText().length() == 14) {
                    infantt = true;
                    infContratante.setCNPJ(Interface_MDFe.txt_rodoviario_cpf_contratante.getText());
                }
                
                infANTT.getInfContratante().add(infContratante);
            }

            if (infantt) rodo.setInfANTT(infANTT);

            Rodo.VeicTracao veic = new Rodo.VeicTracao();

            veic.setRENAVAM(Interface_MDFe.txt_rodoviario_veic_renavam.getText().trim());
            veic.setPlaca(Interface_MDFe.txt_rodoviario_veic_placa.getText().trim());
            // Whole kilograms: the decimals of the three-decimal field are dropped before the
            // separators, so "8.500,000" gives "8500".
            veic.setTara(Interface_MDFe.txt_rodoviario_veic_tara_kg.getText().replaceAll(",.*|[^0-9]", ""));

            // An empty capacity field makes parseDouble throw, and the catch then skips the rest,
            // so no road element is attached; "12.000,500" parses to 12000.5 and passes.
            if (Double.parseDouble(Interface_MDFe.txt_rodoviario_veic_capacidade_kg.getText().replace(".", "").replace(",", ".")) > 0) {
                veic.setCapKG(Interface_MDFe.txt_rodoviario_veic_capacidade_kg.getText().replaceAll(",.*|[^0-9]", ""));
            }
            
            // Cubic capacity keeps only digits and is set only when one remains.
            if (!Interface_MDFe.txt_rodoviario_veic_capacidade_m3.getText().replaceAll("[^0-9]", "").isEmpty()) {
                veic.setCapM3(Interface_MDFe.txt_rodoviario_veic_capacidade_m3.getText().replaceAll("[^0-9]", ""));
            }
            
            // Wheel type and body type take two leading characters, the vehicle state two as a TUf
            // name.
            veic.setTpRod(String.valueOf(Interface_MDFe.txt_rodoviario_veic_tipo_rodado.getSelectedItem()).substring(0, 2));
            veic.setTpCar(String.valueOf(Interface_MDFe.txt_rodoviario_veic_tipo_carroceria.getSelectedItem()).substring(0, 2));
            veic.setUF(TUf.valueOf(String.valueOf(Interface_MDFe.txt_rodoviario_veic_uf.getSelectedItem()).substring(0, 2)));

            if (!Interface_MDFe.txt_rodoviario_veic_renavam.getText().trim().isEmpty()) {
                veic.setRENAVAM(Interface_MDFe.txt_rodoviario_veic_renavam.getText().trim());
            }
            
            // The owner block is written only when the option saying the vehicle does not belong
            // to the emitter is selected.
            if (Interface_MDFe.check_veiculo_pertence_nao.isSelected()) {
                Rodo.VeicTracao.Prop prop = new Rodo.VeicTracao.Prop();
                
                // The owner's document counts by digits only: 14 gives a CNPJ, 11 a CPF.
                if (Interface_MDFe.txt_rodoviario_veic_prop_cpf.getText().replaceAll("[^0-9]", "").length() == 14) {
                    prop.setCNPJ(Interface_MDFe.txt_rodoviario_veic_prop_cpf.getText().replaceAll("[^0-9]", ""));
                    
                } else if (Interface_MDFe.txt_rodoviario_veic_prop_cpf.getText().replaceAll("[^0-9]", "").length() == 11) {
                    prop.setCPF(Interface_MDFe.txt_rodoviario_veic_prop_cpf.getText().replaceAll("[^0-9]", ""));
                }
                
                prop.setIE(Interface_MDFe.txt_rodoviario_veic_prop_ie.getText().replaceAll("[^0-9]", ""));
                prop.setRNTRC(Interface_MDFe.txt_rodoviario_veic_prop_rntrc.getText().trim());
                prop.setXNome(removeAccents(Interface_MDFe.txt_rodoviario_veic_prop_nome.getText().trim()));
                prop.setUF(TUf.valueOf(String.valueOf(Interface_MDFe.txt_rodoviario_veic_prop_uf.getSelectedItem()).substring(0,2)));
                prop.setTpProp(String.valueOf(Interface_MDFe.txt_rodoviario_veic_prop_tipo.getSelectedItem()).substring(0,1));

                veic.setProp(prop);
            }

            // Each driver row gives column 0 as name and column 1 as CPF, the CPF only trimmed.
            for (int i = 0; i < Interface_MDFe.Table_Condutores.getRowCount(); i++) {
                Rodo.VeicTracao.Condutor condutor = new Rodo.VeicTracao.Condutor();
                condutor.setXNome(removeAccents(String.valueOf(Interface_MDFe.Table_Condutores.getValueAt(i, 0)).trim()));
                condutor.setCPF(String.valueOf(Interface_MDFe.Table_Condutores.getValueAt(i, 1)).trim());
                veic.getCondutor().add(condutor);
            }

            rodo.setVeicTracao(veic);
            
            // A CIOT needs infANTT, so the same object is attached here when it was not yet,
            // keeping anything already put in it.
            if (!Interface_MDFe.txt_rodoviario_ciot.getText().isEmpty()) {
                Rodo.InfANTT.InfCIOT ciot = new Rodo.InfANTT.InfCIOT();
                ciot.setCIOT(Interface_MDFe.txt_rodoviario_ciot.getText());
                
                if (Interface_MDFe.txt_rodoviario_cpf_responsavel.getText().replaceAll("[^0-9]", "").length() == 11) {
                    ciot.setCPF(Interface_MDFe.txt_rodoviario_cpf_responsavel.getText().replaceAll("[^0-9]", ""));
                    
                } else if (Interface_MDFe.txt_rodoviario_cpf_responsavel.getText().replaceAll("[^0-9]", "").length() == 14) {
                    ciot.setCNPJ(Interface_MDFe.txt_rodoviario_cpf_responsavel.getText().replaceAll("[^0-9]", ""));
                }
                
                if (rodo.getInfANTT() == null) rodo.setInfANTT(infANTT);
                rodo.getInfANTT().getInfCIOT().add(ciot);
            }
            
            // The road block is marshaled on its own into a new DOM document; its root element
            // becomes the untyped content of infModal.
            JAXBContext context = JAXBContext.newInstance(Rodo.class);
            Marshaller marshaller = context.createMarshaller();

            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = dbf.newDocumentBuilder();
            Document document = docBuilder.newDocument(); 
            
            marshaller.marshal(rodo,document);
            
            Element modal = document.getDocumentElement();
            infModal.setAny(modal);
                
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.toString());
        }

        return infModal;
    }

    /**
     * NFD splits an accented letter into its base letter and a combining mark, and dropping
     * non-ASCII removes the mark, so "São" becomes "Sao"; any other non-ASCII character is dropped
     * too, and null is returned unchanged.
     */
    private static String removeAccents(String str) {
        if (str != null) {
            str = Normalizer.normalize(str, Normalizer.Form.NFD);
            str = str.replaceAll("[^\\p{ASCII}]", "");
        }

        return str;
    }

}
