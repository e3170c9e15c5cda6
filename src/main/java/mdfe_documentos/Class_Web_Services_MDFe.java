package mdfe_documentos;

import banco_de_dados.Class_Conexao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.swing.JOptionPane;

import variaveis.Class_Variaveis_MDFe;

/**
 * Addresses of the SEFAZ MDF-e web services (SVRS) and the emitter's state code and environment.
 */
public class Class_Web_Services_MDFe {

    public static String CodigoEstado;
    public static String MdfeRecepcao;
    public static String MdfeRetRecepcao;
    public static String RecepcaoEvento;
    public static Integer Ambiente;

    /**
     * The environment in CONFIGURA_MDFE picks the SVRS production or homologation host; a base
     * address in the settings (SEFAZ_URL) takes its place.
     */
    public static void Sefaz() {

        String base = Class_Variaveis_MDFe.SEFAZ_URL;

        // A null or blank setting falls back to SVRS. Any environment other than exactly "P",
        // including the empty one from a failed read, picks the homologation host.
        if (base == null || base.trim().isEmpty()) {
            base = Class_Ambiente_MDFe.AMBIENTE_MDFE().equals("P") ? "https://mdfe.svrs.rs.gov.br" : "https://mdfe-homologacao.svrs.rs.gov.br";
        }

        // The paths start with "/", so the base must not end with one.
        MdfeRecepcao = base + "/ws/MDFeRecepcao/MDFeRecepcao.asmx";
        MdfeRetRecepcao = base + "/ws/MDFeRetRecepcao/MDFeRetRecepcao.asmx";
        RecepcaoEvento = base + "/ws/MDFeRecepcaoEvento/MDFeRecepcaoEvento.asmx";
    }

    /**
     * The state code is the first two digits of the emitter's IBGE city code.
     */
    public static void UF() {

        try (Connection conn = Class_Conexao.GetConnection();
                PreparedStatement pstmt = conn.prepareStatement("select EMPRESA_IBGE from INF_EMPRESA");
                ResultSet rs = pstmt.executeQuery()) {

            if (rs.next()) {
                // Non-digits are dropped before taking two characters, so "3509502" gives "35".
                // Fewer than two digits throws, which is caught below and leaves CodigoEstado
                // unchanged.
                CodigoEstado = rs.getString(1).replaceAll("[^0-9]", "").substring(0, 2);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, e.toString());
        }

        // Runs even when the query above failed. Only "P" gives 1; every other value gives 2.
        Ambiente = Class_Ambiente_MDFe.AMBIENTE_MDFE().equals("P") ? 1 : 2;
    }
}
