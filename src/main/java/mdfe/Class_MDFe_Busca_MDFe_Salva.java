/*
 * Reloads a saved MDF-e record from the database into the static Swing fields of Interface_MDFe,
 * one table per private method. Buscar_MDFe clears the form and opens the single shared
 * connection, then runs the section loaders in a fixed order and closes it. Single-row sections
 * (Dados, Emissor, Seguro, Rodoviario, ProdutoPred) copy the first matching row into fields.
 * Multi-row sections (Locais_Carregamento, Percurso, Locais_Descarregamento, Autorizados_XML,
 * Condutores) fill the entry fields and fire an add button once per row. Stored codes are matched
 * to combo items by prefix or by a number in parentheses, and each loader shows its own exceptions
 * in a dialog.
 */
package mdfe;

import banco_de_dados.Class_Conexao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.swing.JOptionPane;

import plugins.Class_Dinheiro_Document;
import plugins.Class_Tres_Casas_Document;

/**
 * Holds only static members, so callers use Class_MDFe_Busca_MDFe_Salva.Buscar_MDFe(id) and never
 * create an instance.
 */
public class Class_MDFe_Busca_MDFe_Salva {

    /**
     * Connection shared by every loader below. It is assigned only in Buscar_MDFe, so a loader
     * called before that, or after close, has no usable connection.
     */
    private static Connection conn;
       
