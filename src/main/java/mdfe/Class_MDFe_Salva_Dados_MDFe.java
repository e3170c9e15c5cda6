/*
 * Saves the MDF-e being edited on the Interface_MDFe form into the database. Salvar_Informacoes
 * opens one connection, keeps it in the shared static conn, and drives every other method. It asks
 * Verifica_Numero_MDFe whether the number may be used, has Remove_Registros delete the rows stored
 * earlier under that number, inserts MDFE_DADOS to get a new id, and hands that id to each Save_
 * helper for its child table. Each helper reads the form's fields and tables directly and reports
 * a failure by showing a dialog and returning false. The helpers rely on conn being set and in
 * manual-commit mode, which happens only inside Salvar_Informacoes.
 */
package mdfe;

import banco_de_dados.Class_Conexao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.swing.JOptionPane;

public class Class_MDFe_Salva_Dados_MDFe {
    
    /**
     * Set by Salvar_Informacoes for the length of one save and read by every helper below; between
     * saves it still refers to the last connection, which is closed by then, or is null before the
     * first save.
     */
    protected static Connection conn;

    /**
     * Saves the MDF-e in a fixed order. It first checks that the number is free, then removes any
     * earlier rows with the same number, then inserts MDFE_DADOS, and finally inserts each child
     * table keyed by the new id. All of it is one transaction, committed only when every table is
     * written; on any other way out, closing the connection rolls it back, so the earlier rows
     * stay. It returns the generated id once committed, and 0 otherwise.
     */
    protected static Integer Salvar_Informacoes(){
        
        // Stays 0 on every path that does not reach the commit, so 0 is the failure value callers
        // get back.
        Integer id = 0;

        // Both conexao and the static conn name the same connection; the try closes it when the
        // block ends, also after the explicit close calls below, where a second close does
        // nothing.
        try (Connection conexao = conn = Class_Conexao.GetConnection()){

            // With auto-commit off, the deletes in Remove_Registros and all the inserts belong to
            // one transaction, which only the conn.commit() below makes permanent.
            conn.setAutoCommit(false);

            // False both when the number is taken and when the check itself failed; in the second
            // case its error dialog has already been shown, and the duplicate-number message below
            // follows it.
            if (Verifica_Numero_MDFe() == true){

                // Runs before the insert, so the old MDFE_DADOS row with this number is gone
                // before the new one is added.
                if (Remove_Registros() == true){
                    
                    // Used only to cut the emission date to whole seconds at the insert below.
                    SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
    
                    // The returning clause makes the insert produce a one-row result holding the
                    // new MDFE_DADOS_ID, which is why it runs through executeQuery.
                    try (PreparedStatement Pstmt = conn.prepareStatement("insert into MDFE_DADOS (MDFE_DADOS_MODELO, MDFE_DADOS_SERIE, MDFE_DADOS_NUMERO, MDFE_DADOS_DATA_EMISSAO, "+
                                                                    "MDFE_DADOS_TIPO_EMISSOR, MDFE_DADOS_CODIGO_NUMERICO, MDFE_DADOS_DIGITO_VERIFICADOR, "+
                                                                    "MDFE_DADOS_CHAVE, MDFE_DADOS_MODAL, MDFE_DADOS_FORMA_EMISSAO, MDFE_DADOS_UF_CARREGAMENTO, "+
                                                                    "MDFE_DADOS_UF_DESCARREGAMENTO, MDFE_DADOS_VALOR_CARGA, MDFE_DADOS_COD_UNI_MEDIDA, "+
                                                                    "MDFE_DADOS_QUANTIDADE_CARGA, MDFE_DADOS_INF_ADD_FISCO, MDFE_DADOS_INF_CPL) values("
                                                                    +"?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) returning MDFE_DADOS_ID")){ 
    
                        //realiza a inserção
                        
                        Pstmt.setInt(1, Integer.parseInt(Interface_MDFe.txt_mdfe_modelo.getText().replaceAll("[^0-9]", "")));
                        // Non-digits are stripped before parsing, so masked text like "1.234"
                        // becomes 1234; a field with no digits leaves an empty string, which
                        // throws NumberFormatException and is caught below.
                        Pstmt.setInt(2, Integer.parseInt(Interface_MDFe.txt_mdfe_serie.getText().replaceAll("[^0-9]", "")));
                        Pstmt.setInt(3, Integer.parseInt(Interface_MDFe.txt_mdfe_numero.getText().replaceAll("[^0-9]", "")));
                        // Formatting and then parsing back through the pattern drops the
                        // milliseconds: a time of 12:30:45.678 is stored as 12:30:45.000.
                        Pstmt.setTimestamp(4, new Timestamp(df.parse(df.format(Interface_MDFe.txt_mdfe_data_emissao.getDate())).getTime()));
                        // Only the first character of the selected item's text is parsed, so an
                        // item whose text begins with 2 stores 2; the modal and emission-form
                        // selectors below follow the same rule.
                        Pstmt.setInt(5, Integer.parseInt(String.valueOf(Interface_MDFe.txt_mdfe_tipo_emitente.getSelectedItem()).substring(0, 1)));
                        Pstmt.setInt(6, Integer.parseInt(Interface_MDFe.txt_mdfe_codigo_numerico.getText().replaceAll("[^0-9]", "")));
                        Pstmt.setInt(7, Integer.parseInt(Interface_MDFe.txt_mdfe_digito_verificador.getText().replaceAll("[^0-9]", "")));
                        Pstmt.setString(8, Interface_MDFe.txt_mdfe_chave_acesso.getText().trim());
                        Pstmt.setInt(9, Integer.parseInt(String.valueOf(Interface_MDFe.txt_mdfe_modal.getSelectedItem()).substring(0, 1)));
                        Pstmt.setInt(10, Integer.parseInt(String.valueOf(Interface_MDFe.txt_mdfe_forma_emissao.getSelectedItem()).substring(0, 1)));
                        // The first two characters of the item's text are stored as they are, with
                        // no digit check.
                        Pstmt.setString(11, String.valueOf(Interface_MDFe.txt_mdfe_uf_carregamento.getSelectedItem()).substring(0, 2));
                        Pstmt.setString(12, String.valueOf(Interface_MDFe.txt_mdfe_uf_descarregamento.getSelectedItem()).substring(0, 2));
                        // Number text with dot thousands and a comma decimal is converted by
                        // removing the dots and then turning the comma into a point: "1.234,56"
                        // becomes "1234.56", stored as 1234.56.
                        Pstmt.setDouble(13, Double.parseDouble(Interface_MDFe.txt_mdfe_valor_carga.getText().replace(".", "").replace(",", ".")));
                        Pstmt.setString(14, String.valueOf(Interface_MDFe.txt_mdfe_codigo_medida.getSelectedItem()).substring(0, 2));
                        Pstmt.setDouble(15, Double.parseDouble(Interface_MDFe.txt_mdfe_quantidade_carga.getText().replace(".", "").replace(",", ".")));
                        Pstmt.setString(16, Interface_MDFe.txt_inf_add_fisco.getText().trim());
                        Pstmt.setString(17, Interface_MDFe.txt_inf_cpl.getText().trim());

                        ResultSet rs = Pstmt.executeQuery();

                        // If the insert returns no row, id stays 0 and none of the child tables
                        // are written.
                        if (rs.next()){
                            id = rs.getInt(1);
                        }
                    }
    
                    if (id > 0){
                        
                        // The && chain stops at the first helper that returns false, so the later
                        // child tables are not written for this id. Only when every helper
                        // succeeds is the save committed; otherwise nothing of it is kept.
                        if (Save_Status(id) == true && Save_Emissor(id) == true && Save_UF_Carregamento(id) == true && Save_Percurso(id) == true &&
                            Save_UF_Descarregamento(id) == true && Save_Autorizados_XML(id) == true && Save_Seguro(id) == true && Save_Rodoviario(id) == true && 
                                Save_ProdutoPred(id) == true && Save_Condutores(id) == true){
                            // The only commit point; the new id leaves this method only after it.
                            conn.commit();
                            conn.close();
                        } else {
                            // The failed helper has already shown its error; the try then closes
                            // the connection without a commit.
                            id = 0;
                        }

                    } else {
                        conn.close();
                    }
                    
                } else {
                    // Closed before the dialog, so the connection is released before the modal
                    // message blocks.
                    conn.close();
                    JOptionPane.showMessageDialog(null, "Falha ao atualizar informações do MDF-e no Banco de Dados!"); 
                }

            } else {
                conn.close();
                JOptionPane.showMessageDialog(null, "Já foi emitida um MDF-e com essa numeração, favor alterá-la!");
            }

        } catch (SQLException | NumberFormatException | ParseException e) {
            // The error is shown to the user; what was written is rolled back, so no id is returned.
            JOptionPane.showMessageDialog(null, e.toString());
            id = 0;
        }
        
        return id;
    }
    
