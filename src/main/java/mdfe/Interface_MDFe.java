/*
 * Builds the tabbed MDF-e form and keeps every input as a public static field, so the other MDF-e
 * classes read and fill the window directly instead of getting values passed in. Eventos wires the
 * UF and city combos to their lookups, the Adicionar buttons to table rows, and the bottom buttons
 * to the flow. Validating and saving sets ID_MDFE and enables viewing and sending; sending builds,
 * signs, sends and queries the receipt and, once authorised, records status and proc file, moves
 * the numbering on and mails the documents. Cancelling and closing send signed events and record
 * the new situation. Configurar must fill Class_Variaveis_MDFe before the window is built, as main
 * does.
 */
package mdfe;

import banco_de_dados.Class_Conexao;

import com.toedter.calendar.JDateChooser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import variaveis.Class_Variaveis_MDFe;

/**
 * The MDF-e window: its fields are the public static members that the MDF-e classes read and
 * fill, and its buttons run those classes.
 */
public class Interface_MDFe extends JFrame {

    /**
     * Every entry starts with its two-letter code, which UF() and the UF listeners take with
     * substring(0, 2), so a new entry must keep that form.
     */
    private static final String[] UFS = {"AC - Acre", "AL - Alagoas", "AP - Amapá", "AM - Amazonas", "BA - Bahia", "CE - Ceará",
        "DF - Distrito Federal", "ES - Espírito Santo", "GO - Goiás", "MA - Maranhão", "MT - Mato Grosso", "MS - Mato Grosso do Sul",
        "MG - Minas Gerais", "PA - Pará", "PB - Paraíba", "PR - Paraná", "PE - Pernambuco", "PI - Piauí", "RJ - Rio de Janeiro",
        "RN - Rio Grande do Norte", "RS - Rio Grande do Sul", "RO - Rondônia", "RR - Roraima", "SC - Santa Catarina", "SP - São Paulo",
        "SE - Sergipe", "TO - Tocantins"};

    /**
     * Namespace of the MDFe, protMDFe and mdfeProc elements handled in Gravar_Proc.
     */
    private static final String NS_MDFE = "http://www.portalfiscal.inf.br/mdfe";

    /** MDFE_DADOS_ID of the MDF-e saved or reopened in the window; 0 for a new one. */
    public static Integer ID_MDFE = 0;

    /**
     * These text fields are created inside the Aba arguments in the constructor, so they stay null
     * until it reaches those calls.
     */
    public static JTextField txt_mdfe_modelo, txt_mdfe_serie, txt_mdfe_numero, txt_mdfe_codigo_numerico, txt_mdfe_digito_verificador,
            txt_mdfe_chave_acesso, txt_mdfe_valor_carga, txt_mdfe_quantidade_carga, txt_mdfe_mail, txt_inf_add_fisco, txt_inf_cpl;
    public static JTextField txt_emissor_cnpj, txt_emissor_razao, txt_emissor_fantasia, txt_emissor_ie, txt_emissor_logradouro,
            txt_emissor_bairro, txt_emissor_numero, txt_emissor_complemento, txt_emissor_fone, txt_emissor_cep, txt_emissor_ibge;
    public static JTextField txt_municipio_carregamento_cep, txt_municipio_carregamento_ibge, txt_municipio_descarregamento_cep,
            txt_municipio_descarregamento_ibge, txt_documentos_nfe_chave, txt_documentos_cte_chave, txt_autorizado_xml_cpf,
            txt_condutor_nome, txt_condutor_cpf;
    public static JTextField txt_seguro_cpf, txt_seguro_numero_apolice, txt_seguro_numero_averbacao, txt_seguro_nome_seguradora,
            txt_seguro_cnpj_seguradora;
    public static JTextField txt_prodpred_descricao, txt_prodpred_ncm, txt_prodpred_gtin, txt_prodpred_cep_carga, txt_prodpred_cep_descarga;
    public static JTextField txt_rodoviario_veic_codigo, txt_rodoviario_rntrc, txt_rodoviario_cpf_contratante, txt_rodoviario_ciot,
            txt_rodoviario_cpf_responsavel, txt_rodoviario_veic_renavam, txt_rodoviario_veic_placa, txt_rodoviario_veic_tara_kg,
            txt_rodoviario_veic_capacidade_kg, txt_rodoviario_veic_capacidade_m3, txt_rodoviario_veic_prop_cpf,
            txt_rodoviario_veic_prop_rntrc, txt_rodoviario_veic_prop_ie, txt_rodoviario_veic_prop_nome;

    public static JDateChooser txt_mdfe_data_emissao;

    public static JComboBox<String> txt_mdfe_tipo_emitente, txt_mdfe_modal, txt_mdfe_forma_emissao, txt_seguro_resp_seguro,
            txt_rodoviario_veic_prop_tipo, txt_mdfe_codigo_medida, txt_rodoviario_veic_tipo_rodado, txt_rodoviario_veic_tipo_carroceria,
            txt_prodpred_tipo;
    public static JComboBox<String> txt_mdfe_uf_carregamento, txt_mdfe_uf_descarregamento, txt_emissor_uf, txt_municipio_carregamento_uf,
            txt_municipio_descarregamento_uf, txt_percurso_uf, txt_rodoviario_veic_uf, txt_rodoviario_veic_prop_uf;
    public static JComboBox<String> txt_emissor_cidade, txt_municipio_carregamento_cidade, txt_municipio_descarregamento_cidade;

