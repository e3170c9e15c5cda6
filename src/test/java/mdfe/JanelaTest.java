/*
 * Drives the MDF-e window end to end through its static Swing fields: Janela.Abrir runs before
 * each test, Janela.Preencher fills and saves a complete MDF-e, Janela.Escolher picks combo items,
 * and Janela.Consulta runs SQL against the saved data. Dialog texts collect in Dialogos.MENSAGENS,
 * Dialogos.Ultima is compared with the message a step should raise, and answers for input dialogs
 * are queued in Dialogos.RESPOSTAS before the click that asks. The window state is static and
 * shared between steps, so tests that need an empty form click btn_novo_mdfe first, and saved data
 * is checked both through the reopened form and with SQL.
 */
package mdfe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JTable;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class JanelaTest {

    @BeforeEach
    void abrir() throws Exception {
        Janela.Abrir();
    }

    /** The table's rows, sorted: the save reads them in the sorter's order. */
    private static List<String> Linhas(JTable tabela) {
        // Reads the model, not the view, so rows come in model order and the sort below makes the
        // list independent of that order; each cell is followed by '|', so a four-cell row becomes
        // "SP|Campinas|3509502|3509502|", and a null cell is appended as the text null.
        List<String> linhas = new ArrayList<>();
        for (int i = 0; i < tabela.getModel().getRowCount(); i++) {
            StringBuilder linha = new StringBuilder();
            for (int c = 0; c < tabela.getModel().getColumnCount(); c++) {
                linha.append(tabela.getModel().getValueAt(i, c)).append('|');
            }
            linhas.add(linha.toString());
        }
        Collections.sort(linhas);
        return linhas;
    }

    @Test
    void mdfeSalvoReabreComCabecalhoListasVeiculoECondutores() {
        // Preencher must leave a saved MDF-e: a positive ID_MDFE is the sign, and the collected
        // dialog messages are printed if it is not.
        Janela.Preencher();
        Integer id = Interface_MDFe.ID_MDFE;
        assertTrue(id > 0, Dialogos.MENSAGENS.toString());
        // Sending and the DACTE view are expected to be enabled once the save succeeds; the
        // validation test below shows them disabled when it does not.
        assertTrue(Interface_MDFe.btn_enviar_cte.isEnabled() && Interface_MDFe.btn_visualizar_dacte.isEnabled());

        String chave = Interface_MDFe.txt_mdfe_chave_acesso.getText();
        List<List<String>> listas = new ArrayList<>();
        // Snapshots the five lists, each expected to hold two rows after Preencher, to compare
        // with them after the reload.
        for (JTable t : new JTable[]{Interface_MDFe.Table_Municipio_Carregamento, Interface_MDFe.Table_Percurso,
            Interface_MDFe.Table_Municipio_Descarregamento, Interface_MDFe.Table_Autorizados_XML, Interface_MDFe.Table_Condutores}) {
            assertEquals(2, t.getRowCount());
            listas.add(Linhas(t));
        }

        // Starting a new MDF-e empties the lists, as the conductor table shows, so what is
        // asserted after opening must come from the saved data, not from what was on screen.
        Interface_MDFe.btn_novo_mdfe.doClick();
        assertEquals(0, Interface_MDFe.Table_Condutores.getRowCount());
        // The open button asks for an id through a dialog, so the id is queued as its answer
        // before the click.
        Dialogos.RESPOSTAS.add(String.valueOf(id));
        Interface_MDFe.btn_abrir_mdfe.doClick();

        assertEquals(id, Interface_MDFe.ID_MDFE);
        assertEquals(chave, Interface_MDFe.txt_mdfe_chave_acesso.getText());
        // Reloaded numbers come back in Brazilian format, dot for thousands and comma for
        // decimals: two decimals for the cargo value, three for quantity and tare.
        assertEquals("1.500,00", Interface_MDFe.txt_mdfe_valor_carga.getText());
        assertEquals("12,500", Interface_MDFe.txt_mdfe_quantidade_carga.getText());
        assertTrue(String.valueOf(Interface_MDFe.txt_mdfe_uf_descarregamento.getSelectedItem()).startsWith("PR"));
        assertEquals("ABC1D23", Interface_MDFe.txt_rodoviario_veic_placa.getText());
        assertEquals("8.500,000", Interface_MDFe.txt_rodoviario_veic_tara_kg.getText());
        assertTrue(Interface_MDFe.check_veiculo_pertence_sim.isSelected());
        // i walks the snapshot in the same table order as the snapshot loop above.
        int i = 0;
        for (JTable t : new JTable[]{Interface_MDFe.Table_Municipio_Carregamento, Interface_MDFe.Table_Percurso,
            Interface_MDFe.Table_Municipio_Descarregamento, Interface_MDFe.Table_Autorizados_XML, Interface_MDFe.Table_Condutores}) {
            assertEquals(listas.get(i++), Linhas(t));
        }
        assertEquals("SP|Campinas|3509502|3509502|", Linhas(Interface_MDFe.Table_Municipio_Carregamento).get(0));
        // Failures show up as dialog text, so any message naming an exception means a step threw
        // even if the values above matched.
        assertTrue(Dialogos.MENSAGENS.stream().noneMatch(m -> m.contains("Exception")), Dialogos.MENSAGENS.toString());
    }

    @Test
    void escolherUfListaCidadesEEscolherCidadePreencheIbgeECep() {
        // Choosing a UF fills the city combo with that UF's cities, two for PR here; choosing a
        // city then fills its IBGE code and CEP fields.
        Janela.Escolher(Interface_MDFe.txt_municipio_descarregamento_uf, "PR");
        assertEquals(2, Interface_MDFe.txt_municipio_descarregamento_cidade.getItemCount());
        Janela.Escolher(Interface_MDFe.txt_municipio_descarregamento_cidade, "Londrina");
        assertEquals("4113700", Interface_MDFe.txt_municipio_descarregamento_ibge.getText());
        assertEquals("86010000", Interface_MDFe.txt_municipio_descarregamento_cep.getText());
    }

    @Test
    void chaveDaNFeComEnterAdicionaMunicipioDoDestinatario() {
        Interface_MDFe.btn_novo_mdfe.doClick();
        // postActionEvent fires the field's action as Enter would; the NF-e's city becomes a row
        // with the key in its fifth cell and an empty sixth cell, and the key field is cleared for
        // the next key.
        Interface_MDFe.txt_documentos_nfe_chave.setText(Janela.NFE_CURITIBA);
        Interface_MDFe.txt_documentos_nfe_chave.postActionEvent();
        assertEquals(List.of("PR|Curitiba|4106902|4106902|" + Janela.NFE_CURITIBA + "||"), Linhas(Interface_MDFe.Table_Municipio_Descarregamento));
        assertEquals("", Interface_MDFe.txt_documentos_nfe_chave.getText());
    }

    @Test
    void veiculoDeTerceiroCarregaProprietarioEMarcarSimLimpa() {
        // Vehicle code 2 has a third-party owner: loading it ticks No, fills the owner's name and
        // enables that field; ticking Yes then unticks No, clears the name and disables the field.
        Interface_MDFe.txt_rodoviario_veic_codigo.setText("2");
        Interface_MDFe.txt_rodoviario_veic_codigo.postActionEvent();
        assertTrue(Interface_MDFe.check_veiculo_pertence_nao.isSelected());
        assertEquals("José Agregado", Interface_MDFe.txt_rodoviario_veic_prop_nome.getText());
        assertTrue(Interface_MDFe.txt_rodoviario_veic_prop_nome.isEnabled());

        Interface_MDFe.check_veiculo_pertence_sim.doClick();
        assertFalse(Interface_MDFe.check_veiculo_pertence_nao.isSelected());
        assertEquals("", Interface_MDFe.txt_rodoviario_veic_prop_nome.getText());
        assertFalse(Interface_MDFe.txt_rodoviario_veic_prop_nome.isEnabled());
    }

    @Test
    void atualizarNumeroPoeONumeroNaChaveComNovoDigito() {
        Interface_MDFe.btn_novo_mdfe.doClick();
        // The access key keeps its first 25 characters and characters 34 to 42, while characters
        // 25 to 33 become the number padded to nine digits: 57 gives 000000057.
        String antes = Interface_MDFe.txt_mdfe_chave_acesso.getText();
        Interface_MDFe.txt_mdfe_numero.setText("57");
        Interface_MDFe.btn_atualiza_numero_mdfe.doClick();
        String chave = Interface_MDFe.txt_mdfe_chave_acesso.getText();
        assertEquals(antes.substring(0, 25) + "000000057" + antes.substring(34, 43), chave.substring(0, 43));
        // The 44th character, shown in its own field, is the modulo-11 digit of the first 43, so
        // changing the number must recompute it.
        assertEquals(String.valueOf(Class_MDFe_Gera_Chave_Acesso.modulo11(chave.substring(0, 43))), Interface_MDFe.txt_mdfe_digito_verificador.getText());
    }

    @Test
    void chaveReferenciadaSegueOTipoDeEmitente() {
        Interface_MDFe.btn_novo_mdfe.doClick();
        Janela.Escolher(Interface_MDFe.txt_municipio_descarregamento_uf, "RJ");
        // With the emitter type at index 0 a referenced CT-e key is required; with both keys
        // filled that type refuses the NF-e key and index 1 refuses the CT-e key, and no row is
        // added until only the NF-e key remains.
        Interface_MDFe.txt_mdfe_tipo_emitente.setSelectedIndex(0);
        Interface_MDFe.txt_documentos_nfe_chave.setText(Janela.NFE_NITEROI);
        Interface_MDFe.btn_add_municipio_descarregamento.doClick();
        assertEquals("Informe a chave de acesso da CT-e referenciada!", Dialogos.Ultima());

        Interface_MDFe.txt_documentos_cte_chave.setText(Janela.NFE_CURITIBA);
        Interface_MDFe.btn_add_municipio_descarregamento.doClick();
        assertTrue(Dialogos.Ultima().contains("não é possível informar a chave de acesso da NF-e"));

        Interface_MDFe.txt_mdfe_tipo_emitente.setSelectedIndex(1);
        Interface_MDFe.btn_add_municipio_descarregamento.doClick();
        assertTrue(Dialogos.Ultima().contains("não é possível informar a chave de acesso da CT-e"));
        assertEquals(0, Interface_MDFe.Table_Municipio_Descarregamento.getRowCount());

        Interface_MDFe.txt_documentos_cte_chave.setText("");
        Interface_MDFe.btn_add_municipio_descarregamento.doClick();
        assertEquals(1, Interface_MDFe.Table_Municipio_Descarregamento.getRowCount());
    }

    @Test
    void validacaoParaNaPrimeiraFalhaENaoSalva() {
        // Preencher saves one MDF-e first, then a new blank one is validated; messages are cleared
        // after btn_novo_mdfe so only validation's own remain.
        Janela.Preencher();
        Interface_MDFe.btn_novo_mdfe.doClick();
        Dialogos.MENSAGENS.clear();
        Interface_MDFe.btn_validar_xml.doClick();
        // Exactly one message: validation stops at the first missing field and the save never
        // runs, so ID_MDFE stays 0 and sending stays disabled.
        assertEquals(List.of("Informe a UF de carregamento do MDF-e!"), Dialogos.MENSAGENS);
        assertEquals(0, Interface_MDFe.ID_MDFE);
        assertFalse(Interface_MDFe.btn_enviar_cte.isEnabled());
    }

    @Test
    void segundoSalvamentoDoMesmoNumeroSubstituiOPrimeiro() throws Exception {
        Janela.Preencher();
        Integer primeiro = Interface_MDFe.ID_MDFE;
        // Editing a saved MDF-e disables sending until it is saved again.
        Interface_MDFe.btn_add_percurso.doClick();
        assertFalse(Interface_MDFe.btn_enviar_cte.isEnabled());
        Interface_MDFe.btn_validar_xml.doClick();
        Integer segundo = Interface_MDFe.ID_MDFE;

        // Saving the same number again gives a new, higher id and replaces the first: one header
        // row for the number, the first id's route rows gone, and three for the second, the two
        // from Preencher plus the one just added.
        assertTrue(segundo > primeiro);
        String numero = Interface_MDFe.txt_mdfe_numero.getText();
        assertEquals("1", Janela.Consulta("select count(*) from MDFE_DADOS where MDFE_DADOS_NUMERO=?", numero));
        assertEquals("0", Janela.Consulta("select count(*) from MDFE_PERCURSO where MDFE_ID=?", primeiro));
        assertEquals("3", Janela.Consulta("select count(*) from MDFE_PERCURSO where MDFE_ID=?", segundo));
        // Consulta gives null here, so no situation is recorded for a save that has not been sent.
        assertNull(Janela.Consulta("select MDFE_STATUS_SITUACAO from MDFE_STATUS where MDFE_ID=?", segundo));

        // A save that fails half way (a value the vehicle insert can't read) keeps the one before.
        Interface_MDFe.txt_rodoviario_veic_capacidade_m3.setText("60,5");
        // The comma makes the vehicle insert throw and the exception text reaches the dialog; the
        // id and every count stay as after the second save, so the delete of the old rows and the
        // partial inserts are undone together.
        Interface_MDFe.btn_validar_xml.doClick();
        assertTrue(Dialogos.Ultima().contains("NumberFormatException"), Dialogos.Ultima());
        assertEquals(segundo, Interface_MDFe.ID_MDFE);
        assertEquals("1", Janela.Consulta("select count(*) from MDFE_DADOS where MDFE_DADOS_NUMERO=?", numero));
        assertEquals("3", Janela.Consulta("select count(*) from MDFE_PERCURSO where MDFE_ID=?", segundo));
        assertEquals("1", Janela.Consulta("select count(*) from MDFE_RODOVIARIO where MDFE_ID=?", segundo));
    }
}