    /**
     * Writes a status row holding only MDFE_ID. Verifica_Numero_MDFe later reads
     * MDFE_STATUS_SITUACAO through this row, and while that column is null the number counts as
     * free. Any exception type is turned into false after a dialog.
     */
    private static boolean Save_Status(Integer mdfe_id){
        
        boolean info = true;

        try (PreparedStatement Pstmt = conn.prepareStatement("insert into MDFE_STATUS (MDFE_ID) values (?)")) {
            
            Pstmt.setInt(1, mdfe_id);

            Pstmt.execute();

        } catch (Exception e) {

            JOptionPane.showMessageDialog(null, e.toString());

            info = false;
        }

        return info;
    }
    
    /**
     * Inserts one emitter row from the form's emitter fields; CNPJ, IE, postal code, IBGE code and
     * phone keep only their digits, while the name and address parts are trimmed.
     */
    private static boolean Save_Emissor(Integer mdfe_id){

        boolean info = true;

        try (PreparedStatement Pstmt = conn.prepareStatement("insert into MDFE_EMISSOR (MDFE_ID, MDFE_EMISSOR_CNPJ, MDFE_EMISSOR_RAZAO, MDFE_EMISSOR_FANTASIA, MDFE_EMISSOR_IE, "+
                                                                        "MDFE_EMISSOR_LOGRADOURO, MDFE_EMISSOR_BAIRRO, MDFE_EMISSOR_NUMERO, MDFE_EMISSOR_COMPLEMENTO, MDFE_EMISSOR_CIDADE, "+
                                                                        "MDFE_EMISSOR_CEP, MDFE_EMISSOR_IBGE, MDFE_EMISSOR_TELEFONE) values(?,?,?,?,?,?,?,?,?,?,?,?,?)")) {

            // cidade stays 0 when nothing is selected in the city selector.
            Integer cidade = 0, index, size;

            if (Interface_MDFe.txt_emissor_cidade.getSelectedIndex() > -1){
                // The city id is read from the last "(" to the end of the item text: "Name (123)"
                // gives "(123)", which becomes 123 once the non-digits are stripped.
                index = String.valueOf(Interface_MDFe.txt_emissor_cidade.getSelectedItem()).lastIndexOf("(");
                size = String.valueOf(Interface_MDFe.txt_emissor_cidade.getSelectedItem()).length();

                cidade = Integer.parseInt(String.valueOf(Interface_MDFe.txt_emissor_cidade.getSelectedItem()).substring(index, size).replaceAll("[^0-9]", ""));
            }

            Pstmt.setInt(1, mdfe_id);
            Pstmt.setString(2, Interface_MDFe.txt_emissor_cnpj.getText().replaceAll("[^0-9]", ""));
            Pstmt.setString(3, Interface_MDFe.txt_emissor_razao.getText().trim());
            Pstmt.setString(4, Interface_MDFe.txt_emissor_fantasia.getText().trim());
            Pstmt.setString(5, Interface_MDFe.txt_emissor_ie.getText().replaceAll("[^0-9]", ""));
            Pstmt.setString(6, Interface_MDFe.txt_emissor_logradouro.getText().trim());
            Pstmt.setString(7, Interface_MDFe.txt_emissor_bairro.getText().trim());
            Pstmt.setString(8, Interface_MDFe.txt_emissor_numero.getText().trim());
            Pstmt.setString(9, Interface_MDFe.txt_emissor_complemento.getText().trim());

            Pstmt.setInt(10, cidade);
            Pstmt.setString(11, Interface_MDFe.txt_emissor_cep.getText().replaceAll("[^0-9]", ""));
            Pstmt.setString(12, Interface_MDFe.txt_emissor_ibge.getText().replaceAll("[^0-9]", ""));
            Pstmt.setString(13, Interface_MDFe.txt_emissor_fone.getText().replaceAll("[^0-9]", ""));

            Pstmt.execute();
        } catch (SQLException | NumberFormatException e) {

            JOptionPane.showMessageDialog(null, e.toString());

            info = false;
        }

        return info;

    }
    
