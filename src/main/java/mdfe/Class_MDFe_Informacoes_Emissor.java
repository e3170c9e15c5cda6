/*
 * Fills the emitter fields of Interface_MDFe from the company row joined to its city. Numeric
 * identifiers lose all non-digits, and the city list is reloaded for the company's state. The
 * state and city combo boxes are then selected by matching their item text against the row. Any
 * exception, including an item without the expected separator, is shown in a dialog.
 */
package mdfe;

import banco_de_dados.Class_Conexao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.swing.JOptionPane;

public class Class_MDFe_Informacoes_Emissor {

    protected static void GetData() {

        try {

            try (Connection conn = Class_Conexao.GetConnection();
                    PreparedStatement Pstmt = conn.prepareStatement("select * from INF_EMPRESA inner join CIDADES on INF_EMPRESA.EMPRESA_CIDADE = CIDADES.CIDADE_ID");
                    ResultSet rs = Pstmt.executeQuery()) {
                // Only the first company row is used; with none, the fields keep their current
                // values.
                if (rs.next()) {
                    Interface_MDFe.txt_emissor_cnpj.setText(rs.getString("EMPRESA_CNPJ").replaceAll("[^0-9]", ""));
                    Interface_MDFe.txt_emissor_ie.setText(rs.getString("EMPRESA_IE").replaceAll("[^0-9]", ""));
                    Interface_MDFe.txt_emissor_razao.setText(rs.getString("EMPRESA_RAZAO"));
                    Interface_MDFe.txt_emissor_fantasia.setText(rs.getString("EMPRESA_FANTASIA"));
                    Interface_MDFe.txt_emissor_logradouro.setText(rs.getString("EMPRESA_LOGRADOURO"));
                    Interface_MDFe.txt_emissor_numero.setText(rs.getString("EMPRESA_NUMERO"));
                    Interface_MDFe.txt_emissor_complemento.setText(rs.getString("EMPRESA_COMPLEMENTO"));
                    Interface_MDFe.txt_emissor_bairro.setText(rs.getString("EMPRESA_BAIRRO"));
                    Interface_MDFe.txt_emissor_cep.setText(rs.getString("EMPRESA_CEP").replaceAll("[^0-9]", ""));
                    Interface_MDFe.txt_emissor_ibge.setText(rs.getString("EMPRESA_IBGE").replaceAll("[^0-9]", ""));
                    Interface_MDFe.txt_emissor_fone.setText(rs.getString("EMPRESA_FONE").replaceAll("[^0-9]", ""));

                    // Runs before the city loop below, which searches whatever items
                    // txt_emissor_cidade holds after this call.
                    Class_MDFe_Cidade_UF_Emissor.Lista_Cidades(rs.getString("CIDADE_UF"));

                    for (int i = 0; i < Interface_MDFe.txt_emissor_uf.getItemCount(); i++) {
                        // An item matches when the text before " -" equals CIDADE_UF; an item
                        // without " -" makes substring throw and ends the method at the dialog.
                        // The loop has no break, so the last match stays selected.
                        int index = String.valueOf(Interface_MDFe.txt_emissor_uf.getItemAt(i)).indexOf(" -");
                        String UF = String.valueOf(Interface_MDFe.txt_emissor_uf.getItemAt(i)).substring(0, index);
                        if (rs.getString("CIDADE_UF").equals(UF)) {
                            Interface_MDFe.txt_emissor_uf.setSelectedIndex(i);
                        }
                    }

                    for (int i = 0; i < Interface_MDFe.txt_emissor_cidade.getItemCount(); i++) {
                        int index_cidade = String.valueOf(Interface_MDFe.txt_emissor_cidade.getItemAt(i)).lastIndexOf(" (");
                        int size_cidade = String.valueOf(Interface_MDFe.txt_emissor_cidade.getItemAt(i)).length();

                        // Takes the text from the last " (" to the end and keeps its digits, so an
                        // item ending in " (4205)" yields 4205, which is compared with the stored
                        // city id EMPRESA_CIDADE.
                        String CIDADE = String.valueOf(Interface_MDFe.txt_emissor_cidade.getItemAt(i)).substring(index_cidade, size_cidade).replaceAll("[^0-9]", "");
                        if (rs.getString("EMPRESA_CIDADE").equals(CIDADE)) {
                            Interface_MDFe.txt_emissor_cidade.setSelectedIndex(i);
                        }
                    }
                }
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, e.toString());
        }
    }
}