   /**
    * Entry point that loads MDF-e id into the form. Each loader catches its own exceptions, so a
    * failing section shows a dialog and the next section still runs. This catch sees only errors
    * from clearing, connecting or closing.
    */
   protected static void Buscar_MDFe(Integer id){
        
        try{      
            
            // The form is cleared first because the multi-row loaders append rows through add
            // buttons; without this, a second load would add its rows to those left from the
            // previous one.
            Class_MDFe_Limpar_Dados.Limpar_Dados();
            
            // Must come before any loader, since they all prepare statements on this field.
            conn = Class_Conexao.GetConnection();
            
            // Dados runs before the other sections, so its header fields and the click on
            // btn_atualiza_numero_mdfe happen before the emitter, route and vehicle data are
            // filled in.
            Dados(id);
            
            Emissor(id);
          
            Locais_Carregamento(id);
        
            Percurso(id);
            
            Locais_Descarregamento(id);
            
            Autorizados_XML(id);
            
            Seguro(id);
            
            Rodoviario(id);
            
            ProdutoPred(id);
            
            Condutores(id);
            
            // Closed once after all sections. The connection is reached here only when no
            // exception escapes the calls above.
            conn.close();
            
        }catch(Exception e){
            
            // Errors are reported as the exception's toString in a modal dialog with no parent,
            // and nothing is rethrown, so the caller cannot tell that the load failed.
            JOptionPane.showMessageDialog(null,e.toString());
        
        }

   }
   
   
    /**
     * Fills the header fields from MDFE_DADOS, matching the row by its own id column rather than
     * by MDFE_ID as the other tables do. Only the first row is read; with no row the form keeps
     * its cleared state.
     */
    private static void Dados(Integer id) {
        
        // The statement and result set are closed by try-with-resources, but the shared connection
        // stays open for the later loaders.
        try(PreparedStatement Pstmt = conn.prepareStatement("select * from MDFE_DADOS where MDFE_DADOS_ID='" +id+"'");
            ResultSet rs = Pstmt.executeQuery()){
            
            
            
            if(rs.next()){
                
                
                // getString can return null here, and setText accepts it. The later fields that
                // call trim() have no such allowance.
                Interface_MDFe.txt_mdfe_modelo.setText(rs.getString("MDFE_DADOS_MODELO"));
                Interface_MDFe.txt_mdfe_serie.setText(rs.getString("MDFE_DADOS_SERIE"));
                Interface_MDFe.txt_mdfe_numero.setText(rs.getString("MDFE_DADOS_NUMERO"));
                // getTimestamp returns a java.sql.Timestamp, which is a java.util.Date, so the
                // date picker receives date and time together.
                Interface_MDFe.txt_mdfe_data_emissao.setDate(rs.getTimestamp("MDFE_DADOS_DATA_EMISSAO"));
                
                // Selects the emitter-type item whose first character equals the stored code; an
                // item "2 - X" is picked when MDFE_DADOS_TIPO_EMISSOR is "2". The loop stops at
                // the first match, and with no match the selection stays as it was.
                for(int i=0; i<Interface_MDFe.txt_mdfe_tipo_emitente.getItemCount();i++){

                    // The length check keeps substring(0, 1) from throwing on an empty item, such
                    // as a blank first entry.
                    if(String.valueOf(Interface_MDFe.txt_mdfe_tipo_emitente.getItemAt(i)).length() >= 1){
                        if(String.valueOf(Interface_MDFe.txt_mdfe_tipo_emitente.getItemAt(i))
                                .substring(0, 1).equals(rs.getString("MDFE_DADOS_TIPO_EMISSOR"))){
                            
                            Interface_MDFe.txt_mdfe_tipo_emitente.setSelectedIndex(i);
                            
                            break;     
                        }
                    }
                }
                
                // Code, check digit and key are copied as stored. They are not rebuilt from the
                // other header fields here.
                Interface_MDFe.txt_mdfe_codigo_numerico.setText(rs.getString("MDFE_DADOS_CODIGO_NUMERICO"));
                Interface_MDFe.txt_mdfe_digito_verificador.setText(rs.getString("MDFE_DADOS_DIGITO_VERIFICADOR"));         
                Interface_MDFe.txt_mdfe_chave_acesso.setText(rs.getString("MDFE_DADOS_CHAVE"));
                
                // Same one-character prefix match as the emitter type, applied to the modal code.
                for(int i=0; i<Interface_MDFe.txt_mdfe_modal.getItemCount();i++){

                    if(String.valueOf(Interface_MDFe.txt_mdfe_modal.getItemAt(i)).length() >= 1){
                        if(String.valueOf(Interface_MDFe.txt_mdfe_modal.getItemAt(i))
                                .substring(0, 1).equals(rs.getString("MDFE_DADOS_MODAL"))){
                            
                            Interface_MDFe.txt_mdfe_modal.setSelectedIndex(i);
                            
                            break;     
                        }
                    }
                }
                
                // Same one-character prefix match, applied to the emission form code.
                for(int i=0; i< Interface_MDFe.txt_mdfe_forma_emissao.getItemCount();i++){

                    if(String.valueOf(Interface_MDFe.txt_mdfe_forma_emissao.getItemAt(i)).length() >= 1){
                        if(String.valueOf(Interface_MDFe.txt_mdfe_forma_emissao.getItemAt(i))
                                .substring(0, 1).equals(rs.getString("MDFE_DADOS_FORMA_EMISSAO"))){
                            
                            Interface_MDFe.txt_mdfe_forma_emissao.setSelectedIndex(i);
                       
                            break;     
                        }
                    } 
                }
                
                // Loading and unloading states are matched on the first two characters, for
                // example an item "AB - Name" matches stored "AB".
                for(int i=0; i< Interface_MDFe.txt_mdfe_uf_carregamento.getItemCount();i++){

                    // Items shorter than two characters are skipped so substring(0, 2) cannot
                    // throw.
                    if(String.valueOf(Interface_MDFe.txt_mdfe_uf_carregamento.getItemAt(i)).length() >= 2){
                        if(String.valueOf(Interface_MDFe.txt_mdfe_uf_carregamento.getItemAt(i))
                                .substring(0, 2).equals(rs.getString("MDFE_DADOS_UF_CARREGAMENTO"))){
                            
                            Interface_MDFe.txt_mdfe_uf_carregamento.setSelectedIndex(i);
                        
                            break;     
                        }
                    }   
                }
                
                // Same two-character match as the loading state above, applied to the unloading
                // state.
                for(int i=0; i< Interface_MDFe.txt_mdfe_uf_descarregamento.getItemCount();i++){

                    if(String.valueOf(Interface_MDFe.txt_mdfe_uf_descarregamento.getItemAt(i)).length() >= 2){
                        if(String.valueOf(Interface_MDFe.txt_mdfe_uf_descarregamento.getItemAt(i))
                                .substring(0, 2).equals(rs.getString("MDFE_DADOS_UF_DESCARREGAMENTO"))){
                            
                            Interface_MDFe.txt_mdfe_uf_descarregamento.setSelectedIndex(i);
                        
                            break;     
                        }
                    }
                }
                
                // A new document is installed before setText, so the text below is entered through
                // Class_Dinheiro_Document and not through the field's previous document.
                Interface_MDFe.txt_mdfe_valor_carga.setDocument(new Class_Dinheiro_Document());
                // The value is formatted to two decimals and then every non-digit is stripped,
                // whatever the locale's separator. For example, 1234.5 becomes "1234.50" or
                // "1234,50" and then "123450", so the last two digits are always the cents.
                Interface_MDFe.txt_mdfe_valor_carga.setText(String.format("%.02f",rs.getDouble("MDFE_DADOS_VALOR_CARGA")).replaceAll("[^0-9]",""));
                
                // The unit-of-measure code is matched on its first two characters, with the same
                // guard and early break as the states above.
                for(int i=0; i<Interface_MDFe.txt_mdfe_codigo_medida.getItemCount(); i++){
                    
                    if(String.valueOf(Interface_MDFe.txt_mdfe_codigo_medida.getItemAt(i)).length() >= 2){
                        if(String.valueOf(Interface_MDFe.txt_mdfe_codigo_medida.getItemAt(i))
                                .substring(0, 2).equals(rs.getString("MDFE_DADOS_COD_UNI_MEDIDA"))){
                            
                            Interface_MDFe.txt_mdfe_codigo_medida.setSelectedIndex(i);
                            
                            break;
                        }
                    }
                }
                            
                // Like the cargo value, the quantity gets a fresh Class_Tres_Casas_Document before
                // its text is set.
                Interface_MDFe.txt_mdfe_quantidade_carga.setDocument(new Class_Tres_Casas_Document());
                // Three decimals are kept before stripping non-digits. For example, 12.5 becomes
                // "12.500" and then "12500", so the last three digits are the fraction.
                Interface_MDFe.txt_mdfe_quantidade_carga.setText(String.format("%.03f",rs.getDouble("MDFE_DADOS_QUANTIDADE_CARGA")).replaceAll("[^0-9]",""));
                // trim() calls getString's result directly, so a null column throws
                // NullPointerException. The catch below then shows it, and the fields after this
                // one are left unset.
                Interface_MDFe.txt_inf_add_fisco.setText(rs.getString("MDFE_DADOS_INF_ADD_FISCO").trim());
                Interface_MDFe.txt_inf_cpl.setText(rs.getString("MDFE_DADOS_INF_CPL").trim());
                // Fires the number-update button's handler only after all header fields, including
                // the key parts above, have been filled.
                Interface_MDFe.btn_atualiza_numero_mdfe.doClick();
                
            }
                   
        }catch(Exception e){
            JOptionPane.showMessageDialog(null,e.toString());
        }
    }
   
   
   