    /**
     * Inserts one row per line of the loading-municipality table, reusing one statement. An empty
     * table inserts nothing and still returns true. Column 3 must hold an integer city id and
     * column 2 the IBGE text; a bad value stops the loop at that row and returns false, leaving
     * the earlier rows in the open transaction.
     */
    private static boolean Save_UF_Carregamento(Integer mdfe_id){
        
        boolean info = true;

        try (PreparedStatement Pstmt = conn.prepareStatement("insert into MDFE_LOC_CARREG (MDFE_ID, MDFE_LOC_CARREG_CIDADE_ID, MDFE_LOC_CARREG_IBGE) values (?,?,?)")) {

            for (int i = 0; i < Interface_MDFe.Table_Municipio_Carregamento.getRowCount(); i++){
                Pstmt.setInt(1, mdfe_id);
                Pstmt.setInt(2, Integer.parseInt(String.valueOf(Interface_MDFe.Table_Municipio_Carregamento.getValueAt(i, 3)).trim()));
                Pstmt.setString(3, String.valueOf(Interface_MDFe.Table_Municipio_Carregamento.getValueAt(i, 2)).trim());
                Pstmt.execute();
            }

        } catch (SQLException | NumberFormatException e) {
            JOptionPane.showMessageDialog(null, e.toString());
            info = false;
        }
        
        return info;
    }
    
