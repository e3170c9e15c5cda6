/*
 * Writes the given number into NUMERO_SEQ_MDFE. The update has no where clause, so every row of
 * SEQUENCIA_MDFE receives it. Errors are shown in a dialog, not thrown.
 */
package mdfe;

import banco_de_dados.Class_Conexao;

import java.sql.Connection;
import java.sql.PreparedStatement;

import javax.swing.JOptionPane;

public class Class_MDFe_Atualiza_Numero_Sequencia_MDFe {
    
protected static void Atualiza_Sequencia_MDFe(Integer sequencia){
        
        try (Connection conn = Class_Conexao.GetConnection();
                PreparedStatement pstmt = conn.prepareStatement("update SEQUENCIA_MDFE set NUMERO_SEQ_MDFE=?");) { 

            // A null sequencia fails when it is unboxed, and the failure ends in the dialog.
            pstmt.setInt(1,sequencia);
            pstmt.executeUpdate();
            
        } catch (Exception e){
            JOptionPane.showMessageDialog( null, e.toString());
        } 
    }

}
