package mdfe;

import banco_de_dados.Class_Conexao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Objects;

import javax.swing.JOptionPane;

/**
 * Builds the 44-digit MDFe access key from company data and the stored sequence, and publishes the
 * key and its parts through static fields.
 */
public final class Class_MDFe_Gera_Chave_Acesso {

    protected static String MDFe_Chave_Acesso;
    protected static String MDFe_cNF;
    protected static String MDFe_Serie;
    protected static String MDFe_Modelo;
    protected static String MDFe_Numero;

    protected static void Gerar_Chave_Acesso() {

        SimpleDateFormat sd = new SimpleDateFormat("yyMM");
        Calendar c = new GregorianCalendar();
        // AAMM is taken from the current date when the key is generated, not from the document's
        // issue date.
        String data = sd.format(c.getTime());

        try {

            String cnpj = Get_Data("EMPRESA_CNPJ", "INF_EMPRESA").replaceAll("[^0-9]", "");
            String cUF = Get_Data("CIDADE_UF", "INF_EMPRESA inner join CIDADES on EMPRESA_CIDADE = CIDADES.CIDADE_ID").trim();

            String mod = "58";
            String serie = "1";
            String tpEmis = "1";
            String nNF = Get_Data("NUMERO_SEQ_MDFE", "SEQUENCIA_MDFE");
            // The random cNF is formed by dropping the decimal point from the double's text and
            // keeping the first 8 characters. Values that begin "0." keep the leading zero, and
            // values in scientific notation would carry an "E".
            String cNF = String.valueOf(Math.random() * 99999999).replace(".", "").substring(0, 8);

            StringBuilder chave = new StringBuilder();

            // The UF is read in capitals; one not in the table (or empty) stops the key here, unpublished.
            chave.append(lpadTo(String.valueOf(Objects.requireNonNull(Codigo_UF(cUF.toUpperCase()), "UF do emitente inválida: " + cUF)), 2, '0')); // 01-02 cUF
            chave.append(lpadTo(data, 4, '0')); // 03-06 AAMM
            chave.append(lpadTo(cnpj, 14, '0')); // 07-20 CNPJ
            chave.append(lpadTo(mod, 2, '0')); // 21-22 modelo
            chave.append(lpadTo(serie, 3, '0')); // 23-25 serie
            chave.append(lpadTo(String.valueOf(nNF), 9, '0')); // 26-34 numero
            chave.append(lpadTo(tpEmis, 1, '0')); // 35 forma de emissão
            chave.append(lpadTo(cNF, 8, '0')); // 36-43 código numerico
            // Example: a weighted sum of 123 gives 123 % 11 = 2, so the check digit is 11 - 2 = 9.
            chave.append(modulo11(String.valueOf(chave))); // 44-44 dígito verificador

            MDFe_Chave_Acesso = String.valueOf(chave);
            MDFe_cNF = cNF;
            MDFe_Modelo = mod;
            MDFe_Serie = serie;
            MDFe_Numero = nNF;

        } catch (Exception e) {
            // No key from a failed run: the fields are cleared rather than left with the last key.
            MDFe_Chave_Acesso = MDFe_cNF = MDFe_Modelo = MDFe_Serie = MDFe_Numero = null;
            JOptionPane.showMessageDialog(null, e.toString());
        }
    }

    /**
     * Weights 2 to 9 are applied from the rightmost digit and then repeat. A remainder of 0 or 1
     * gives check digit 0. Non-digit characters would skew the sum.
     */
    public static Integer modulo11(String codigo) {
        int total = 0;
        int peso = 2;
        for (int i = 0; i < codigo.length(); i++) {
            total += (codigo.charAt(codigo.length() - 1 - i) - '0') * peso;
            if (++peso == 10) {
                peso = 2;
            }
        }
        int resto = total % 11;

        return (resto == 0 || resto == 1) ? 0 : (11 - resto);
    }

    /**
     * Pads on the left up to width, then cuts from the right, so "123456" with width 4 becomes
     * "1234" and keeps the leading characters.
     */
    public static String lpadTo(String input, int width, char ch) {

        StringBuilder sb = new StringBuilder(input.trim());

        while (sb.length() < width) {
            sb.insert(0, ch);
        }

        String strPad = sb.toString();

        if (strPad.length() > width) {
            strPad = strPad.substring(0, width);
        }

        return strPad;
    }

    private static Integer Codigo_UF(String UF) {

        Integer cUF = null;

        switch (UF) {

            case "AC":
                cUF = 12; // Acre
                break;
            case "AL":
                cUF = 27; // Alagoas
                break;
            case "AP":
                cUF = 16; // Amapá
                break;
            case "AM":
                cUF = 13; // Amazonas
                break;
            case "BA":
                cUF = 29; // Bahia
                break;
            case "CE":
                cUF = 23; // Ceará
                break;
            case "DF":
                cUF = 53; // Distrito Federal
                break;
            case "ES":
                cUF = 32; // Espírito Santo
                break;
            case "GO":
                cUF = 52; // Goiás
                break;
            case "MA":
                cUF = 21; // Maranhão
                break;
            case "MT":
                cUF = 51; // Mato Grosso
                break;
            case "MS":
                cUF = 50; // Mato Grosso do Sul
                break;
            case "MG":
                cUF = 31; // Minas Gerais
                break;
            case "PA":
                cUF = 15; // Pará
                break;
            case "PB":
                cUF = 25; // Paraíba
                break;
            case "PR":
                cUF = 41; // Paraná
                break;
            case "PE":
                cUF = 26; // Pernambuco
                break;
            case "PI":
                cUF = 22; // Piauí
                break;
            case "RR":
                cUF = 14; // Roraima
                break;
            case "RO":
                cUF = 11; // Rondônia
                break;
            case "RJ":
                cUF = 33; // Rio de Janeiro
                break;
            case "RN":
                cUF = 24; // Rio Grande do Norte
                break;
            case "RS":
                cUF = 43; // Rio Grande do Sul
                break;
            case "SC":
                cUF = 42; // Santa Catarina
                break;
            case "SP":
                cUF = 35; // São Paulo
                break;
            case "SE":
                cUF = 28; // Sergipe
                break;
            case "TO":
                cUF = 17; // Tocantins
                break;
        }
        return cUF;
    }

    /**
     * Returns the first column of the first row, or an empty string when there are no rows; an
     * error is thrown on, so no key is built from missing data. The SQL is built by concatenating
     * the column and table arguments.
     */
    private static String Get_Data(String colun, String table) {

        String info = "";

        try (Connection conn = Class_Conexao.GetConnection(); PreparedStatement Pstmt = conn.prepareStatement("select " + colun + " from " + table)) {

            try (ResultSet rs = Pstmt.executeQuery()) {

                if (rs.next()) {
                    info = rs.getString(1);
                }

            }
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }

        return info;
    }
}