    /**
     * Inserts one MDFE_PERCURSO row per route line, taking the state from column 0; any exception
     * type ends it with false.
     */
    private static boolean Save_Percurso(Integer mdfe_id){

        boolean info = true;

        try (PreparedStatement Pstmt = conn.prepareStatement("insert into MDFE_PERCURSO (MDFE_ID, MDFE_PERCURSO_UF) values (?,?)")) {
            
            for (int i = 0; i < Interface_MDFe.Table_Percurso.getRowCount(); i++) {
                Pstmt.setInt(1, mdfe_id);
                Pstmt.setString(2, String.valueOf(Interface_MDFe.Table_Percurso.getValueAt(i, 0)).trim());
                Pstmt.execute();
            }

         } catch (Exception e) {
             JOptionPane.showMessageDialog(null, e.toString());
             info = false;
         }

        return info;
    }
    
    /**
     * Uses the same per-row pattern as loading, with two more text columns: column 4 goes to the
     * NFE column and column 5 to the CTE column. String.valueOf turns an empty cell into the text
     * "null", not an SQL null.
     */
    private static boolean Save_UF_Descarregamento(Integer mdfe_id){
        
        boolean info = true;

        try (PreparedStatement Pstmt = conn.prepareStatement("insert into MDFE_LOC_DESCARREG (MDFE_ID, MDFE_LOC_DESCARREG_CIDADE_ID, MDFE_LOC_DESCARREG_IBGE, "+
                                                                        "MDFE_LOC_DESCARREG_NFE, MDFE_LOC_DESCARREG_CTE) values (?,?,?,?,?)")) {

            for (int i = 0; i < Interface_MDFe.Table_Municipio_Descarregamento.getRowCount(); i++){

                    Pstmt.setInt(1, mdfe_id);
                    Pstmt.setInt(2, Integer.parseInt(String.valueOf(Interface_MDFe.Table_Municipio_Descarregamento.getValueAt(i, 3)).trim()));
                    Pstmt.setString(3, String.valueOf(Interface_MDFe.Table_Municipio_Descarregamento.getValueAt(i, 2)).trim());
                    Pstmt.setString(4, String.valueOf(Interface_MDFe.Table_Municipio_Descarregamento.getValueAt(i, 4)).trim());
                    Pstmt.setString(5, String.valueOf(Interface_MDFe.Table_Municipio_Descarregamento.getValueAt(i, 5)).trim());

                    Pstmt.execute();

            }
            
        } catch (SQLException | NumberFormatException e) {
            JOptionPane.showMessageDialog(null, e.toString());
            info = false;
        }

        return info;
    }
    
