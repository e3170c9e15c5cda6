/*
 * Checks that the referenced document key matches the tipo emitente chosen on the form. Index 0
 * needs a CT-e key and forbids an NF-e key, and index 1 is the reverse. A key counts as informed
 * only when it has exactly 44 digits after non-digits are removed. Any other selection, including
 * -1, returns false without a message.
 */
package mdfe;

import javax.swing.JOptionPane;

public class Class_MDFe_Valida_Documento_Referenciado {

    protected static boolean Valida_Documento_Referencia() {

        boolean info = false;

        if (Interface_MDFe.txt_mdfe_tipo_emitente.getSelectedIndex() == 0) {

            if (Interface_MDFe.txt_documentos_cte_chave.getText().replaceAll("[^0-9]", "").length() == 44) {

                // An NF-e key with fewer than 44 digits counts as not informed, so it does not
                // block the CT-e case.
                if (Interface_MDFe.txt_documentos_nfe_chave.getText().replaceAll("[^0-9]", "").length() == 44) {

                    JOptionPane.showMessageDialog(null, "Para este tipo de operção não é possível informar a chave de acesso da NF-e!");
                    info = false;

                } else {

                    info = true;
                }

            } else {

                JOptionPane.showMessageDialog(null, "Informe a chave de acesso da CT-e referenciada!");
            }

        } else if (Interface_MDFe.txt_mdfe_tipo_emitente.getSelectedIndex() == 1) {

            if (Interface_MDFe.txt_documentos_nfe_chave.getText().replaceAll("[^0-9]", "").length() == 44) {

                if (Interface_MDFe.txt_documentos_cte_chave.getText().replaceAll("[^0-9]", "").length() == 44) {

                    JOptionPane.showMessageDialog(null, "Para este tipo de operção não é possível informar a chave de acesso da CT-e!");
                    info = false;

                } else {

                    info = true;
                }

            } else {

                JOptionPane.showMessageDialog(null, "Informe a chave de acesso da NF-e referenciada!");
            }

        }
        return info;
    }
}