   /**
    * Loads the emitter from MDFE_EMISSOR joined to CIDADES. The join supplies CIDADE_UF, which
    * selects the state, and MDFE_EMISSOR_CIDADE also serves as the id to find in the city combo.
    */
   private static void Emissor(Integer id) {
        
        // Because the join is an inner join, an emitter whose city id has no CIDADES row returns
        // nothing, and the emitter fields stay empty.
        try(PreparedStatement Pstmt = conn.prepareStatement("select * from MDFE_EMISSOR inner join "
               + "CIDADES on MDFE_EMISSOR.MDFE_EMISSOR_CIDADE = CIDADES.CIDADE_ID where MDFE_ID='" +id+"'");
            ResultSet rs = Pstmt.executeQuery()){
            
            
            
            // Only the first emitter row is used; further rows for the same MDFE_ID are ignored.
            if(rs.next()){
                
                Interface_MDFe.txt_emissor_cnpj.setText(rs.getString("MDFE_EMISSOR_CNPJ").trim());
                Interface_MDFe.txt_emissor_razao.setText(rs.getString("MDFE_EMISSOR_RAZAO").trim());
                Interface_MDFe.txt_emissor_fantasia.setText(rs.getString("MDFE_EMISSOR_FANTASIA").trim());
                Interface_MDFe.txt_emissor_ie.setText(rs.getString("MDFE_EMISSOR_IE").trim());
                Interface_MDFe.txt_emissor_logradouro.setText(rs.getString("MDFE_EMISSOR_LOGRADOURO").trim());
                Interface_MDFe.txt_emissor_bairro.setText(rs.getString("MDFE_EMISSOR_BAIRRO").trim());
                Interface_MDFe.txt_emissor_numero.setText(rs.getString("MDFE_EMISSOR_NUMERO").trim());
                Interface_MDFe.txt_emissor_complemento.setText(rs.getString("MDFE_EMISSOR_COMPLEMENTO").trim());
                
                // The state must be selected before the city loop, so any city list that depends
                // on the chosen state is in place when the cities are scanned.
                for(int i=0; i<Interface_MDFe.txt_emissor_uf.getItemCount(); i++){
                    
                    // The state code is the text before the first " -". For example, "AB - Name"
                    // gives "AB". An item without " -" makes indexOf return -1, substring then
                    // throws, and the method ends in its catch.
                    int index = String.valueOf(Interface_MDFe.txt_emissor_uf.getItemAt(i)).indexOf(" -");
                    String UF = String.valueOf(Interface_MDFe.txt_emissor_uf.getItemAt(i)).substring(0,index);
                    
                    if(rs.getString("CIDADE_UF").equals(UF)){
                        
                        Interface_MDFe.txt_emissor_uf.setSelectedIndex(i);
                        
                        break;     
                    }   
                }
                
                // City items end in the city id inside parentheses. For example, "Town (1234)"
                // gives " (1234)" from lastIndexOf(" (") to the end, and stripping non-digits
                // leaves "1234", which is compared with MDFE_EMISSOR_CIDADE.
                for(int i=0; i<Interface_MDFe.txt_emissor_cidade.getItemCount(); i++){
                    
                    // lastIndexOf is used so a city name that itself contains " (" still yields
                    // only the final parenthesised id.
                    int index_cidade = String.valueOf(Interface_MDFe.txt_emissor_cidade.getItemAt(i)).lastIndexOf(" (");
                    int size_cidade = String.valueOf(Interface_MDFe.txt_emissor_cidade.getItemAt(i)).length();
                    String CIDADE = String.valueOf(Interface_MDFe.txt_emissor_cidade.getItemAt(i)).substring(index_cidade, size_cidade).replaceAll("[^0-9]","");
                    
                    if(rs.getString("MDFE_EMISSOR_CIDADE").equals(CIDADE)){
                        
                        Interface_MDFe.txt_emissor_cidade.setSelectedIndex(i);
                        
                        break;     
                    }
                }
                
                // Phone, postal code and IBGE code are reduced to digits, dropping any punctuation
                // stored with them.
                Interface_MDFe.txt_emissor_fone.setText(rs.getString("MDFE_EMISSOR_TELEFONE").replaceAll("[^0-9]",""));
                Interface_MDFe.txt_emissor_cep.setText(rs.getString("MDFE_EMISSOR_CEP").replaceAll("[^0-9]",""));
                Interface_MDFe.txt_emissor_ibge.setText(rs.getString("MDFE_EMISSOR_IBGE").replaceAll("[^0-9]",""));
                        
            }
                    
        }catch(Exception e){
            JOptionPane.showMessageDialog(null,e.toString());
        }
    }
   
   
    /**
     * Adds one loading location per row of MDFE_LOC_CARREG joined to CIDADES. Each row sets state,
     * city, postal code and IBGE code, then clicks the add button.
     */
    private static void Locais_Carregamento(Integer id) {
        
        // The postal code shown later comes from CIDADES.CIDADE_CEP through this join, not from
        // the location table.
        try(PreparedStatement Pstmt = conn.prepareStatement("select * from MDFE_LOC_CARREG inner join "
               + "CIDADES on MDFE_LOC_CARREG.MDFE_LOC_CARREG_CIDADE_ID = CIDADES.CIDADE_ID where MDFE_ID='" +id+"'");
            ResultSet rs = Pstmt.executeQuery()){
            
            // Each row fills the same shared entry fields, so the add click must happen inside the
            // loop, before the next row overwrites them.
            while(rs.next()){
                
                // Same "AB - Name" prefix match as the emitter state, run again for every row.
                for(int i=0; i<Interface_MDFe.txt_municipio_carregamento_uf.getItemCount(); i++){
                    
                    int index = String.valueOf(Interface_MDFe.txt_municipio_carregamento_uf.getItemAt(i)).indexOf(" -");
                    String UF = String.valueOf(Interface_MDFe.txt_municipio_carregamento_uf.getItemAt(i)).substring(0,index);
                    
                    if(rs.getString("CIDADE_UF").equals(UF)){
                        
                        Interface_MDFe.txt_municipio_carregamento_uf.setSelectedIndex(i);
                        
                        break;     
                    }
                }
                
                // The city id is read from the trailing "(n)" of each item, as for the emitter,
                // and compared with MDFE_LOC_CARREG_CIDADE_ID.
                for(int i=0; i<Interface_MDFe.txt_municipio_carregamento_cidade.getItemCount(); i++){
                    
                    int index_cidade = String.valueOf(Interface_MDFe.txt_municipio_carregamento_cidade.getItemAt(i)).lastIndexOf(" (");
                    int size_cidade = String.valueOf(Interface_MDFe.txt_municipio_carregamento_cidade.getItemAt(i)).length();
                    String CIDADE = String.valueOf(Interface_MDFe.txt_municipio_carregamento_cidade.getItemAt(i)).substring(index_cidade, size_cidade).replaceAll("[^0-9]","");
                    
                    if(rs.getString("MDFE_LOC_CARREG_CIDADE_ID").equals(CIDADE)){
                        
                        Interface_MDFe.txt_municipio_carregamento_cidade.setSelectedIndex(i);
                       
                        
                        break;     
                    }
                }
                
                Interface_MDFe.txt_municipio_carregamento_cep.setText(rs.getString("CIDADE_CEP"));
                Interface_MDFe.txt_municipio_carregamento_ibge.setText(rs.getString("MDFE_LOC_CARREG_IBGE"));
                // The click comes last, so the button's handler sees this row's state, city,
                // postal code and IBGE code together.
                Interface_MDFe.btn_add_municipio_carregamento.doClick();
                
            }
                    
        }catch(Exception e){
            JOptionPane.showMessageDialog(null,e.toString());
        }
    }
    
    
    /**
     * Rebuilds the route as a sequence of states, one add click per MDFE_PERCURSO row, in the
     * order the query returns them.
     */
    private static void Percurso(Integer id) {
        
        try(PreparedStatement Pstmt = conn.prepareStatement("select * from MDFE_PERCURSO where MDFE_ID='" +id+"'");
            ResultSet rs = Pstmt.executeQuery()){
            
            // No ORDER BY is given, so the route order is whatever order the database returns the
            // rows in.
            while(rs.next()){
                
                // The state is matched on the text before " -", as in Emissor. If no item matches,
                // the previous selection stays and is added again by the click below.
                for(int i=0; i<Interface_MDFe.txt_percurso_uf.getItemCount(); i++){
                    
                    int index = String.valueOf(Interface_MDFe.txt_percurso_uf.getItemAt(i)).indexOf(" -");
                    String UF = String.valueOf(Interface_MDFe.txt_percurso_uf.getItemAt(i)).substring(0,index);
                    
                    if(rs.getString("MDFE_PERCURSO_UF").equals(UF)){
                        
                        Interface_MDFe.txt_percurso_uf.setSelectedIndex(i);
                        
                        break;     
                    }
                }

                // Adds the state currently selected; one click per row, so a route with three rows
                // produces three entries.
                Interface_MDFe.btn_add_percurso.doClick();
                
            }
                    
        }catch(Exception e){
            JOptionPane.showMessageDialog(null,e.toString());
        }
    }
    
    
   /**
    * Adds one unloading location per MDFE_LOC_DESCARREG row, each with its state, city, postal
    * code, IBGE code and the NF-e and CT-e keys stored in that row.
    */
   private static void Locais_Descarregamento(Integer id) {
        
        // The inner join to CIDADES drops any unloading row whose city id is not in CIDADES, and
        // such a row is never added.
        try(PreparedStatement Pstmt = conn.prepareStatement("select * from MDFE_LOC_DESCARREG inner join "
               + "CIDADES on MDFE_LOC_DESCARREG.MDFE_LOC_DESCARREG_CIDADE_ID = CIDADES.CIDADE_ID where MDFE_ID='" +id+"'");
            ResultSet rs = Pstmt.executeQuery()){
            
            // As with loading locations, every row reuses the same entry fields and is committed
            // by the add click at the end of the iteration.
            while(rs.next()){
                
                for(int i=0; i<Interface_MDFe.txt_municipio_descarregamento_uf.getItemCount(); i++){
                    
                    int index = String.valueOf(Interface_MDFe.txt_municipio_descarregamento_uf.getItemAt(i)).indexOf(" -");
                    String UF = String.valueOf(Interface_MDFe.txt_municipio_descarregamento_uf.getItemAt(i)).substring(0,index);
                    
                    if(rs.getString("CIDADE_UF").equals(UF)){
                        
                        Interface_MDFe.txt_municipio_descarregamento_uf.setSelectedIndex(i);
                        
                        break;     
                    }
                }
                
              
                for(int i=0; i<Interface_MDFe.txt_municipio_descarregamento_cidade.getItemCount(); i++){
                    
                    int index_cidade = String.valueOf(Interface_MDFe.txt_municipio_descarregamento_cidade.getItemAt(i)).lastIndexOf(" (");
                    int size_cidade = String.valueOf(Interface_MDFe.txt_municipio_descarregamento_cidade.getItemAt(i)).length();
                    String CIDADE = String.valueOf(Interface_MDFe.txt_municipio_descarregamento_cidade.getItemAt(i)).substring(index_cidade, size_cidade).replaceAll("[^0-9]","");
                    
                    // The city id parsed from the item's trailing parentheses, for example "1234"
                    // from "Town (1234)", is compared with the stored city id as a string.
                    if(rs.getString("MDFE_LOC_DESCARREG_CIDADE_ID").equals(CIDADE)){
                        
                        Interface_MDFe.txt_municipio_descarregamento_cidade.setSelectedIndex(i);
                        
                        break;     
                    }
                }
                
                Interface_MDFe.txt_municipio_descarregamento_cep.setText(rs.getString("CIDADE_CEP"));
                Interface_MDFe.txt_municipio_descarregamento_ibge.setText(rs.getString("MDFE_LOC_DESCARREG_IBGE"));
                // The document keys go into their entry fields before the click, so each unloading
                // location is added together with the keys from the same row.
                Interface_MDFe.txt_documentos_nfe_chave.setText(rs.getString("MDFE_LOC_DESCARREG_NFE"));
                Interface_MDFe.txt_documentos_cte_chave.setText(rs.getString("MDFE_LOC_DESCARREG_CTE"));
                // Fired once per unloading row, after every field of that row is set.
                Interface_MDFe.btn_add_municipio_descarregamento.doClick();
                
            }
                    
        }catch(Exception e){
            JOptionPane.showMessageDialog(null,e.toString());
        }
    }
   
   
    /**
     * Adds each CPF stored in MDFE_AUTORIZADOS_XML to the authorised list by setting the entry
     * field and clicking its add button.
     */
    private static void Autorizados_XML(Integer id) {
        
        try(PreparedStatement Pstmt = conn.prepareStatement("select * from MDFE_AUTORIZADOS_XML where MDFE_ID='" +id+"'");
            ResultSet rs = Pstmt.executeQuery()){
            
            // Zero rows leave the list as cleared by Limpar_Dados; each row gives exactly one
            // click.
            while(rs.next()){
                
                Interface_MDFe.txt_autorizado_xml_cpf.setText(rs.getString("MDFE_AUTORIZADO_XML_CPF").trim());
                Interface_MDFe.btn_add_autorizado_xml.doClick();
            }
                    
        }catch(Exception e){
            JOptionPane.showMessageDialog(null,e.toString());
        }
    }
    
    
    /**
     * Fills the insurance fields from the first MDFE_SEGURO row; with no row they keep their
     * cleared values.
     */
    private static void Seguro(Integer id) {
        
        try(PreparedStatement Pstmt = conn.prepareStatement("select * from MDFE_SEGURO where MDFE_ID='" +id+"'");
            ResultSet rs = Pstmt.executeQuery()){
            
            if(rs.next()){
                
                // The responsible party is chosen by the item's first character equal to
                // MDFE_SEGURO_RESP, stopping at the first match.
                for(int i=0; i<Interface_MDFe.txt_seguro_resp_seguro.getItemCount();i++){
                    
                    if(String.valueOf(Interface_MDFe.txt_seguro_resp_seguro.getItemAt(i)).substring(0,1)
                            .equals(rs.getString("MDFE_SEGURO_RESP"))){
                        
                        Interface_MDFe.txt_seguro_resp_seguro.setSelectedIndex(i);
                       
                        break;     
                    } 
                    
                }
                // Each text column is trimmed, so any padding stored in the column does not reach
                // the fields.
                Interface_MDFe.txt_seguro_cpf.setText(rs.getString("MDFE_SEGURO_CPF").trim());
                Interface_MDFe.txt_seguro_numero_apolice.setText(rs.getString("MDFE_SEGURO_APOLICE").trim());
                Interface_MDFe.txt_seguro_numero_averbacao.setText(rs.getString("MDFE_SEGURO_AVERBACAO").trim());
                Interface_MDFe.txt_seguro_nome_seguradora.setText(rs.getString("MDFE_SEGURO_SEG").trim());
                Interface_MDFe.txt_seguro_cnpj_seguradora.setText(rs.getString("MDFE_SEGURO_SEG_CNPJ").trim());
            }
                    
        }catch(Exception e){
            JOptionPane.showMessageDialog(null,e.toString());
        }
    }
   
   
    /**
     * Fills the main-product fields from the first MDFE_PRODUTO_PRED row.
     */
    private static void ProdutoPred(Integer id) {
        
        try(PreparedStatement Pstmt = conn.prepareStatement("select * from MDFE_PRODUTO_PRED where MDFE_ID='" +id+"'");
            ResultSet rs = Pstmt.executeQuery()){
            
            if(rs.next()){
                
                // Unlike the prefix loops elsewhere, this passes the whole trimmed text to
                // setSelectedItem, so the stored value must equal a combo item exactly to be
                // selected.
                Interface_MDFe.txt_prodpred_tipo.setSelectedItem(rs.getString("MDFE_PRODUTO_P_TIPO").trim());
                Interface_MDFe.txt_prodpred_descricao.setText(rs.getString("MDFE_PRODUTO_P_DESCRICAO").trim());
                Interface_MDFe.txt_prodpred_ncm.setText(rs.getString("MDFE_PRODUTO_P_NCM").trim());
                Interface_MDFe.txt_prodpred_gtin.setText(rs.getString("MDFE_PRODUTO_P_GTIN").trim());
                Interface_MDFe.txt_prodpred_cep_carga.setText(rs.getString("MDFE_PRODUTO_P_CEP_CARGA").trim());
                Interface_MDFe.txt_prodpred_cep_descarga.setText(rs.getString("MDFE_PRODUTO_P_CEP_DESCARGA").trim());
  
            }
                    
        }catch(Exception e){
            JOptionPane.showMessageDialog(null,e.toString());
        }
    }
    
   
    /**
     * Fills the road-transport and vehicle fields from the first MDFE_RODOVIARIO row. Then,
     * depending on MDFE_RODOVIARIO_PERTENCE, it marks the vehicle as own or third-party and, for
     * third-party vehicles, fills the owner fields.
     */
    private static void Rodoviario(Integer id) {
        
        try(PreparedStatement Pstmt = conn.prepareStatement("select * from MDFE_RODOVIARIO where MDFE_ID='" +id+"'");
            ResultSet rs = Pstmt.executeQuery()){
            
            if(rs.next()){
                
                Interface_MDFe.txt_rodoviario_rntrc.setText(rs.getString("MDFE_RODOVIARIO_RNTRC").trim());
                Interface_MDFe.txt_rodoviario_cpf_contratante.setText(rs.getString("MDFE_RODOVIARIO_CPF_CONTRAT").trim());
                // RENAVAM is the one column here checked for null. A missing value leaves its
                // field untouched instead of throwing at trim() and skipping everything below.
                if(rs.getString("MDFE_RODOVIARIO_RENAVAM") != null) {
                    Interface_MDFe.txt_rodoviario_veic_renavam.setText(rs.getString("MDFE_RODOVIARIO_RENAVAM").trim());
                }
                Interface_MDFe.txt_rodoviario_veic_placa.setText(rs.getString("MDFE_RODOVIARIO_PLACA").trim());
                // Tara and capacity in kg each get a new Class_Tres_Casas_Document, and the value
                // is formatted to three decimals with non-digits removed. For example, 8000.0
                // becomes "8000000".
                Interface_MDFe.txt_rodoviario_veic_tara_kg.setDocument(new Class_Tres_Casas_Document());
                Interface_MDFe.txt_rodoviario_veic_tara_kg.setText(String.format("%.03f",rs.getDouble("MDFE_RODOVIARIO_TARA")).replaceAll("[^0-9]",""));
                Interface_MDFe.txt_rodoviario_veic_capacidade_kg.setDocument(new Class_Tres_Casas_Document());
                Interface_MDFe.txt_rodoviario_veic_capacidade_kg.setText(String.format("%.03f",rs.getDouble("MDFE_RODOVIARIO_CAPACIDADE_KG")).replaceAll("[^0-9]",""));
                // The m3 capacity is formatted with no decimals, so it is rounded to a whole
                // number before stripping. For example, 45.6 becomes "46".
                Interface_MDFe.txt_rodoviario_veic_capacidade_m3.setText(String.format("%.00f",rs.getDouble("MDFE_RODOVIARIO_CAPACIDADE_M3")).replaceAll("[^0-9]",""));
                
                // The wheel-type, body-type and vehicle-state loops have no break. Every item
                // whose first two characters match is selected in turn, so the last match in the
                // list stays selected.
                for(int i=0; i<Interface_MDFe.txt_rodoviario_veic_tipo_rodado.getItemCount(); i++){
                    
                    if(String.valueOf(Interface_MDFe.txt_rodoviario_veic_tipo_rodado.getItemAt(i)).length() >= 2){
                        if(String.valueOf(Interface_MDFe.txt_rodoviario_veic_tipo_rodado.getItemAt(i))
                                .substring(0, 2).equals(rs.getString("MDFE_RODOVIARIO_TIPO_RODADO"))){

                            Interface_MDFe.txt_rodoviario_veic_tipo_rodado.setSelectedIndex(i);
                        }
                    }
                }
                
                for(int i=0; i<Interface_MDFe.txt_rodoviario_veic_tipo_carroceria.getItemCount(); i++){
                    
                    if(String.valueOf(Interface_MDFe.txt_rodoviario_veic_tipo_carroceria.getItemAt(i)).length() >= 2){
                        if(String.valueOf(Interface_MDFe.txt_rodoviario_veic_tipo_carroceria.getItemAt(i))
                                .substring(0, 2).equals(rs.getString("MDFE_RODOVIARIO_TIPO_CARROCERIA"))){

                            Interface_MDFe.txt_rodoviario_veic_tipo_carroceria.setSelectedIndex(i);
                        }
                    }
                }
                
                for(int i=0; i<Interface_MDFe.txt_rodoviario_veic_uf.getItemCount(); i++){
                    
                    if(String.valueOf(Interface_MDFe.txt_rodoviario_veic_uf.getItemAt(i)).length() >= 2){
                        if(String.valueOf(Interface_MDFe.txt_rodoviario_veic_uf.getItemAt(i))
                                .substring(0, 2).equals(rs.getString("MDFE_RODOVIARIO_UF"))){

                            Interface_MDFe.txt_rodoviario_veic_uf.setSelectedIndex(i);
                        }
                    }
                }
                
                // Only "N" and "S" change anything; any other value falls to default and leaves
                // the ownership controls as cleared.
                switch(rs.getString("MDFE_RODOVIARIO_PERTENCE")){
                    
                    
                    // Third-party vehicle: the "no" box is set and
                    // Class_MDFe_Informar_Veiculo.Informar_Veiculo is called before the owner
                    // fields are written.
                    case "N":
                        
                        Interface_MDFe.check_veiculo_pertence_nao.setSelected(true);
                        // Called only after the check box is set, so it runs with the new
                        // ownership state already selected.
                        Class_MDFe_Informar_Veiculo.Informar_Veiculo();
                        Interface_MDFe.txt_rodoviario_veic_prop_cpf.setText(rs.getString("MDFE_RODOVIARIO_PROP_CPF").replaceAll("[^0-9]",""));
                        Interface_MDFe.txt_rodoviario_veic_prop_ie.setText(rs.getString("MDFE_RODOVIARIO_PROP_IE").replaceAll("[^0-9]",""));
                        Interface_MDFe.txt_rodoviario_veic_prop_rntrc.setText(rs.getString("MDFE_RODOVIARIO_PROP_RNTRC").trim());
                        Interface_MDFe.txt_rodoviario_veic_prop_nome.setText(rs.getString("MDFE_RODOVIARIO_PROP_NOME").trim());
                        
                        // Owner state uses the same two-character match without break, so the last
                        // matching item wins.
                        for(int i=0; i<Interface_MDFe.txt_rodoviario_veic_prop_uf.getItemCount(); i++){
                    
                            if(String.valueOf(Interface_MDFe.txt_rodoviario_veic_prop_uf.getItemAt(i)).length() >= 2){
                                if(String.valueOf(Interface_MDFe.txt_rodoviario_veic_prop_uf.getItemAt(i))
                                        .substring(0, 2).equals(rs.getString("MDFE_RODOVIARIO_PROP_UF"))){

                                    Interface_MDFe.txt_rodoviario_veic_prop_uf.setSelectedIndex(i);
                                }
                            }
                        }
                        
                        // Owner type is matched on its first character with no length check and no
                        // break; the last matching item stays selected.
                        for(int i=0; i<Interface_MDFe.txt_rodoviario_veic_prop_tipo.getItemCount(); i++){
                    
                            if(String.valueOf(Interface_MDFe.txt_rodoviario_veic_prop_tipo.getItemAt(i))
                                    .substring(0, 1).equals(rs.getString("MDFE_RODOVIARIO_PROP_TIPO"))){

                                Interface_MDFe.txt_rodoviario_veic_prop_tipo.setSelectedIndex(i);
                            }
                        }
                        
                        
                        
                        break;
                        
                        
                    // Own vehicle: only the "yes" box and the Informar_Veiculo call are needed,
                    // and no owner data is read.
                    case "S":
                        Interface_MDFe.check_veiculo_pertence_sim.setSelected(true);
                        Class_MDFe_Informar_Veiculo.Informar_Veiculo();
                        break;
                        
                        
                    default:
                        break;
                    
                }
                
            }
                    
        }catch(Exception e){
            JOptionPane.showMessageDialog(null,e.toString());
        }
    }
   
   
   /**
    * Adds every driver in MDFE_CONDUTORES by setting name and CPF, then clicking the add button
    * once per row.
    */
   private static void Condutores(Integer id) {
        
        try(PreparedStatement Pstmt = conn.prepareStatement("select * from MDFE_CONDUTORES where MDFE_ID='" +id+"'");
            ResultSet rs = Pstmt.executeQuery()){
            
            // Both fields are overwritten on each row before the click, so each added driver pairs
            // the name and CPF from the same row.
            while(rs.next()){
               
                Interface_MDFe.txt_condutor_nome.setText(rs.getString("MDFE_CONDUTOR_NOME").trim());
                Interface_MDFe.txt_condutor_cpf.setText(rs.getString("MDFE_CONDUTOR_CPF").trim());
                
                // The click comes after both fields are set; clicking first would add the previous
                // row's values, or empty fields on the first row.
                Interface_MDFe.btn_add_condutor.doClick();
            }
                    
        }catch(Exception e){
            JOptionPane.showMessageDialog(null,e.toString());
        }
    }
}
