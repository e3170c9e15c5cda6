/*
 * Shared by the window tests. On the first call only, Abrir configures from mdfe.properties,
 * starts a SEFAZ stub, points SEFAZ_URL at it, starts the dialog closer and opens one
 * Interface_MDFe. On every call it clears the captured messages. Preencher then drives that
 * window's controls as a user would, and Consulta reads single values back from the same database.
 */
package mdfe;

import banco_de_dados.Class_Conexao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import stubs.sefaz.SefazStub;
import variaveis.Class_Variaveis_MDFe;

/**
 * Test helper: opens the real window once per test run, against the database of
 * mdfe.properties and a SEFAZ stand-in of its own, and fills a complete MDF-e through its
 * controls.
 */
final class Janela {

    static SefazStub SEFAZ;

    static final String NFE_CURITIBA = "35261212345678000195550010000012341000012340";
    static final String NFE_NITEROI = "33261298765432000199550010000000071000000073";

    static synchronized void Abrir() throws Exception {
        // The static key field stays null until a window has been built, which marks the first
        // call; synchronized keeps two callers from building two windows.
        if (Interface_MDFe.txt_mdfe_chave_acesso == null) {
            Interface_MDFe.Configurar("mdfe.properties");
            // Port 0 lets the stub choose a free port; a non-blank SEFAZ_URL replaces the SVRS
            // host as the base address in Class_Web_Services_MDFe.Sefaz.
            SEFAZ = new SefazStub(0);
            Class_Variaveis_MDFe.SEFAZ_URL = "https://localhost:" + SEFAZ.Porta();
            Dialogos.Iniciar();
            SwingUtilities.invokeAndWait(() -> new Interface_MDFe().setVisible(true));
        }
        Dialogos.MENSAGENS.clear();
    }

    /** Selects the first item that starts with the text given. */
    static void Escolher(JComboBox<String> combo, String inicio) {
        for (int i = 0; i < combo.getItemCount(); i++) {
            if (combo.getItemAt(i).startsWith(inicio)) {
                combo.setSelectedIndex(i);
                return;
            }
        }
        // Fails the test when no item matches, for example when a city is missing from the loaded
        // list.
        throw new AssertionError(inicio + " not in the list");
    }

    /** A new MDF-e with two items in each list, vehicle 1, validated and saved. */
    static void Preencher() {
        Interface_MDFe.btn_novo_mdfe.doClick();
        Escolher(Interface_MDFe.txt_mdfe_uf_carregamento, "SP");
        Escolher(Interface_MDFe.txt_mdfe_uf_descarregamento, "PR");
        Interface_MDFe.txt_mdfe_valor_carga.setText("150000");
        Interface_MDFe.txt_mdfe_quantidade_carga.setText("12500");

        for (String cidade : new String[]{"Campinas", "Santos"}) {
            Escolher(Interface_MDFe.txt_municipio_carregamento_uf, "SP");
            Escolher(Interface_MDFe.txt_municipio_carregamento_cidade, cidade);
            Interface_MDFe.btn_add_municipio_carregamento.doClick();
        }
        for (String uf : new String[]{"SP", "PR"}) {
            Escolher(Interface_MDFe.txt_percurso_uf, uf);
            Interface_MDFe.btn_add_percurso.doClick();
        }
        Interface_MDFe.txt_documentos_nfe_chave.setText(NFE_CURITIBA);
        // postActionEvent fires the field's action listeners as the Enter key would, so the key is
        // handled as if typed.
        Interface_MDFe.txt_documentos_nfe_chave.postActionEvent();
        Escolher(Interface_MDFe.txt_municipio_descarregamento_uf, "RJ");
        Escolher(Interface_MDFe.txt_municipio_descarregamento_cidade, "Niter");
        Interface_MDFe.txt_documentos_nfe_chave.setText(NFE_NITEROI);
        Interface_MDFe.btn_add_municipio_descarregamento.doClick();

        for (String cpf : new String[]{"12345678909", "12345678000195"}) {
            Interface_MDFe.txt_autorizado_xml_cpf.setText(cpf);
            Interface_MDFe.btn_add_autorizado_xml.doClick();
        }
        Interface_MDFe.txt_rodoviario_veic_codigo.setText("1");
        Interface_MDFe.txt_rodoviario_veic_codigo.postActionEvent();
        for (String[] condutor : new String[][]{{"Ana Motorista", "11144477735"}, {"Beto Motorista", "22233344405"}}) {
            Interface_MDFe.txt_condutor_nome.setText(condutor[0]);
            Interface_MDFe.txt_condutor_cpf.setText(condutor[1]);
            Interface_MDFe.btn_add_condutor.doClick();
        }
        Interface_MDFe.btn_validar_xml.doClick();
    }

    /** First column of the first row, or null. */
    static String Consulta(String sql, Object... parametros) throws Exception {
        // Parameters bind by position from 1 in the order given. Only the first column of the
        // first row is read, so a query with no placeholders needs no arguments and a missing
        // MDFE_STATUS row gives null.
        try (Connection conn = Class_Conexao.GetConnection(); PreparedStatement p = conn.prepareStatement(sql)) {
            for (int i = 0; i < parametros.length; i++) {
                p.setObject(i + 1, parametros[i]);
            }
            try (ResultSet rs = p.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }
}