    public static JCheckBox check_veiculo_pertence_sim, check_veiculo_pertence_nao;

    /**
     * Each table is built by Tabela on a DefaultTableModel, which Modelo relies on when it casts.
     */
    public static JTable Table_Municipio_Carregamento, Table_Municipio_Descarregamento, Table_Percurso, Table_Autorizados_XML, Table_Condutores;

    public static JButton btn_add_municipio_carregamento, btn_add_municipio_descarregamento, btn_add_percurso, btn_add_autorizado_xml,
            btn_add_condutor, btn_atualiza_numero_mdfe, btn_validar_xml, btn_visualizar_dacte, btn_enviar_cte, btn_novo_mdfe,
            btn_abrir_mdfe, btn_cancelar_mdfe, btn_encerrar_mdfe;

    public Interface_MDFe() {

        super("MDF-e - Manifesto Eletrônico de Documentos Fiscais");
        // Closing the window ends the whole program.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        txt_mdfe_tipo_emitente = new JComboBox<>(new String[]{"1 - Prestador de serviço de transporte", "2 - Transportador de carga própria"});
        txt_mdfe_modal = new JComboBox<>(new String[]{"1 - Rodoviário"});
        txt_mdfe_forma_emissao = new JComboBox<>(new String[]{"1 - Normal", "2 - Contingência"});
        txt_seguro_resp_seguro = new JComboBox<>(new String[]{"1 - Emitente do MDF-e", "2 - Responsável pela contratação do transporte", "9 - Não Informar"});
        txt_rodoviario_veic_prop_tipo = new JComboBox<>(new String[]{"0 - TAC Agregado", "1 - TAC Independente", "2 - Outros"});
        txt_mdfe_codigo_medida = new JComboBox<>(new String[]{"01 - KG", "02 - TON"});
        txt_rodoviario_veic_tipo_rodado = new JComboBox<>(new String[]{"01 - Truck", "02 - Toco", "03 - Cavalo Mecânico", "04 - VAN", "05 - Utilitário", "06 - Outros"});
        txt_rodoviario_veic_tipo_carroceria = new JComboBox<>(new String[]{"00 - Não aplicável", "01 - Aberta", "02 - Fechada/Baú", "03 - Granelera", "04 - Porta Container", "05 - Sider"});
        // Unlike the other items, the first has no numeric code before its text.
        txt_prodpred_tipo = new JComboBox<>(new String[]{"Não Informar", "01 - Granel sólido", "02 - Granel líquido", "03 - Frigorificada", "04 - Conteinerizada",
            "05 - Carga Geral", "06 - Neogranel", "07 - Perigosa (granel sólido)", "08 - Perigosa (granel líquido)", "09 - Perigosa (carga frigorificada)",
            "10 - Perigosa (conteinerizada)", "11 - Perigosa (carga geral)"});

        txt_mdfe_uf_carregamento = new JComboBox<>(UFS);
        txt_mdfe_uf_descarregamento = new JComboBox<>(UFS);
        txt_emissor_uf = new JComboBox<>(UFS);
        txt_municipio_carregamento_uf = new JComboBox<>(UFS);
        txt_municipio_descarregamento_uf = new JComboBox<>(UFS);
        txt_percurso_uf = new JComboBox<>(UFS);
        txt_rodoviario_veic_uf = new JComboBox<>(UFS);
        txt_rodoviario_veic_prop_uf = new JComboBox<>(UFS);
        txt_emissor_cidade = new JComboBox<>();
        txt_municipio_carregamento_cidade = new JComboBox<>();
        txt_municipio_descarregamento_cidade = new JComboBox<>();

        // The emission date defaults to the moment the window is built, shown down to the second.
        txt_mdfe_data_emissao = new JDateChooser(new java.util.Date(), "dd/MM/yyyy HH:mm:ss");
        check_veiculo_pertence_sim = new JCheckBox("Sim");
        check_veiculo_pertence_nao = new JCheckBox("Não");
        // The group lets only one of Sim and Não be checked at a time.
        ButtonGroup pertence = new ButtonGroup();
        pertence.add(check_veiculo_pertence_sim);
        pertence.add(check_veiculo_pertence_nao);

        Table_Municipio_Carregamento = Tabela("UF", "Município", "IBGE", "Código");
        // Columns 4 and 5 hold the NF-e and CT-e keys; the DAMDFE reads them by these indexes.
        Table_Municipio_Descarregamento = Tabela("UF", "Município", "IBGE", "Código", "Chave NF-e", "Chave CT-e");
        // With the sorter, the view order can differ from the model order once the user sorts.
        Table_Municipio_Descarregamento.setAutoCreateRowSorter(true);
        Table_Percurso = Tabela("UF");
        Table_Autorizados_XML = Tabela("CPF / CNPJ");
        Table_Condutores = Tabela("Nome", "CPF");

        btn_add_municipio_carregamento = new JButton("Adicionar");
        btn_add_municipio_descarregamento = new JButton("Adicionar");
        btn_add_percurso = new JButton("Adicionar");
        btn_add_autorizado_xml = new JButton("Adicionar");
        btn_add_condutor = new JButton("Adicionar");
        btn_atualiza_numero_mdfe = new JButton("Atualizar chave");
        btn_novo_mdfe = new JButton("Novo");
        btn_abrir_mdfe = new JButton("Abrir");
        btn_validar_xml = new JButton("Validar e salvar");
        btn_visualizar_dacte = new JButton("Visualizar DAMDFE");
        btn_enviar_cte = new JButton("Enviar");
        btn_cancelar_mdfe = new JButton("Cancelar MDF-e");
        btn_encerrar_mdfe = new JButton("Encerrar MDF-e");

        JTabbedPane abas = new JTabbedPane();
        // Aba takes label and component pairs, and the fields are assigned inline as the pairs are
        // built.
        abas.addTab("MDF-e", Aba(null,
                "Modelo", txt_mdfe_modelo = new JTextField(), "Série", txt_mdfe_serie = new JTextField(),
                "Número", Linha(txt_mdfe_numero = new JTextField(10), btn_atualiza_numero_mdfe), "Data de emissão", txt_mdfe_data_emissao,
                "Tipo de emitente", txt_mdfe_tipo_emitente, "Código numérico", txt_mdfe_codigo_numerico = new JTextField(),
                "Dígito verificador", txt_mdfe_digito_verificador = new JTextField(), "Chave de acesso", txt_mdfe_chave_acesso = new JTextField(),
                "Modal", txt_mdfe_modal, "Forma de emissão", txt_mdfe_forma_emissao, "UF de carregamento", txt_mdfe_uf_carregamento,
                "UF de descarregamento", txt_mdfe_uf_descarregamento, "Valor da carga", txt_mdfe_valor_carga = new JTextField(),
                "Unidade de medida", txt_mdfe_codigo_medida, "Quantidade da carga", txt_mdfe_quantidade_carga = new JTextField(),
                "E-mails (separados por ;)", txt_mdfe_mail = new JTextField(), "Informações ao fisco", txt_inf_add_fisco = new JTextField(),
                "Informações complementares", txt_inf_cpl = new JTextField()));
        abas.addTab("Emitente", Aba(null,
                "CNPJ", txt_emissor_cnpj = new JTextField(), "Razão social", txt_emissor_razao = new JTextField(),
                "Nome fantasia", txt_emissor_fantasia = new JTextField(), "Inscrição estadual", txt_emissor_ie = new JTextField(),
                "Logradouro", txt_emissor_logradouro = new JTextField(), "Número", txt_emissor_numero = new JTextField(),
                "Complemento", txt_emissor_complemento = new JTextField(), "Bairro", txt_emissor_bairro = new JTextField(),
                "UF", txt_emissor_uf, "Cidade", txt_emissor_cidade, "CEP", txt_emissor_cep = new JTextField(),
                "Código IBGE", txt_emissor_ibge = new JTextField(), "Telefone", txt_emissor_fone = new JTextField()));
        // An empty label puts the Adicionar button on its own row under the fields.
        abas.addTab("Carregamento", Aba(Table_Municipio_Carregamento,
                "UF", txt_municipio_carregamento_uf, "Cidade", txt_municipio_carregamento_cidade,
                "CEP", txt_municipio_carregamento_cep = new JTextField(), "Código IBGE", txt_municipio_carregamento_ibge = new JTextField(),
                "", btn_add_municipio_carregamento));
        abas.addTab("Percurso", Aba(Table_Percurso, "UF de percurso", txt_percurso_uf, "", btn_add_percurso));
        abas.addTab("Descarregamento", Aba(Table_Municipio_Descarregamento,
                "UF", txt_municipio_descarregamento_uf, "Cidade", txt_municipio_descarregamento_cidade,
                "CEP", txt_municipio_descarregamento_cep = new JTextField(), "Código IBGE", txt_municipio_descarregamento_ibge = new JTextField(),
                "Chave da NF-e (Enter busca)", txt_documentos_nfe_chave = new JTextField(),
                "Chave da CT-e (Enter busca)", txt_documentos_cte_chave = new JTextField(), "", btn_add_municipio_descarregamento));
        abas.addTab("Seguro", Aba(null,
                "Responsável", txt_seguro_resp_seguro, "CPF / CNPJ do responsável", txt_seguro_cpf = new JTextField(),
                "Número da apólice", txt_seguro_numero_apolice = new JTextField(), "Número da averbação", txt_seguro_numero_averbacao = new JTextField(),
                "Seguradora", txt_seguro_nome_seguradora = new JTextField(), "CNPJ da seguradora", txt_seguro_cnpj_seguradora = new JTextField()));
        abas.addTab("Produto predominante", Aba(null,
                "Tipo de carga", txt_prodpred_tipo, "Descrição", txt_prodpred_descricao = new JTextField(),
                "NCM", txt_prodpred_ncm = new JTextField(), "GTIN", txt_prodpred_gtin = new JTextField(),
                "CEP de carregamento", txt_prodpred_cep_carga = new JTextField(), "CEP de descarregamento", txt_prodpred_cep_descarga = new JTextField()));
        abas.addTab("Rodoviário", Aba(null,
                "Código do veículo (Enter carrega)", txt_rodoviario_veic_codigo = new JTextField(),
                "RNTRC", txt_rodoviario_rntrc = new JTextField(), "CPF / CNPJ do contratante", txt_rodoviario_cpf_contratante = new JTextField(),
                "CIOT", txt_rodoviario_ciot = new JTextField(), "CPF / CNPJ do responsável pelo CIOT", txt_rodoviario_cpf_responsavel = new JTextField(),
                "RENAVAM", txt_rodoviario_veic_renavam = new JTextField(), "Placa", txt_rodoviario_veic_placa = new JTextField(),
                "Tara (kg)", txt_rodoviario_veic_tara_kg = new JTextField(), "Capacidade (kg)", txt_rodoviario_veic_capacidade_kg = new JTextField(),
                "Capacidade (m³)", txt_rodoviario_veic_capacidade_m3 = new JTextField(), "Tipo de rodado", txt_rodoviario_veic_tipo_rodado,
                "Tipo de carroceria", txt_rodoviario_veic_tipo_carroceria, "UF do veículo", txt_rodoviario_veic_uf,
                "Veículo pertence à empresa", Linha(check_veiculo_pertence_sim, check_veiculo_pertence_nao),
                "CPF / CNPJ do proprietário", txt_rodoviario_veic_prop_cpf = new JTextField(), "RNTRC do proprietário", txt_rodoviario_veic_prop_rntrc = new JTextField(),
                "IE do proprietário", txt_rodoviario_veic_prop_ie = new JTextField(), "Nome do proprietário", txt_rodoviario_veic_prop_nome = new JTextField(),
                "UF do proprietário", txt_rodoviario_veic_prop_uf, "Tipo de proprietário", txt_rodoviario_veic_prop_tipo));
        abas.addTab("Condutores", Aba(Table_Condutores,
                "Nome", txt_condutor_nome = new JTextField(), "CPF", txt_condutor_cpf = new JTextField(), "", btn_add_condutor));
        abas.addTab("Autorizados XML", Aba(Table_Autorizados_XML,
                "CPF / CNPJ", txt_autorizado_xml_cpf = new JTextField(), "", btn_add_autorizado_xml));

        getContentPane().add(abas, BorderLayout.CENTER);
        getContentPane().add(Linha(btn_novo_mdfe, btn_abrir_mdfe, btn_validar_xml, btn_visualizar_dacte, btn_enviar_cte,
                btn_cancelar_mdfe, btn_encerrar_mdfe), BorderLayout.SOUTH);

        // Listeners are attached before Limpar_Dados runs, so changes it makes to the combos and
        // tables reach them as well.
        Eventos();
        Class_MDFe_Limpar_Dados.Limpar_Dados();
        Class_MDFe_Desabilita_Validacao.Desabilitar();

        setSize(900, 720);
        setLocationRelativeTo(null);
    }

