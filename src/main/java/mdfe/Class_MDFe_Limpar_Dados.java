/*
 * Resets every section of the MDF-e screen held in Interface_MDFe's static components to its
 * starting state, then refills the issuer data and a newly generated access key. Limpar_Dados is
 * the single entry point and runs the private section resets in a fixed order. Each reset clears
 * text fields, unselects combo boxes with index -1 or sets a fixed index, and empties table
 * models. Dados loads the issuer data and then copies into the form the static results that
 * Class_MDFe_Gera_Chave_Acesso leaves after Gerar_Chave_Acesso. Rodoviario ends by calling
 * Class_MDFe_Informar_Veiculo so the owner fields match the reset ownership choice.
 */
package mdfe;

import javax.swing.table.DefaultTableModel;

import plugins.Class_Dinheiro_Document;
import plugins.Class_Quantidade_Document;
import plugins.Class_Tres_Casas_Document;

public class Class_MDFe_Limpar_Dados {

    protected static void Limpar_Dados() {

        /**
         * Chama os metodos de limpar os campos da tela
         */
        Dados();

        // Each of these resets clears its input fields and also drops the rows already added to
        // its table, so the screen starts with no loading, route or unloading entries.
        UF_Carregamento();
        UF_Percurso();
        UF_Descarregamento();

        // Emissor runs after Dados, so the issuer fields that Dados loaded through GetData are
        // blanked and then loaded again by the GetData call at the end of Emissor.
        Emissor();
        Autorizados_XML();
        Seguro();
        Rodoviario();
        ProdutoPredominante();
        Condutores();
    }

    private static void Dados() {

        Interface_MDFe.txt_mdfe_modelo.setText("");
        Interface_MDFe.txt_mdfe_serie.setText("");
        Interface_MDFe.txt_mdfe_numero.setText("");
        // The emission date is reset to the current moment rather than cleared, so the validator's
        // null-date check passes after a reset.
        Interface_MDFe.txt_mdfe_data_emissao.setDate(new java.util.Date());
        // Index 1 is the default tipo emitente. Class_MDFe_Valida_Documento_Referenciado treats
        // index 1 as the case that needs a 44-digit NF-e key and no CT-e key.
        Interface_MDFe.txt_mdfe_tipo_emitente.setSelectedIndex(1);
        Interface_MDFe.txt_mdfe_codigo_numerico.setText("");
        Interface_MDFe.txt_mdfe_digito_verificador.setText("");
        Interface_MDFe.txt_mdfe_chave_acesso.setText("");

        Interface_MDFe.txt_mdfe_modal.setSelectedIndex(0);
        Interface_MDFe.txt_mdfe_forma_emissao.setSelectedIndex(0);
        
        Interface_MDFe.txt_mdfe_uf_carregamento.setSelectedIndex(-1);
        Interface_MDFe.txt_mdfe_uf_descarregamento.setSelectedIndex(-1);
        
        // setDocument installs a new document model, which discards the old text, before "0" is
        // written. The validator parses this text and requires a result above zero, so the reset
        // value "0" fails until the user enters an amount.
        Interface_MDFe.txt_mdfe_valor_carga.setDocument(new Class_Dinheiro_Document());
        Interface_MDFe.txt_mdfe_valor_carga.setText("0");
        Interface_MDFe.txt_mdfe_codigo_medida.setSelectedIndex(0);
        Interface_MDFe.txt_mdfe_quantidade_carga.setDocument(new Class_Quantidade_Document());
        Interface_MDFe.txt_mdfe_quantidade_carga.setText("0");
        
        Interface_MDFe.txt_mdfe_mail.setText("");
        Interface_MDFe.txt_inf_add_fisco.setText("");
        Interface_MDFe.txt_inf_cpl.setText("");
        
        // GetData runs before key generation, so the issuer data it loads is already in place when
        // Gerar_Chave_Acesso runs.
        Class_MDFe_Informacoes_Emissor.GetData();
        
        /**
         * Gera a chave de acesso do MDF-e
         */
        Class_MDFe_Gera_Chave_Acesso.Gerar_Chave_Acesso();
        
        // These fields are filled from the static values the generator leaves behind, which
        // overwrites the blanks set at the top of this method.
        Interface_MDFe.txt_mdfe_chave_acesso.setText(Class_MDFe_Gera_Chave_Acesso.MDFe_Chave_Acesso);
        Interface_MDFe.txt_mdfe_codigo_numerico.setText(Class_MDFe_Gera_Chave_Acesso.MDFe_cNF);
        // The check digit is the last character of the key, index 43 of 44. With no key (the
        // generator failed and said why) the fields above and below are left empty.
        Interface_MDFe.txt_mdfe_digito_verificador.setText(Class_MDFe_Gera_Chave_Acesso.MDFe_Chave_Acesso == null ? "" : Class_MDFe_Gera_Chave_Acesso.MDFe_Chave_Acesso.substring(43, 44));
        Interface_MDFe.txt_mdfe_modelo.setText(Class_MDFe_Gera_Chave_Acesso.MDFe_Modelo);
        Interface_MDFe.txt_mdfe_serie.setText(Class_MDFe_Gera_Chave_Acesso.MDFe_Serie);
        Interface_MDFe.txt_mdfe_numero.setText(Class_MDFe_Gera_Chave_Acesso.MDFe_Numero);
    }

    private static void UF_Carregamento() {

        Interface_MDFe.txt_municipio_carregamento_cidade.setSelectedIndex(-1);
        Interface_MDFe.txt_municipio_carregamento_uf.setSelectedIndex(-1);
        Interface_MDFe.txt_municipio_carregamento_ibge.setText("");
        Interface_MDFe.txt_municipio_carregamento_cep.setText("");

        // The cast assumes the table's model is a DefaultTableModel. setNumRows(0) then drops
        // every row, and the row count is what UF_Carregamento in the validator checks.
        DefaultTableModel table = (DefaultTableModel) Interface_MDFe.Table_Municipio_Carregamento.getModel();
        table.setNumRows(0);
    }

