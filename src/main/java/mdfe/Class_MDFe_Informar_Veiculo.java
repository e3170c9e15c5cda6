/*
 * Enables or disables the vehicle-owner inputs according to which of the two ownership selectors
 * is on, so the owner section can be edited only while the "nao" selector is chosen.
 * Class_MDFe_Limpar_Dados selects "sim" and then calls this method, and Class_MDFe_Valida_Campos
 * checks the owner fields only in the "nao" case.
 */
package mdfe;

public class Class_MDFe_Informar_Veiculo {

    protected static void Informar_Veiculo() {

        // If neither selector is selected, neither branch runs, and the fields keep their current
        // state and contents.
        if (Interface_MDFe.check_veiculo_pertence_nao.isSelected()) {

            Interface_MDFe.txt_rodoviario_veic_prop_cpf.setEnabled(true);
            Interface_MDFe.txt_rodoviario_veic_prop_rntrc.setEnabled(true);
            Interface_MDFe.txt_rodoviario_veic_prop_ie.setEnabled(true);
            Interface_MDFe.txt_rodoviario_veic_prop_nome.setEnabled(true);
            Interface_MDFe.txt_rodoviario_veic_prop_uf.setEnabled(true);
            Interface_MDFe.txt_rodoviario_veic_prop_tipo.setEnabled(true);

        } else if (Interface_MDFe.check_veiculo_pertence_sim.isSelected()) {

            Interface_MDFe.txt_rodoviario_veic_prop_cpf.setEnabled(false);
            Interface_MDFe.txt_rodoviario_veic_prop_rntrc.setEnabled(false);
            Interface_MDFe.txt_rodoviario_veic_prop_ie.setEnabled(false);
            Interface_MDFe.txt_rodoviario_veic_prop_nome.setEnabled(false);
            Interface_MDFe.txt_rodoviario_veic_prop_uf.setEnabled(false);
            Interface_MDFe.txt_rodoviario_veic_prop_tipo.setEnabled(false);

            // Only this branch clears values; enabling in the "nao" branch keeps whatever text was
            // already there. Index -1 below leaves both combo boxes with no selection, and the
            // validator reads that as not informed.
            Interface_MDFe.txt_rodoviario_veic_prop_cpf.setText("");
            Interface_MDFe.txt_rodoviario_veic_prop_rntrc.setText("");
            Interface_MDFe.txt_rodoviario_veic_prop_ie.setText("");
            Interface_MDFe.txt_rodoviario_veic_prop_nome.setText("");

            Interface_MDFe.txt_rodoviario_veic_prop_uf.setSelectedIndex(-1);
            Interface_MDFe.txt_rodoviario_veic_prop_tipo.setSelectedIndex(-1);
        }
    }
}