    private void Eventos() {

        // Each UF listener passes the two-letter code to that section's city lookup; the null
        // check skips events fired while the combo has no selection, as after the
        // setSelectedIndex(-1) calls below.
        txt_emissor_uf.addActionListener(e -> {
            if (txt_emissor_uf.getSelectedItem() != null) {
                Class_MDFe_Cidade_UF_Emissor.Lista_Cidades(String.valueOf(txt_emissor_uf.getSelectedItem()).substring(0, 2));
            }
        });
        txt_municipio_carregamento_uf.addActionListener(e -> {
            if (txt_municipio_carregamento_uf.getSelectedItem() != null) {
                Class_MDFe_Cidade_UF_Carregamento.Lista_Cidades(String.valueOf(txt_municipio_carregamento_uf.getSelectedItem()).substring(0, 2));
            }
        });
        txt_municipio_descarregamento_uf.addActionListener(e -> {
            if (txt_municipio_descarregamento_uf.getSelectedItem() != null) {
                Class_MDFe_Cidade_UF_Descarregamento.Lista_Cidades(String.valueOf(txt_municipio_descarregamento_uf.getSelectedItem()).substring(0, 2));
            }
        });
        // Each city listener passes the code inside the item's parentheses to fetch that city's
        // CEP and IBGE code.
        txt_emissor_cidade.addActionListener(e -> {
            if (txt_emissor_cidade.getSelectedItem() != null) {
                Class_MDFe_Cidade_UF_Emissor.Get_Cep_Ibge(Codigo_Cidade(txt_emissor_cidade));
            }
        });
        txt_municipio_carregamento_cidade.addActionListener(e -> {
            if (txt_municipio_carregamento_cidade.getSelectedItem() != null) {
                Class_MDFe_Cidade_UF_Carregamento.Get_Cep_Ibge(Codigo_Cidade(txt_municipio_carregamento_cidade));
            }
        });
        txt_municipio_descarregamento_cidade.addActionListener(e -> {
            if (txt_municipio_descarregamento_cidade.getSelectedItem() != null) {
                Class_MDFe_Cidade_UF_Descarregamento.Get_Cep_Ibge(Codigo_Cidade(txt_municipio_descarregamento_cidade));
            }
        });

        // Row values follow the table's columns: UF code, city name, IBGE text and city code; the
        // inputs are then cleared for the next city.
        btn_add_municipio_carregamento.addActionListener(e -> {
            Modelo(Table_Municipio_Carregamento).addRow(new Object[]{UF(txt_municipio_carregamento_uf), Nome_Cidade(txt_municipio_carregamento_cidade),
                txt_municipio_carregamento_ibge.getText().trim(), Codigo_Cidade(txt_municipio_carregamento_cidade)});
            txt_municipio_carregamento_uf.setSelectedIndex(-1);
            txt_municipio_carregamento_cidade.setSelectedIndex(-1);
            txt_municipio_carregamento_cep.setText("");
            txt_municipio_carregamento_ibge.setText("");
        });
        btn_add_percurso.addActionListener(e -> {
            // Percurso rows hold only the UF code.
            Modelo(Table_Percurso).addRow(new Object[]{UF(txt_percurso_uf)});
            txt_percurso_uf.setSelectedIndex(-1);
        });
        // The row is added only when Valida_Documento_Referencia accepts the document fields; keys
        // are kept as digits only, and the inputs are cleared only after a row goes in.
        btn_add_municipio_descarregamento.addActionListener(e -> {
            if (Class_MDFe_Valida_Documento_Referenciado.Valida_Documento_Referencia()) {
                Modelo(Table_Municipio_Descarregamento).addRow(new Object[]{UF(txt_municipio_descarregamento_uf), Nome_Cidade(txt_municipio_descarregamento_cidade),
                    txt_municipio_descarregamento_ibge.getText().trim(), Codigo_Cidade(txt_municipio_descarregamento_cidade),
                    txt_documentos_nfe_chave.getText().replaceAll("[^0-9]", ""), txt_documentos_cte_chave.getText().replaceAll("[^0-9]", "")});
                txt_municipio_descarregamento_uf.setSelectedIndex(-1);
                txt_municipio_descarregamento_cidade.setSelectedIndex(-1);
                txt_municipio_descarregamento_cep.setText("");
                txt_municipio_descarregamento_ibge.setText("");
                txt_documentos_nfe_chave.setText("");
                txt_documentos_cte_chave.setText("");
            }
        });
        btn_add_autorizado_xml.addActionListener(e -> {
            // Only digits are kept, so 123.456.789-01 is stored as 12345678901.
            Modelo(Table_Autorizados_XML).addRow(new Object[]{txt_autorizado_xml_cpf.getText().replaceAll("[^0-9]", "")});
            txt_autorizado_xml_cpf.setText("");
        });
        btn_add_condutor.addActionListener(e -> {
            // The name is trimmed and the CPF kept as digits, matching the two columns of
            // Table_Condutores.
            Modelo(Table_Condutores).addRow(new Object[]{txt_condutor_nome.getText().trim(), txt_condutor_cpf.getText().replaceAll("[^0-9]", "")});
            txt_condutor_nome.setText("");
            txt_condutor_cpf.setText("");
        });
        // DefaultTableModel cells are editable, so both added rows and edits typed into a table
        // fire these listeners, each making the same Desabilitar call that Novo makes.
        for (JTable tabela : new JTable[]{Table_Municipio_Carregamento, Table_Percurso, Table_Municipio_Descarregamento, Table_Autorizados_XML, Table_Condutores}) {
            tabela.getModel().addTableModelListener(e -> Class_MDFe_Desabilita_Validacao.Desabilitar());
        }

        // Enter in a key field runs the lookup with the trimmed key.
        txt_documentos_nfe_chave.addActionListener(e -> Class_MDFe_Busca_CTe_NFe.Busca_NFe(txt_documentos_nfe_chave.getText().trim()));
        txt_documentos_cte_chave.addActionListener(e -> Class_MDFe_Busca_CTe_NFe.Busca_CTe(txt_documentos_cte_chave.getText().trim()));
        // Empty or non-numeric text makes Integer.valueOf throw, so no vehicle lookup runs.
        txt_rodoviario_veic_codigo.addActionListener(e -> Class_MDFe_Informacoes_Veiculo.Informacoes_Veiculo(Integer.valueOf(txt_rodoviario_veic_codigo.getText().trim())));
        check_veiculo_pertence_sim.addActionListener(e -> Class_MDFe_Informar_Veiculo.Informar_Veiculo());
        check_veiculo_pertence_nao.addActionListener(e -> Class_MDFe_Informar_Veiculo.Informar_Veiculo());

        // Puts the typed number into positions 26-34 of the key and recomputes its check digit.
        btn_atualiza_numero_mdfe.addActionListener(e -> {
            String chave = txt_mdfe_chave_acesso.getText().trim();
            // Needs a key of at least 43 characters: the first 25 stay, the number padded with
            // zeros to 9 follows (57 becomes 000000057), then the nine characters from index 34,
            // and the old check digit is dropped.
            chave = chave.substring(0, 25) + Class_MDFe_Gera_Chave_Acesso.lpadTo(txt_mdfe_numero.getText(), 9, '0') + chave.substring(34, 43);
            // modulo11 over those 43 characters gives the digit appended as the 44th.
            chave = chave + Class_MDFe_Gera_Chave_Acesso.modulo11(chave);
            txt_mdfe_chave_acesso.setText(chave);
            // The check digit field mirrors the last character of the new key.
            txt_mdfe_digito_verificador.setText(chave.substring(43));
        });

        btn_novo_mdfe.addActionListener(e -> {
            Class_MDFe_Limpar_Dados.Limpar_Dados();
            Class_MDFe_Desabilita_Validacao.Desabilitar();
            // 0 again marks the window as holding a new MDF-e.
            ID_MDFE = 0;
        });
        btn_abrir_mdfe.addActionListener(e -> {
            // Cancel returns null and blank text is ignored; text that is not a number makes
            // Integer.valueOf throw before anything is loaded.
            String id = JOptionPane.showInputDialog(this, "Código do MDF-e salvo:");
            if (id != null && !id.trim().isEmpty()) {
                Class_MDFe_Busca_MDFe_Salva.Buscar_MDFe(Integer.valueOf(id.trim()));
                // ID_MDFE is set only after Buscar_MDFe returns, so the window then works on the
                // reopened row.
                ID_MDFE = Integer.valueOf(id.trim());
            }
        });
        btn_validar_xml.addActionListener(e -> {
            // Salvar_Informacoes runs only if every check passes; a result above 0 is the saved
            // id, and only then are view and send enabled.
            if (Class_MDFe_Valida_Campos.Validar()) {
                Integer id = Class_MDFe_Salva_Dados_MDFe.Salvar_Informacoes();
                if (id > 0) {
                    ID_MDFE = id;
                    btn_visualizar_dacte.setEnabled(true);
                    btn_enviar_cte.setEnabled(true);
                    JOptionPane.showMessageDialog(null, "MDF-e validado e salvo com o código " + id + "!");
                }
            }
        });
        btn_visualizar_dacte.addActionListener(e -> Visualizar_DAMDFE());
        btn_enviar_cte.addActionListener(e -> Enviar_MDFe());
        btn_cancelar_mdfe.addActionListener(e -> {
            // Cancel in the dialog returns null and skips the event; any other text goes to
            // GeraXML as typed, with the id of the MDF-e in the window.
            String justificativa = JOptionPane.showInputDialog(this, "Justificativa do cancelamento (mínimo 15 caracteres):");
            if (justificativa != null) {
                Enviar_Evento(Class_MDFe_Gera_XML_Cancelamento.GeraXML(String.valueOf(ID_MDFE), justificativa), "CANCELADO");
            }
        });
        // Closing asks for no input and uses the current ID_MDFE.
        btn_encerrar_mdfe.addActionListener(e -> Enviar_Evento(Class_MDFe_Gera_XML_Encerramento.GeraXML(String.valueOf(ID_MDFE)), "ENCERRADO"));
    }

