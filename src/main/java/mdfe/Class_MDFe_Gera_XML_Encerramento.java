/*
 * Builds, as one string, the MDFe closing event request for a stored MDFe record. GeraXML appends
 * the fixed tags in order and fills the rest from three sources: the database through Get_Info,
 * Class_Web_Services_MDFe and Class_MDFe_Ambiente_Envio, read after Sefaz and UF are called. One
 * timestamp is taken and reused, so dhEvento and dtEnc describe the same moment. Any exception is
 * shown in a dialog, and GeraXML then returns null.
 */
package mdfe;

import banco_de_dados.Class_Conexao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JOptionPane;

import mdfe_documentos.Class_Web_Services_MDFe;

/**
 * Builds the closing event XML (tpEvento 110112) for the MDFe row given by mdfe_id.
 */
public class Class_MDFe_Gera_XML_Encerramento {

    public static String GeraXML(String mdfe_id) {
        String XML = null;
        try {
            Class_Web_Services_MDFe.Sefaz();
            Class_Web_Services_MDFe.UF();

            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
            // Taken once, so the event time and the closing date cannot fall on different days.
            String data = df.format(new Date());

            StringBuilder xml = new StringBuilder();
            xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
                    .append("<envEventoMDFe>")
                    .append("<eventoMDFe versao=\"3.00\" xmlns=\"http://www.portalfiscal.inf.br/mdfe\">")
                    .append("<infEvento Id=\"ID110112")
                    .append(Get_Info("MDFE_DADOS_CHAVE", "MDFE_DADOS", mdfe_id))
                    .append("01\">")
                    .append("<cOrgao>")
                    .append(Class_Web_Services_MDFe.CodigoEstado)
                    .append("</cOrgao>")
                    .append("<tpAmb>")
                    .append(Class_MDFe_Ambiente_Envio.Ambiente_Envio())
                    .append("</tpAmb>")
                    .append("<CNPJ>")
                    .append(Get_Info("MDFE_EMISSOR_CNPJ", "MDFE_EMISSOR", mdfe_id).replaceAll("[^0-9]", ""))
                    .append("</CNPJ>")
                    .append("<chMDFe>")
                    .append(Get_Info("MDFE_DADOS_CHAVE", "MDFE_DADOS", mdfe_id))
                    .append("</chMDFe>")
                    .append("<dhEvento>")
                    .append(data)
                    .append("</dhEvento>")
                    .append("<tpEvento>110112</tpEvento>")
                    .append("<nSeqEvento>1</nSeqEvento>")
                    .append("<detEvento versaoEvento=\"3.00\">")
                    .append("<evEncMDFe>")
                    .append("<descEvento>Encerramento</descEvento>")
                    .append("<nProt>")
                    .append(Get_Info("MDFE_STATUS_PROT_AUT", "MDFE_STATUS", mdfe_id))
                    .append("</nProt>")
                    .append("<dtEnc>")
                    .append(data.substring(0, 10))
                    .append("</dtEnc>")
                    .append("<cUF>")
                    .append(Class_Web_Services_MDFe.CodigoEstado)
                    .append("</cUF>")
                    .append("<cMun>")
                    .append(Get_Info("MDFE_EMISSOR_IBGE", "MDFE_EMISSOR", mdfe_id).replaceAll("[^0-9]", ""))
                    .append("</cMun>")
                    .append("</evEncMDFe>")
                    .append("</detEvento>")
                    .append("</infEvento>")
                    .append("</eventoMDFe>")
                    .append("</envEventoMDFe>");
            // Reached only when all five lookups succeeded.
            XML = xml.toString();

        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, e.toString());
        }
        return XML;
    }

    /**
     * Same lookup as in the cancellation class. Returns "" if no row matches, null for a null
     * column, and throws on error, so GeraXML shows it and returns null. MDFE_DADOS uses
     * MDFE_DADOS_ID and the other tables use MDFE_ID.
     */
    private static String Get_Info(String colun, String table, String mdfe_id) {
        String info = "";
        try {

            // Column and table names are joined into the SQL text, and only the id is bound as a
            // parameter.
            String sql = "select " + colun + " from " + table + " where MDFE_ID = ?";
            if (table.equals("MDFE_DADOS")) {
                sql = "select " + colun + " from " + table + " where MDFE_DADOS_ID = ?";
            }

            // A fresh connection per lookup means five queries for one closing XML.
            try (Connection conn = Class_Conexao.GetConnection();
                    PreparedStatement Pstmt = conn.prepareStatement(sql)) {
                Pstmt.setString(1, mdfe_id);
                try (ResultSet rs = Pstmt.executeQuery()) {
                    // Only the first row is read.
                    if (rs.next()) {
                        info = rs.getString(1);
                    }
                }
            }

        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return info;
    }
}