    private static void UF_Percurso() {

        Interface_MDFe.txt_percurso_uf.setSelectedIndex(-1);

        DefaultTableModel table = (DefaultTableModel) Interface_MDFe.Table_Percurso.getModel();
        table.setNumRows(0);
    }

    private static void UF_Descarregamento() {

        Interface_MDFe.txt_municipio_descarregamento_cidade.setSelectedIndex(-1);
        Interface_MDFe.txt_municipio_descarregamento_uf.setSelectedIndex(-1);
        Interface_MDFe.txt_municipio_descarregamento_ibge.setText("");
        Interface_MDFe.txt_municipio_descarregamento_cep.setText("");
        // With both key fields emptied, no digits remain, so Valida_Documento_Referencia treats
        // neither key as informed until one is typed again.
        Interface_MDFe.txt_documentos_nfe_chave.setText("");
        Interface_MDFe.txt_documentos_cte_chave.setText("");

        DefaultTableModel table = (DefaultTableModel) Interface_MDFe.Table_Municipio_Descarregamento.getModel();
        table.setNumRows(0);
    }

    private static void Emissor() {

        Interface_MDFe.txt_emissor_cnpj.setText("");
        Interface_MDFe.txt_emissor_razao.setText("");
        Interface_MDFe.txt_emissor_fantasia.setText("");
        Interface_MDFe.txt_emissor_ie.setText("");
        Interface_MDFe.txt_emissor_logradouro.setText("");
        Interface_MDFe.txt_emissor_bairro.setText("");
        Interface_MDFe.txt_emissor_numero.setText("");
        Interface_MDFe.txt_emissor_complemento.setText("");
        Interface_MDFe.txt_emissor_cidade.setSelectedIndex(-1);
        Interface_MDFe.txt_emissor_uf.setSelectedIndex(-1);
        Interface_MDFe.txt_emissor_fone.setText("");
        Interface_MDFe.txt_emissor_cep.setText("");
        Interface_MDFe.txt_emissor_ibge.setText("");
        
        Class_MDFe_Informacoes_Emissor.GetData();
    }

    private static void Autorizados_XML() {

        Interface_MDFe.txt_autorizado_xml_cpf.setText("");

        DefaultTableModel table = (DefaultTableModel) Interface_MDFe.Table_Autorizados_XML.getModel();
        table.setNumRows(0);
    }

    private static void Seguro() {

        Interface_MDFe.txt_seguro_resp_seguro.setSelectedItem("9 - Não Informar");
        Interface_MDFe.txt_seguro_cpf.setText("");
        Interface_MDFe.txt_seguro_numero_apolice.setText("");
        Interface_MDFe.txt_seguro_numero_averbacao.setText("");
        Interface_MDFe.txt_seguro_nome_seguradora.setText("");
        Interface_MDFe.txt_seguro_cnpj_seguradora.setText("");
    }

    private static void Rodoviario() {

        Interface_MDFe.txt_rodoviario_rntrc.setText("");
        Interface_MDFe.txt_rodoviario_cpf_contratante.setText("");
        Interface_MDFe.txt_rodoviario_veic_renavam.setText("");
        Interface_MDFe.txt_rodoviario_veic_placa.setText("");
        
        Interface_MDFe.txt_rodoviario_veic_tara_kg.setDocument(new Class_Tres_Casas_Document());
        Interface_MDFe.txt_rodoviario_veic_tara_kg.setText("0");
        Interface_MDFe.txt_rodoviario_veic_capacidade_kg.setDocument(new Class_Tres_Casas_Document());
        Interface_MDFe.txt_rodoviario_veic_capacidade_kg.setText("0");
        Interface_MDFe.txt_rodoviario_veic_capacidade_m3.setText("0");
        
        // Rodado and carroceria reset to fixed indexes instead of -1, so the validator's "== -1"
        // checks for them pass after a reset.
        Interface_MDFe.txt_rodoviario_veic_tipo_rodado.setSelectedIndex(5);
        Interface_MDFe.txt_rodoviario_veic_tipo_carroceria.setSelectedIndex(0);
        
        Interface_MDFe.txt_rodoviario_veic_uf.setSelectedIndex(-1);

        Interface_MDFe.check_veiculo_pertence_sim.setSelected(true); // INDICA QUE O VEÍCULO NÃO É TERCEIRO
        // Called after the selection changes, so the owner fields are disabled and emptied to
        // match it.
        Class_MDFe_Informar_Veiculo.Informar_Veiculo();
    }

    private static void ProdutoPredominante() {

        // Index 0 is the "no type" position for ProdutoPred in the validator, so after a reset no
        // description is required.
        Interface_MDFe.txt_prodpred_tipo.setSelectedIndex(0);
        Interface_MDFe.txt_prodpred_descricao.setText("");
        Interface_MDFe.txt_prodpred_ncm.setText("");
        Interface_MDFe.txt_prodpred_gtin.setText("");
        Interface_MDFe.txt_prodpred_cep_carga.setText("");
        Interface_MDFe.txt_prodpred_cep_descarga.setText("");
    }

    private static void Condutores() {

        Interface_MDFe.txt_condutor_nome.setText("");
        Interface_MDFe.txt_condutor_cpf.setText("");

        DefaultTableModel table = (DefaultTableModel) Interface_MDFe.Table_Condutores.getModel();
        table.setNumRows(0);
    }
}
