/*
 * Loads one vehicle row by id into the road transport fields of Interface_MDFe. Text fields are
 * set directly, weights go through a three-decimal document, and each combo box is selected by
 * comparing a fixed-length prefix of its item text with a stored code. Owner fields are filled
 * only when VEICULO_PERTENCE is not S. Class_MDFe_Informar_Veiculo.Informar_Veiculo runs last;
 * when no row matches nothing changes, and any exception is shown in a dialog.
 */
package mdfe;

import banco_de_dados.Class_Conexao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.swing.JOptionPane;

import plugins.Class_Tres_Casas_Document;

public class Class_MDFe_Informacoes_Veiculo {

    protected static void Informacoes_Veiculo(Integer id) {

        try {

            String sql = "select * from VEICULOS where VEICULO_ID=?";

            try (Connection conn = Class_Conexao.GetConnection();
                    PreparedStatement Pstmt = conn.prepareStatement(sql)) {
                // The id is bound as text; a null id becomes the string null and matches no row.
                Pstmt.setString(1, String.valueOf(id));
                try (ResultSet rs = Pstmt.executeQuery()) {
                    if (rs.next()) {

                        // Read early and compared with S below; a null value there throws and ends
                        // at the dialog.
                        String pertence = rs.getString("VEICULO_PERTENCE");

                        Interface_MDFe.txt_rodoviario_rntrc.setText(rs.getString("VEICULO_RNTRC"));
                        Interface_MDFe.txt_rodoviario_veic_renavam.setText(rs.getString("VEICULO_RENAVAM"));
                        Interface_MDFe.txt_rodoviario_veic_placa.setText(rs.getString("VEICULO_PLACA"));
                        // The document is replaced before setText, so the digits are written into
                        // the new document.
                        Interface_MDFe.txt_rodoviario_veic_tara_kg.setDocument(new Class_Tres_Casas_Document());
                        // Formatting to three decimals and then dropping every non-digit gives an
                        // implied-decimal string whatever the locale's separator: 1500.5 becomes
                        // 1500.500 and then 1500500.
                        Interface_MDFe.txt_rodoviario_veic_tara_kg.setText(String.format("%.03f", rs.getDouble("VEICULO_TARA_KG")).replaceAll("[^0-9]", ""));
                        Interface_MDFe.txt_rodoviario_veic_capacidade_kg.setDocument(new Class_Tres_Casas_Document());
                        Interface_MDFe.txt_rodoviario_veic_capacidade_kg.setText(String.format("%.03f", rs.getDouble("VEICULO_CAPACIDADE")).replaceAll("[^0-9]", ""));
                        Interface_MDFe.txt_rodoviario_veic_capacidade_m3.setText(rs.getString("VEICULO_CAPACIDADE_M3"));

                        for (int i = 0; i < Interface_MDFe.txt_rodoviario_veic_tipo_rodado.getItemCount(); i++) {
                            // Items shorter than two characters are skipped so substring cannot
                            // throw, and the first item whose two-character prefix equals
                            // VEICULO_TP_RODADO is selected before the search stops.
                            if (String.valueOf(Interface_MDFe.txt_rodoviario_veic_tipo_rodado.getItemAt(i)).length() >= 2) {
                                if (String.valueOf(Interface_MDFe.txt_rodoviario_veic_tipo_rodado.getItemAt(i)).substring(0, 2).equals(rs.getString("VEICULO_TP_RODADO"))) {
                                    Interface_MDFe.txt_rodoviario_veic_tipo_rodado.setSelectedIndex(i);
                                    break;
                                }
                            }
                        }

                        // Same two-character prefix match, against VEICULO_TP_CARROCERIA.
                        for (int i = 0; i < Interface_MDFe.txt_rodoviario_veic_tipo_carroceria.getItemCount(); i++) {
                            if (String.valueOf(Interface_MDFe.txt_rodoviario_veic_tipo_carroceria.getItemAt(i)).length() >= 2) {
                                if (String.valueOf(Interface_MDFe.txt_rodoviario_veic_tipo_carroceria.getItemAt(i)).substring(0, 2).equals(rs.getString("VEICULO_TP_CARROCERIA"))) {
                                    Interface_MDFe.txt_rodoviario_veic_tipo_carroceria.setSelectedIndex(i);
                                    break;
                                }
                            }
                        }

                        // Same match against VEICULO_UF, so UF items must begin with the
                        // two-letter code.
                        for (int i = 0; i < Interface_MDFe.txt_rodoviario_veic_uf.getItemCount(); i++) {
                            if (String.valueOf(Interface_MDFe.txt_rodoviario_veic_uf.getItemAt(i)).length() >= 2) {
                                if (String.valueOf(Interface_MDFe.txt_rodoviario_veic_uf.getItemAt(i)).substring(0, 2).equals(rs.getString("VEICULO_UF"))) {
                                    Interface_MDFe.txt_rodoviario_veic_uf.setSelectedIndex(i);
                                    break;
                                }
                            }
                        }

                        // Any value other than S, including an empty string, selects the nao check
                        // box and fills the owner fields.
                        if (!pertence.equals("S")) {
                            Interface_MDFe.check_veiculo_pertence_nao.setSelected(true);
                            Interface_MDFe.txt_rodoviario_veic_prop_cpf.setText(rs.getString("VEICULO_PROP_CPF"));
                            Interface_MDFe.txt_rodoviario_veic_prop_rntrc.setText(rs.getString("VEICULO_PROP_RNTRC"));
                            Interface_MDFe.txt_rodoviario_veic_prop_ie.setText(rs.getString("VEICULO_PROP_IE"));
                            Interface_MDFe.txt_rodoviario_veic_prop_nome.setText(rs.getString("VEICULO_PROP_NOME"));

                            for (int i = 0; i < Interface_MDFe.txt_rodoviario_veic_prop_uf.getItemCount(); i++) {
                                if (String.valueOf(Interface_MDFe.txt_rodoviario_veic_prop_uf.getItemAt(i)).length() >= 2) {
                                    if (String.valueOf(Interface_MDFe.txt_rodoviario_veic_prop_uf.getItemAt(i)).substring(0, 2).equals(rs.getString("VEICULO_PROP_UF"))) {
                                        Interface_MDFe.txt_rodoviario_veic_prop_uf.setSelectedIndex(i);
                                        break;
                                    }
                                }
                            }

                            // The owner type is matched on a single leading character rather than
                            // two.
                            for (int i = 0; i < Interface_MDFe.txt_rodoviario_veic_prop_tipo.getItemCount(); i++) {
                                if (String.valueOf(Interface_MDFe.txt_rodoviario_veic_prop_tipo.getItemAt(i)).length() >= 1) {
                                    if (String.valueOf(Interface_MDFe.txt_rodoviario_veic_prop_tipo.getItemAt(i)).substring(0, 1).equals(rs.getString("VEICULO_PROP_TIPO"))) {
                                        Interface_MDFe.txt_rodoviario_veic_prop_tipo.setSelectedIndex(i);
                                        break;
                                    }
                                }
                            }
                        } else {
                            // With S only the sim check box is set; the owner fields are left
                            // untouched.
                            Interface_MDFe.check_veiculo_pertence_sim.setSelected(true);
                        }

                        // Called only after a row was found and every field above was set.
                        Class_MDFe_Informar_Veiculo.Informar_Veiculo();
                    }
                }
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, e.toString());
        }
    }
}