    /**
     * Inserts one row per line of the authorized table, taking column 0 trimmed and otherwise as
     * typed; an empty table returns true.
     */
    private static boolean Save_Autorizados_XML(Integer mdfe_id){
        
        boolean info = true;

        try (PreparedStatement Pstmt = conn.prepareStatement("insert into MDFE_AUTORIZADOS_XML (MDFE_ID, MDFE_AUTORIZADO_XML_CPF) values(?,?)")) {

            for (int i = 0; i < Interface_MDFe.Table_Autorizados_XML.getRowCount(); i++) {
                Pstmt.setInt(1, mdfe_id);
                Pstmt.setString(2, String.valueOf(Interface_MDFe.Table_Autorizados_XML.getValueAt(i, 0)).trim());
                Pstmt.execute();
            }
            
         } catch (Exception e) {
             JOptionPane.showMessageDialog(null, e.toString());
             info = false;
         }

        return info;
    }
    
    /**
     * Always writes exactly one insurance row, even when the fields are blank. The responsible
     * code is the first character of the selected item, the CPF and insurer CNPJ keep only digits,
     * and the endorsement number is stored untrimmed.
     */
    private static boolean Save_Seguro(Integer mdfe_id){
        
        boolean info = true;

        try (PreparedStatement Pstmt = conn.prepareStatement("insert into MDFE_SEGURO (MDFE_ID, MDFE_SEGURO_RESP, MDFE_SEGURO_APOLICE, "+
                "MDFE_SEGURO_CPF, MDFE_SEGURO_SEG, MDFE_SEGURO_SEG_CNPJ, MDFE_SEGURO_AVERBACAO) values(?,?,?,?,?,?,?)")) {

            Pstmt.setInt(1, mdfe_id);
            Pstmt.setInt(2, Integer.parseInt(String.valueOf(Interface_MDFe.txt_seguro_resp_seguro.getSelectedItem()).substring(0, 1)));
            Pstmt.setString(3, Interface_MDFe.txt_seguro_numero_apolice.getText().trim());
            Pstmt.setString(4, Interface_MDFe.txt_seguro_cpf.getText().replaceAll("[^0-9]",""));
            Pstmt.setString(5, Interface_MDFe.txt_seguro_nome_seguradora.getText().trim());
            Pstmt.setString(6, Interface_MDFe.txt_seguro_cnpj_seguradora.getText().replaceAll("[^0-9]",""));
            Pstmt.setString(7, Interface_MDFe.txt_seguro_numero_averbacao.getText());

            Pstmt.execute();

        } catch (Exception e) {
            // Prints the stack trace to standard error as well as showing the dialog.
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.toString());
            info = false;
        }