    /**
     * Builds, signs and sends the MDF-e on screen, asks for the result of its receipt and, when
     * it is authorised (cStat 100), records the status, writes the procMDFe file, moves the
     * sequence on and mails XML and PDF to the addresses given.
     */
    private static void Enviar_MDFe() {

        // The built XML is signed on infMDFe; null means Assinar already showed the error.
        String xml = Class_MDFe_Assina_XML.Assinar(Class_MDFe_Gera_XML_Envio.Gerar_XML(), "infMDFe");
        if (xml == null) {
            return;
        }

        Class_MDFe_Envio_XML_MDFe.Envio_XML(xml);
        // Without a receipt nothing further runs; a status and reason are shown only when the send
        // got one.
        if (Class_MDFe_Envio_XML_MDFe.RECIBO == null) {
            if (Class_MDFe_Envio_XML_MDFe.STATUS != null) {
                JOptionPane.showMessageDialog(null, Class_MDFe_Envio_XML_MDFe.STATUS + " - " + Class_MDFe_Envio_XML_MDFe.MOTIVO);
            }
            return;
        }

        // The receipt is queried once; a null status ends the flow without a message here, and any
        // status other than 100 is shown and ends it.
        Class_MDFe_Consultar_XML.Envio_XML(Class_MDFe_Envio_XML_MDFe.RECIBO);
        if (Class_MDFe_Consultar_XML.STATUS == null) {
            return;
        }
        if (!Class_MDFe_Consultar_XML.STATUS.equals("100")) {
            JOptionPane.showMessageDialog(null, Class_MDFe_Consultar_XML.STATUS + " - " + Class_MDFe_Consultar_XML.MOTIVO);
            return;
        }

        // Order after authorisation: status and protocol in MDFE_STATUS, then the procMDFe file
        // from the XML actually sent and the query answer, then the sequence set to this number
        // plus one, so number 57 leaves 58 as the next.
        Gravar_Situacao("AUTORIZADO", Class_MDFe_Consultar_XML.PROTOCOLO);
        Gravar_Proc(Class_MDFe_Envio_XML_MDFe.XML_ENVIADO, Class_MDFe_Consultar_XML.XML_RETORNO);
        Class_MDFe_Atualiza_Numero_Sequencia_MDFe.Atualiza_Sequencia_MDFe(Integer.parseInt(txt_mdfe_numero.getText().trim()) + 1);
        JOptionPane.showMessageDialog(null, Class_MDFe_Consultar_XML.STATUS + " - " + Class_MDFe_Consultar_XML.MOTIVO
                + "\nProtocolo: " + Class_MDFe_Consultar_XML.PROTOCOLO);

        // With no e-mail address the DAMDFE is not generated at all; otherwise it is written
        // before Enviar_Email runs, and a null PDF skips the mail.
        if (!txt_mdfe_mail.getText().trim().isEmpty() && Class_MDFe_Gera_DAMDFE.Gerar_DAMDFE() != null) {
            JOptionPane.showMessageDialog(null, Class_MDFe_Envio_XML_Email.Enviar_Email()
                    ? "XML e PDF do MDF-e enviados por e-mail!" : "Falha ao enviar o e-mail do MDF-e!");
        }
    }

