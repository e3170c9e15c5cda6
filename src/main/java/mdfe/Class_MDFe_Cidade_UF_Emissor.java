/*
 * Loads the issuer's city choices for a state into txt_emissor_cidade and fills the issuer's IBGE
 * and CEP fields from a city id, both from the CIDADES table. Each method uses its own
 * Class_Conexao connection, which try-with-resources closes. Any exception becomes a message
 * dialog, and the form keeps whatever it already held.
 */
package mdfe;

import banco_de_dados.Class_Conexao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.swing.JOptionPane;

public class Class_MDFe_Cidade_UF_Emissor {
    
    protected static void Lista_Cidades(String uf){
        try {
                        
            // Cleared up front, so the combo is empty if the state has no cities or the query
            // throws.
            Interface_MDFe.txt_emissor_cidade.removeAllItems();
            
            try(
                Connection conn = Class_Conexao.GetConnection();
                PreparedStatement Pstmt = conn.prepareStatement("select CIDADE_ID, CIDADE_NOME from CIDADES where CIDADE_UF=? order by CIDADE_NOME");
                ){
                Pstmt.setString(1, uf);
                try(ResultSet rs = Pstmt.executeQuery()){
                    while(rs.next()){
                        
                        String nome = rs.getString("CIDADE_NOME");
                        Integer id = rs.getInt("CIDADE_ID");
                        
                        // Text is the name followed by the id in parentheses, e.g. "Lages (40)"; a
                        // NULL id appears as 0.
                        Interface_MDFe.txt_emissor_cidade.addItem(nome+" ("+id+")");
                        
                    }
                }
                    
            }
            
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, e.toString());
        }
    }
    
    protected static void Get_Cep_Ibge(String id){
        try {
            
            try(
                Connection conn = Class_Conexao.GetConnection();
                PreparedStatement Pstmt = conn.prepareStatement("select CIDADE_IBGE, CIDADE_CEP from CIDADES where CIDADE_ID=?");
                ){
                Pstmt.setString(1, id);
                try(ResultSet rs = Pstmt.executeQuery()){
                
                    // Only the first matching row is read; with no match both fields stay as they
                    // were.
                    if(rs.next()){
                        
                        String ibge = rs.getString("CIDADE_IBGE");
                        String cep = rs.getString("CIDADE_CEP");
                        
                        Interface_MDFe.txt_emissor_ibge.setText(ibge);
                        Interface_MDFe.txt_emissor_cep.setText(cep);
                        
                    }
                }
                
            }
            
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, e.toString());
        }
    }
    
}
