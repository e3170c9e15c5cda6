package mdfe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import variaveis.Class_Variaveis_MDFe;

class InicioTest {

    @Test
    void janelaAbreComNovoMDFeDoEmitenteEChaveValida() throws Exception {
        Janela.Abrir();
        // A window of its own, as the start opens it, whatever the tests before left on screen.
        Window anterior = SwingUtilities.getWindowAncestor(Interface_MDFe.btn_novo_mdfe);
        SwingUtilities.invokeAndWait(() -> new Interface_MDFe().setVisible(true));
        // The old window is found before the new one is built, and closed only after the new one
        // shows.
        anterior.dispose();
        // A fresh window starts with send and preview disabled.
        assertFalse(Interface_MDFe.btn_enviar_cte.isEnabled() || Interface_MDFe.btn_visualizar_dacte.isEnabled());

        // As a save leaves them; the lists are empty, so clearing them fires no table event.
        Interface_MDFe.btn_enviar_cte.setEnabled(true);
        Interface_MDFe.btn_visualizar_dacte.setEnabled(true);
        // New disables them again.
        Interface_MDFe.btn_novo_mdfe.doClick();
        assertFalse(Interface_MDFe.btn_enviar_cte.isEnabled() || Interface_MDFe.btn_visualizar_dacte.isEnabled());

        assertEquals("12345678000195", Interface_MDFe.txt_emissor_cnpj.getText());
        assertTrue(String.valueOf(Interface_MDFe.txt_emissor_cidade.getSelectedItem()).startsWith("Campinas"));
        String chave = Interface_MDFe.txt_mdfe_chave_acesso.getText();
        // MDF-e key layout: state 35, year and month, emitter CNPJ, model 58, series 001, then
        // number (9 digits), emission type (1), code (8) and check digit (1).
        assertTrue(chave.matches("35\\d{4}1234567800019558001\\d{19}"), chave);
        assertEquals(Janela.Consulta("select NUMERO_SEQ_MDFE from SEQUENCIA_MDFE"), Interface_MDFe.txt_mdfe_numero.getText());
        // The 44th digit is the modulo 11 of the first 43.
        assertEquals(String.valueOf(Class_MDFe_Gera_Chave_Acesso.modulo11(chave.substring(0, 43))), chave.substring(43));
        assertEquals(chave.substring(43), Interface_MDFe.txt_mdfe_digito_verificador.getText());

        // With the database out of reach no key is made, neither from empty data nor the last one.
        String banco = Class_Variaveis_MDFe.FB_LOCAL;
        // A missing database file makes every connection fail. The finally restores it so later
        // tests connect.
        Class_Variaveis_MDFe.FB_LOCAL = banco + ".ausente";
        try {
            Interface_MDFe.btn_novo_mdfe.doClick();
        } finally {
            Class_Variaveis_MDFe.FB_LOCAL = banco;
        }
        // Concatenating the two fields checks that both are empty.
        assertEquals("", Interface_MDFe.txt_mdfe_chave_acesso.getText() + Interface_MDFe.txt_mdfe_digito_verificador.getText());
    }
}
