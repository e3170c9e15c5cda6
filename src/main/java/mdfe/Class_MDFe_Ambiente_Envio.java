/*
 * Reads AMBIENTE from the first CONFIGURA_MDFE row and maps "P" to "1" and "H" to "2". Any other
 * value, no row, or an error leaves the empty string as the result.
 */
package mdfe;

import banco_de_dados.Class_Conexao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.swing.JOptionPane;

public class Class_MDFe_Ambiente_Envio {
    
    protected static String Ambiente_Envio(){
        
        String ambiente = "";
        
        try (Connection conn = Class_Conexao.GetConnection();
                PreparedStatement pstmt = conn.prepareStatement("select AMBIENTE from CONFIGURA_MDFE");
                ResultSet rs = pstmt.executeQuery()) {

            if (rs.next()) {
            
                // A null AMBIENTE makes the switch throw, which the catch turns into a dialog and
                // an empty result.
                switch (rs.getString(1)){
                    case "P" -> ambiente = "1";
                    case "H" -> ambiente = "2";
                }
            }
        } catch (Exception e){
            JOptionPane.showMessageDialog( null, e.toString());
        }

        return ambiente;
    }
}
