/*
 * Looks up the destination of a stored NF-e or CT-e by its access key by joining the destination,
 * city and document tables. It copies that destination into the unloading-municipality fields of
 * Interface_MDFe: it selects the matching state and city combo entries, fills the CEP, IBGE and
 * document-key text, then clicks the add-municipality button. Both methods run the same steps and
 * differ only in the tables queried and the key field filled. Only the first result row is used.
 * With no row the form is left unchanged, and any exception is shown in a dialog.
 */
package mdfe;

import banco_de_dados.Class_Conexao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.swing.JOptionPane;

public class Class_MDFe_Busca_CTe_NFe {
    
    protected static void Busca_NFe(String chave){
        
        try (Connection conn = Class_Conexao.GetConnection();
             PreparedStatement pstmt = conn.prepareStatement("select CIDADE_UF, NFE_DEST_CIDADE, NFE_DEST_CEP, NFE_DEST_IBGE from NFE_DESTINATARIO " +
                                                                                "inner join CIDADES on NFE_DESTINATARIO.NFE_DEST_CIDADE = CIDADES.CIDADE_ID " +
                                                                                "inner join NFE_DADOS on NFE_DESTINATARIO.NFE_ID = NFE_DADOS.NFE_DADOS_ID " +
                                                                                "where NFE_DADOS.NFE_DADOS_CHAVE=?")) {

            pstmt.setString(1, chave);

            try (ResultSet rs = pstmt.executeQuery()) {

                // Only the first matching document is used. If no row is found, nothing is filled
                // in and no button is clicked.
                if (rs.next()) {
                
                    for (int i=0; i < Interface_MDFe.txt_municipio_descarregamento_uf.getItemCount(); i++){
                        
                        // Compares the first two characters of each state item's text with
                        // CIDADE_UF. The loop does not stop at a match, so the last matching item
                        // stays selected. An item shorter than two characters makes substring
                        // throw, which ends the whole lookup in the dialog.
                        if (String.valueOf(Interface_MDFe.txt_municipio_descarregamento_uf.getItemAt(i)).substring(0,2).equals(rs.getString(1))){
                            
                            Interface_MDFe.txt_municipio_descarregamento_uf.setSelectedIndex(i);
                        }
                    }
                    
                    for (int i=0; i < Interface_MDFe.txt_municipio_descarregamento_cidade.getItemCount(); i++){
                        
                        // The city id is taken from the text after the last " (", with only its
                        // digits kept. For example, "Campinas (123)" gives "123". If an item has
                        // no " (", lastIndexOf returns -1 and substring throws.
                        int index_cidade = String.valueOf(Interface_MDFe.txt_municipio_descarregamento_cidade.getItemAt(i)).lastIndexOf(" ("); 
                        int size_cidade = String.valueOf(Interface_MDFe.txt_municipio_descarregamento_cidade.getItemAt(i)).length();
                        String cidade = String.valueOf(Interface_MDFe.txt_municipio_descarregamento_cidade.getItemAt(i)).substring(index_cidade, size_cidade).replaceAll("[^0-9]", "");
                        
                        // NFE_DEST_CIDADE is the column joined to CIDADES.CIDADE_ID, so it is
                        // compared with the digits extracted from the item text. A null value here
                        // throws before any comparison.
                        if (rs.getString(2).equals(cidade)){
                            
                            Interface_MDFe.txt_municipio_descarregamento_cidade.setSelectedIndex(i);
                        }
                    }
                    
                    // trim is called on the CEP and IBGE columns, so a null in either throws, and
                    // the fields set earlier stay as they are.
                    Interface_MDFe.txt_municipio_descarregamento_cep.setText(rs.getString(3).trim());
                    Interface_MDFe.txt_municipio_descarregamento_ibge.setText(rs.getString(4).trim());
                    Interface_MDFe.txt_documentos_nfe_chave.setText(chave.trim());
                    
                    // The click comes after every field is set, so the button's action sees the
                    // state, city, CEP, IBGE and key already filled in.
                    Interface_MDFe.btn_add_municipio_descarregamento.doClick();
                }
            }
        } catch (Exception e){
            JOptionPane.showMessageDialog( null, e.toString());
        }
    }
    
    /**
     * Same steps as Busca_NFe, but it reads CTE_DESTINATARIO and CTE_DADOS and puts the key into
     * the CT-e key field.
     */
    protected static void Busca_CTe(String chave){
        
        try (Connection conn = Class_Conexao.GetConnection();
             PreparedStatement pstmt = conn.prepareStatement("select CIDADE_UF, CTE_DEST_CIDADE, CTE_DEST_CEP, CTE_DEST_IBGE from CTE_DESTINATARIO " +
                                                                                "inner join CIDADES on CTE_DESTINATARIO.CTE_DEST_CIDADE = CIDADES.CIDADE_ID " +
                                                                                "inner join CTE_DADOS on CTE_DESTINATARIO.CTE_ID = CTE_DADOS.CTE_DADOS_ID " +
                                                                                "where CTE_DADOS.CTE_DADOS_CHAVE=?")) {

            pstmt.setString(1, chave);

            try (ResultSet rs = pstmt.executeQuery()) {
            
                if (rs.next()) {
                
                    for (int i=0; i < Interface_MDFe.txt_municipio_descarregamento_uf.getItemCount(); i++){
                        
                        if (String.valueOf(Interface_MDFe.txt_municipio_descarregamento_uf.getItemAt(i)).substring(0,2).equals(rs.getString(1))){
                            
                            Interface_MDFe.txt_municipio_descarregamento_uf.setSelectedIndex(i);
                        }
                    }
                    
                    for (int i=0; i < Interface_MDFe.txt_municipio_descarregamento_cidade.getItemCount(); i++){
                        
                        int index_cidade = String.valueOf(Interface_MDFe.txt_municipio_descarregamento_cidade.getItemAt(i)).lastIndexOf(" ("); 
                        int size_cidade = String.valueOf(Interface_MDFe.txt_municipio_descarregamento_cidade.getItemAt(i)).length();
                        String cidade = String.valueOf(Interface_MDFe.txt_municipio_descarregamento_cidade.getItemAt(i)).substring(index_cidade, size_cidade).replaceAll("[^0-9]", "");
                        
                        // CTE_DEST_CIDADE is joined to CIDADES.CIDADE_ID, so it holds the city id
                        // compared with the item's digits.
                        if (rs.getString(2).equals(cidade)){
                            
                            Interface_MDFe.txt_municipio_descarregamento_cidade.setSelectedIndex(i);
                        }
                    }
                    
                    Interface_MDFe.txt_municipio_descarregamento_cep.setText(rs.getString(3).trim());
                    Interface_MDFe.txt_municipio_descarregamento_ibge.setText(rs.getString(4).trim());
                    Interface_MDFe.txt_documentos_cte_chave.setText(chave.trim());
                    
                    Interface_MDFe.btn_add_municipio_descarregamento.doClick();
                }
            }
        }  catch (Exception e){
            JOptionPane.showMessageDialog( null, e.toString());
        }
    }

}
