/*
 * Reads the MDF-e environment flag from the first row of CONFIGURA_MDFE, trimmed, for callers that
 * compare it with "P".
 */
package mdfe_documentos;

import banco_de_dados.Class_Conexao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.swing.JOptionPane;

/**
 * Reads the MDF-e environment of CONFIGURA_MDFE: "P" (production) or "H" (homologation).
 */
public class Class_Ambiente_MDFe {

    public static String AMBIENTE_MDFE() {

        // Returned unchanged when the table has no row or the query fails, so the callers shown
        // treat that case as homologation.
        String ambiente = "";

        try (Connection conn = Class_Conexao.GetConnection();
                PreparedStatement pstmt = conn.prepareStatement("select AMBIENTE from CONFIGURA_MDFE");
                ResultSet rs = pstmt.executeQuery()) {

            if (rs.next()) {
                ambiente = rs.getString(1).trim();
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, e.toString());
        }

        return ambiente;
    }
}