        return info;
    }
    
    /**
     * Writes one predominant-product row; the type is the full text of the selected item, the two
     * postal codes keep only digits, and the other fields are trimmed.
     */
    private static boolean Save_ProdutoPred(Integer mdfe_id){

        boolean info = true;

        try (PreparedStatement Pstmt = conn.prepareStatement("insert into MDFE_PRODUTO_PRED (MDFE_ID, MDFE_PRODUTO_P_TIPO, MDFE_PRODUTO_P_DESCRICAO, "+
                                                                        "MDFE_PRODUTO_P_NCM, MDFE_PRODUTO_P_GTIN, MDFE_PRODUTO_P_CEP_CARGA, MDFE_PRODUTO_P_CEP_DESCARGA) values(?,?,?,?,?,?,?)")){

            Pstmt.setInt(1, mdfe_id);
            Pstmt.setString(2, String.valueOf(Interface_MDFe.txt_prodpred_tipo.getSelectedItem()));
            Pstmt.setString(3, Interface_MDFe.txt_prodpred_descricao.getText().trim());
            Pstmt.setString(4, Interface_MDFe.txt_prodpred_ncm.getText().trim());
            Pstmt.setString(5, Interface_MDFe.txt_prodpred_gtin.getText().trim());
            Pstmt.setString(6, Interface_MDFe.txt_prodpred_cep_carga.getText().replaceAll("[^0-9]",""));
            Pstmt.setString(7, Interface_MDFe.txt_prodpred_cep_descarga.getText().replaceAll("[^0-9]",""));
            Pstmt.execute();

        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.toString());
            info = false;
        }

        return info;

    }
    
    /**
     * Writes one vehicle row. Tare and kg capacity use the same dot-and-comma conversion as the
     * cargo value, so "12.500,00" becomes 12500.0.
     */
    private static boolean Save_Rodoviario(Integer mdfe_id){

        boolean info = true;

        try (PreparedStatement Pstmt = conn.prepareStatement("insert into MDFE_RODOVIARIO (MDFE_ID, MDFE_RODOVIARIO_RNTRC, MDFE_RODOVIARIO_RENAVAM, MDFE_RODOVIARIO_PLACA, "+
                                            "MDFE_RODOVIARIO_TARA, MDFE_RODOVIARIO_CAPACIDADE_KG, MDFE_RODOVIARIO_CAPACIDADE_M3, MDFE_RODOVIARIO_TIPO_RODADO, "+
                                            "MDFE_RODOVIARIO_TIPO_CARROCERIA, MDFE_RODOVIARIO_UF, MDFE_RODOVIARIO_PERTENCE, MDFE_RODOVIARIO_PROP_CPF, "+
                                            "MDFE_RODOVIARIO_PROP_RNTRC, MDFE_RODOVIARIO_PROP_IE, MDFE_RODOVIARIO_PROP_NOME, MDFE_RODOVIARIO_PROP_UF, "+
                                            "MDFE_RODOVIARIO_PROP_TIPO, MDFE_RODOVIARIO_CPF_RESP, MDFE_RODOVIARIO_CIOT, MDFE_RODOVIARIO_CPF_CONTRAT) "+
                                            "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)")){

            // Defaults to "S"; the check below flips it to "N", and the same check decides whether
            // parameters 12 to 19 get the owner data or typed nulls.
            String pertence = "S";

            if (Interface_MDFe.check_veiculo_pertence_nao.isSelected()){
                pertence = "N";
            }

            Pstmt.setInt(1, mdfe_id);
            Pstmt.setString(2, Interface_MDFe.txt_rodoviario_rntrc.getText().trim());
            Pstmt.setString(3, Interface_MDFe.txt_rodoviario_veic_renavam.getText().trim());
            Pstmt.setString(4, Interface_MDFe.txt_rodoviario_veic_placa.getText().trim());
            Pstmt.setDouble(5, Double.parseDouble(Interface_MDFe.txt_rodoviario_veic_tara_kg.getText().replace(".", "").replace(",", ".")));
            Pstmt.setDouble(6, Double.parseDouble(Interface_MDFe.txt_rodoviario_veic_capacidade_kg.getText().replace(".", "").replace(",", ".")));
            // Parsed as typed, without the comma conversion: "30.5" gives 30.5, while "30,5"
            // throws and makes the helper return false.
            Pstmt.setDouble(7, Double.parseDouble(Interface_MDFe.txt_rodoviario_veic_capacidade_m3.getText()));
            Pstmt.setString(8, String.valueOf(Interface_MDFe.txt_rodoviario_veic_tipo_rodado.getSelectedItem()).substring(0, 2));
            Pstmt.setString(9, String.valueOf(Interface_MDFe.txt_rodoviario_veic_tipo_carroceria.getSelectedItem()).substring(0, 2));
            Pstmt.setString(10, String.valueOf(Interface_MDFe.txt_rodoviario_veic_uf.getSelectedItem()).substring(0, 2));
            Pstmt.setString(11, pertence);

            if (Interface_MDFe.check_veiculo_pertence_nao.isSelected()){

                Pstmt.setString(12, Interface_MDFe.txt_rodoviario_veic_prop_cpf.getText().replaceAll("[^0-9]", ""));
                Pstmt.setString(13, Interface_MDFe.txt_rodoviario_veic_prop_rntrc.getText().trim());
                Pstmt.setString(14, Interface_MDFe.txt_rodoviario_veic_prop_ie.getText().replaceAll("[^0-9]", ""));
                Pstmt.setString(15, Interface_MDFe.txt_rodoviario_veic_prop_nome.getText().trim());
                Pstmt.setString(16, String.valueOf(Interface_MDFe.txt_rodoviario_veic_prop_uf.getSelectedItem()).substring(0, 2));
                Pstmt.setInt(17, Integer.parseInt(String.valueOf(Interface_MDFe.txt_rodoviario_veic_prop_tipo.getSelectedItem()).substring(0, 1)));
                Pstmt.setString(18, Interface_MDFe.txt_rodoviario_cpf_responsavel.getText().replaceAll("[^0-9]", ""));
                Pstmt.setString(19, Interface_MDFe.txt_rodoviario_ciot.getText().trim());

            } else {
                // Each null carries the SQL type of its column; 17 is INTEGER to match the setInt
                // used in the other branch.
                Pstmt.setNull(12, java.sql.Types.VARCHAR);
                Pstmt.setNull(13, java.sql.Types.VARCHAR);
                Pstmt.setNull(14, java.sql.Types.VARCHAR);
                Pstmt.setNull(15, java.sql.Types.VARCHAR);
                Pstmt.setNull(16, java.sql.Types.VARCHAR);
                Pstmt.setNull(17, java.sql.Types.INTEGER);
                Pstmt.setNull(18, java.sql.Types.VARCHAR);
                Pstmt.setNull(19, java.sql.Types.VARCHAR);
            }

            // Set in both cases and stored untrimmed.
            Pstmt.setString(20, Interface_MDFe.txt_rodoviario_cpf_contratante.getText());

            Pstmt.execute();

        } catch (SQLException | NumberFormatException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.toString());
            info = false;
        }
        
        return info;
    }
    
    /**
     * Inserts one row per driver line, with the name from column 0 and the CPF from column 1; an
     * empty table writes no drivers and returns true.
     */
    private static boolean Save_Condutores(Integer mdfe_id){
        
        boolean info = true;

        try (PreparedStatement Pstmt = conn.prepareStatement("insert into MDFE_CONDUTORES (MDFE_ID, MDFE_CONDUTOR_NOME, MDFE_CONDUTOR_CPF) values(?,?,?)")) {

            for (int i = 0; i < Interface_MDFe.Table_Condutores.getRowCount(); i++) {
                Pstmt.setInt(1, mdfe_id);
                Pstmt.setString(2, String.valueOf(Interface_MDFe.Table_Condutores.getValueAt(i, 0)).trim());
                Pstmt.setString(3, String.valueOf(Interface_MDFe.Table_Condutores.getValueAt(i, 1)).trim());
                Pstmt.execute();
            }

         } catch (Exception e) {
             e.printStackTrace();
             JOptionPane.showMessageDialog(null, e.toString());
             info = false;
         }

        return info;
    }
    
    /**
     * Returns true when the number may be used: either no MDFE_DADOS row joined to a status row
     * has this number, or the first such row has a null MDFE_STATUS_SITUACAO. Any other situation
     * value, and any error, gives false. Only the first result row is checked, so when there are
     * several matches the database's row order decides.
     */
    private static boolean Verifica_Numero_MDFe(){

        boolean info = false;

        try (PreparedStatement Pstmt = conn.prepareStatement("select MDFE_STATUS_SITUACAO from MDFE_STATUS inner join MDFE_DADOS on MDFE_STATUS.MDFE_ID = MDFE_DADOS.MDFE_DADOS_ID where " +
                                                    "MDFE_DADOS_NUMERO=?")){

            // Bound as the trimmed text of the number field.
            Pstmt.setString(1, Interface_MDFe.txt_mdfe_numero.getText().trim());

            try (ResultSet rs = Pstmt.executeQuery()) {
                if (rs.next()){

                    if (rs.getString(1) == null){
                        info = true;
                    }

                } else{
                    info = true;
                }
            }
            
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, e.toString());
        }

        return info;
    }
    
    /**
     * Deletes the stored copy of this number so the save can write it again. Only the first
     * MDFE_DADOS_ID the query returns is removed; with no match nothing is deleted and it returns
     * true. The deletes run inside the open transaction, so they last only if Salvar_Informacoes
     * commits.
     */
    private static boolean Remove_Registros(){
        
        boolean info = true;

        try {
            
            // null means no earlier save was found; a found row always sets a number, so the
            // deletes below run exactly when a row matched.
            Integer ID = null;
            
            try (PreparedStatement Pstmt = conn.prepareStatement("select MDFE_DADOS_ID from MDFE_DADOS where "
                    + "MDFE_DADOS_NUMERO=?")){
                Pstmt.setString(1, Interface_MDFe.txt_mdfe_numero.getText().trim());
                try (ResultSet rs = Pstmt.executeQuery()) {
                    if (rs.next()){
                        ID = rs.getInt(1);
                    } 
                }
            } 

            if (ID != null){

                // The ten child tables written by the Save_ helpers are cleared before MDFE_DADOS,
                // so no row keyed by this id outlives its parent. The id goes into the SQL text in
                // quotes, which leaves the type conversion to the database.
                try (PreparedStatement Pstmt = conn.prepareStatement("delete from MDFE_AUTORIZADOS_XML where MDFE_ID='"+ID+"'")){
                    Pstmt.executeUpdate();
                }

                try (PreparedStatement Pstmt = conn.prepareStatement("delete from MDFE_CONDUTORES where MDFE_ID='"+ID+"'")){
                    Pstmt.executeUpdate();
                }

                try (PreparedStatement Pstmt = conn.prepareStatement("delete from MDFE_EMISSOR where MDFE_ID='"+ID+"'")){
                    Pstmt.executeUpdate();
                }

                try (PreparedStatement Pstmt = conn.prepareStatement("delete from MDFE_LOC_CARREG where MDFE_ID='"+ID+"'")){
                    Pstmt.executeUpdate();
                }

                try (PreparedStatement Pstmt = conn.prepareStatement("delete from MDFE_LOC_DESCARREG where MDFE_ID='"+ID+"'")){
                    Pstmt.executeUpdate();
                }

                try (PreparedStatement Pstmt = conn.prepareStatement("delete from MDFE_PERCURSO where MDFE_ID='"+ID+"'")){
                    Pstmt.executeUpdate();
                }

                try (PreparedStatement Pstmt = conn.prepareStatement("delete from MDFE_RODOVIARIO where MDFE_ID='"+ID+"'")){
                    Pstmt.executeUpdate();
                }

                try (PreparedStatement Pstmt = conn.prepareStatement("delete from MDFE_STATUS where MDFE_ID='"+ID+"'")){
                    Pstmt.executeUpdate();
                }

                try (PreparedStatement Pstmt = conn.prepareStatement("delete from MDFE_SEGURO where MDFE_ID='"+ID+"'")){
                    Pstmt.executeUpdate();
                }

                try (PreparedStatement Pstmt = conn.prepareStatement("delete from MDFE_PRODUTO_PRED where MDFE_ID='"+ID+"'")){
                    Pstmt.executeUpdate();
                }

                // Deleted last, after every child table has lost its rows for this id.
                try (PreparedStatement Pstmt = conn.prepareStatement("delete from MDFE_DADOS where MDFE_DADOS_ID='"+ID+"'")){
                    Pstmt.executeUpdate();
                }

            }

        } catch (Exception e) {
            // A failure partway leaves the earlier deletes in the uncommitted transaction;
            // returning false makes Salvar_Informacoes close the connection without a commit.
            info = false;
            JOptionPane.showMessageDialog(null, e.toString());
        }

        return info;
    }

}
