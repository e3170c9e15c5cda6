/*
 * Builds, as one string, the MDFe cancellation event request for a stored MDFe record, using the
 * operator's justification. GeraXML appends the fixed tags in order and fills the variable parts
 * from three sources: the database through Get_Info, Class_Web_Services_MDFe's state code and
 * Class_MDFe_Ambiente_Envio. Any failure, including one raised in Get_Info, is shown in a dialog,
 * and GeraXML then returns null rather than partial XML.
 */
package mdfe;

import banco_de_dados.Class_Conexao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JOptionPane;

import mdfe_documentos.Class_Web_Services_MDFe;

/**
 * Builds the cancellation event XML (tpEvento 110111) for the MDFe row given by mdfe_id.
 */
public class Class_MDFe_Gera_XML_Cancelamento {

    public static String GeraXML(String mdfe_id, String motivo) {
        String XML = null;
        try {
            // Both calls run before the builder, so CodigoEstado is read for cOrgao only after
            // them.
            Class_Web_Services_MDFe.Sefaz();
            Class_Web_Services_MDFe.UF();

            // XXX writes the zone offset with a colon, such as -03:00, and the time is the moment
            // the XML is built.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
            StringBuilder xml = new StringBuilder();
            xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
                    .append("<envEventoMDFe>")
                    .append("<eventoMDFe versao=\"3.00\" xmlns=\"http://www.portalfiscal.inf.br/mdfe\">")
                    .append("<infEvento Id=\"ID110111")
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
                    .append(df.format(new Date()))
                    .append("</dhEvento>")
                    .append("<tpEvento>110111</tpEvento>")
                    .append("<nSeqEvento>1</nSeqEvento>")
                    .append("<detEvento versaoEvento=\"3.00\">")
                    .append("<evCancMDFe>")
                    .append("<descEvento>Cancelamento</descEvento>")
                    .append("<nProt>")
                    .append(Get_Info("MDFE_STATUS_PROT_AUT", "MDFE_STATUS", mdfe_id))
                    .append("</nProt>")
                    .append("<xJust>")
                    // The justification is typed by the user, so &, < and > are written as entities.
                    .append(removeAccents(motivo).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                    .append("</xJust>")
                    .append("</evCancMDFe>")
                    .append("</detEvento>")
                    .append("</infEvento>")
                    .append("</eventoMDFe>")
                    .append("</envEventoMDFe>");
            // Reached only when every lookup succeeded; otherwise XML stays null.
            XML = xml.toString();

        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, e.toString());
        }
        return XML;
    }

    /**
     * NFD splits an accented letter into its base letter and a combining mark, and the ASCII
     * filter then drops the mark, so ç becomes c and ã becomes a. Characters with no ASCII base
     * are dropped outright, and null is returned unchanged.
     */
    private static String removeAccents(String str) {

        if (str != null) {
            str = Normalizer.normalize(str, Normalizer.Form.NFD);
            str = str.replaceAll("[^\\p{ASCII}]", "");
        }
        return str;
    }

    /**
     * Reads one column from the first matching row. Returns "" when no row matches and null when
     * the column is null; an error is thrown on, so GeraXML shows it and returns null.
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

            // Each call opens and closes its own connection, so building one cancellation XML runs
            // four separate queries.
            try (Connection conn = Class_Conexao.GetConnection();
                    PreparedStatement Pstmt = conn.prepareStatement(sql)) {
                Pstmt.setString(1, mdfe_id);
                try (ResultSet rs = Pstmt.executeQuery()) {
                    // Only the first row is read; further matches are ignored.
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