    /**
     * Signs and sends a cancel or close event for the MDF-e in the window; on cStat 135 its
     * situation becomes the one given.
     */
    private static void Enviar_Evento(String xml, String situacao) {

        // The assignment inside the condition swaps the unsigned text for the signed one; a null
        // from GeraXML or from Assinar ends here without sending.
        if (xml == null || (xml = Class_MDFe_Assina_XML.Assinar(xml, "infEvento")) == null) {
            return;
        }

        Class_MDFe_Envio_XML_Evento.Envio_XML(xml);
        // A null status shows nothing; the situation changes only on 135, but the status and
        // reason are shown either way.
        if (Class_MDFe_Envio_XML_Evento.STATUS != null) {
            if (Class_MDFe_Envio_XML_Evento.STATUS.equals("135")) {
                Gravar_Situacao(situacao, null);
            }
            JOptionPane.showMessageDialog(null, Class_MDFe_Envio_XML_Evento.STATUS + " - " + Class_MDFe_Envio_XML_Evento.MOTIVO);
        }
    }

    /**
     * A null protocol keeps the one already recorded.
     */
    private static void Gravar_Situacao(String situacao, String protocolo) {

        // Only an update: if MDFE_STATUS has no row for ID_MDFE, nothing is recorded and no error
        // arises.
        try (Connection conn = Class_Conexao.GetConnection();
                PreparedStatement pstmt = conn.prepareStatement("update MDFE_STATUS set MDFE_STATUS_SITUACAO=?, "
                        + "MDFE_STATUS_PROT_AUT=coalesce(?, MDFE_STATUS_PROT_AUT) where MDFE_ID=?")) {
            pstmt.setString(1, situacao);
            pstmt.setString(2, protocolo);
            pstmt.setInt(3, ID_MDFE);
            pstmt.executeUpdate();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, e.toString());
        }
    }

    /**
     * Writes the MDFe as it was sent (with infMDFeSupl) and the protMDFe of the answer as mdfeProc to
     * CAMINHO_SERVIDOR/xmls mdfe/KEY-procMDFe.xml.
     */
    private static void Gravar_Proc(String xml, String retorno) {

        try {
            // One namespace-aware builder parses both the sent MDF-e and the answer, so
            // getElementsByTagNameNS below can match by namespace.
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            DocumentBuilder builder = dbf.newDocumentBuilder();
            Document mdfe = builder.parse(new InputSource(new StringReader(xml)));
            Document ret = builder.parse(new InputSource(new StringReader(retorno)));

            Document proc = builder.newDocument();
            // The root is created in the MDF-e namespace, the same one as the elements imported
            // under it.
            Element raiz = proc.createElementNS(NS_MDFE, "mdfeProc");
            // The versao attribute of the wrapper is fixed at 3.00.
            raiz.setAttribute("versao", "3.00");
            proc.appendChild(raiz);
            // importNode copies the first MDFe deeply, Signature included; if either document
            // lacks its element, item(0) is null and importNode throws, ending in the error
            // dialog.
            raiz.appendChild(proc.importNode(mdfe.getElementsByTagNameNS(NS_MDFE, "MDFe").item(0), true));
            raiz.appendChild(proc.importNode(ret.getElementsByTagNameNS(NS_MDFE, "protMDFe").item(0), true));

            // The file is named by the access key on screen; the default Transformer also writes
            // an XML declaration, unlike the output of Assinar.
            File arquivo = new File(Class_Variaveis_MDFe.CAMINHO_SERVIDOR + "xmls mdfe/" + txt_mdfe_chave_acesso.getText().trim() + "-procMDFe.xml");
            arquivo.getParentFile().mkdirs();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(proc), new StreamResult(arquivo));
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, e.toString());
        }
    }

    /**
     * If the PDF cannot be opened, for example when the desktop is not supported, the dialog only
     * shows where it was written.
     */
    private static void Visualizar_DAMDFE() {

        File pdf = Class_MDFe_Gera_DAMDFE.Gerar_DAMDFE();
        if (pdf != null) {
            try {
                Desktop.getDesktop().open(pdf);
            } catch (Exception e) {
                JOptionPane.showMessageDialog(null, "DAMDFE gravado em " + pdf.getAbsolutePath());
            }
        }
    }

    private static DefaultTableModel Modelo(JTable tabela) {
        // Holds only for tables made by Tabela.
        return (DefaultTableModel) tabela.getModel();
    }

    private static String UF(JComboBox<String> uf) {
        // Takes the leading code, so SP - São Paulo gives SP.
        return String.valueOf(uf.getSelectedItem()).substring(0, 2);
    }

    /** City items read "NAME (CIDADE_ID)". */
    private static String Codigo_Cidade(JComboBox<String> cidade) {
        String item = String.valueOf(cidade.getSelectedItem());
        // lastIndexOf finds the last " (", so a name that itself contains one still works: Santos
        // (42) gives 42 here and Santos in Nome_Cidade; an item without " (" makes substring throw
        // in both.
        return item.substring(item.lastIndexOf(" (")).replaceAll("[^0-9]", "");
    }

    private static String Nome_Cidade(JComboBox<String> cidade) {
        String item = String.valueOf(cidade.getSelectedItem());
        return item.substring(0, item.lastIndexOf(" (")).trim();
    }

    private static JTable Tabela(String... colunas) {
        // Starts with no rows and the given column names.
        return new JTable(new DefaultTableModel(colunas, 0));
    }

    private static JPanel Linha(JComponent... componentes) {
        // Components sit left to right with 4 pixels between them and no vertical gap.
        JPanel linha = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
        for (JComponent componente : componentes) {
            linha.add(componente);
        }
        return linha;
    }

    /** A tab: label and field pairs on top, then the section's table, if any. */
    private static JPanel Aba(JTable tabela, Object... campos) {
        JPanel form = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 6, 2, 6);
        c.anchor = GridBagConstraints.WEST;
        // Pairs fill one grid row each, label in column 0 and component in column 1; an odd number
        // of arguments makes campos[i + 1] throw.
        for (int i = 0; i < campos.length; i += 2) {
            // i / 2 puts pair 0 on row 0, the pair at indexes 2 and 3 on row 1, and so on.
            c.gridy = i / 2;
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            form.add(new JLabel((String) campos[i]), c);
            c.gridx = 1;
            c.weightx = 1;
            // Buttons keep their natural width; every other component stretches across column 1,
            // which alone takes the extra width.
            c.fill = campos[i + 1] instanceof JButton ? GridBagConstraints.NONE : GridBagConstraints.HORIZONTAL;
            form.add((Component) campos[i + 1], c);
        }
        JPanel aba = new JPanel(new BorderLayout());
        aba.add(form, BorderLayout.NORTH);
        // The table, if given, takes the space left below the form inside a scroll pane.
        if (tabela != null) {
            aba.add(new JScrollPane(tabela), BorderLayout.CENTER);
        }
        return aba;
    }

    /**
     * Reads the settings file into the fields the MDF-e classes read.
     */
    public static void Configurar(String arquivo) throws java.io.IOException {

        Properties p = new Properties();
        // Read as UTF-8 through a Reader, so accented values keep their characters;
        // Properties.load on a raw stream would use ISO-8859-1.
        try (Reader reader = new InputStreamReader(new FileInputStream(arquivo), StandardCharsets.UTF_8)) {
            p.load(reader);
        }
        Class_Variaveis_MDFe.FB_HOST = p.getProperty("FB_HOST", "localhost");
        // Missing keys fall back to localhost, port 3050, mail port 25 and an empty path; other
        // keys without a default become null, and a non-numeric port makes Integer.valueOf throw
        // out of Configurar.
        Class_Variaveis_MDFe.FB_PORTA = Integer.valueOf(p.getProperty("FB_PORTA", "3050"));
        Class_Variaveis_MDFe.FB_LOCAL = p.getProperty("FB_LOCAL");
        Class_Variaveis_MDFe.MAIL_SERVER = p.getProperty("MAIL_SERVER");
        Class_Variaveis_MDFe.MAIL_PORT = Integer.valueOf(p.getProperty("MAIL_PORT", "25"));
        Class_Variaveis_MDFe.MAIL_USER = p.getProperty("MAIL_USER");
        Class_Variaveis_MDFe.MAIL_PASS = p.getProperty("MAIL_PASS");
        // parseBoolean is true only for true in any letter case, so a missing key means false.
        Class_Variaveis_MDFe.MAIL_SSL = Boolean.parseBoolean(p.getProperty("MAIL_SSL"));
        Class_Variaveis_MDFe.MAIL_TLS = Boolean.parseBoolean(p.getProperty("MAIL_TLS"));
        // Paths are built by joining this value directly with xmls mdfe/, so it needs its own
        // trailing separator; the empty default puts the files under the working directory.
        Class_Variaveis_MDFe.CAMINHO_SERVIDOR = p.getProperty("CAMINHO_SERVIDOR", "");
        Class_Variaveis_MDFe.SEFAZ_URL = p.getProperty("SEFAZ_URL");
    }

    /**
     * Starts the module: the settings file named as the first argument (mdfe.properties by
     * default), then the window with a new MDF-e.
     */
    public static void main(String[] args) throws java.io.IOException {

        // Settings load on the main thread before the window is queued on the event thread, so a
        // missing file ends main with an exception and no window opens.
        Configurar(args.length > 0 ? args[0] : "mdfe.properties");
        SwingUtilities.invokeLater(() -> new Interface_MDFe().setVisible(true));
    }
}
