/*
 * Returns the digital certificate name and its password from CERTIFICADO_DIGITAL. If the public
 * static CERTIFICADO or SENHA field already holds a value, that value is returned without a query.
 * Values read from the database are not stored back into those fields, so each call queries again
 * while they are null. Errors show a dialog and return null.
 */
package mdfe;

import banco_de_dados.Class_Conexao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.swing.JOptionPane;

public class Class_MDFe_Certificado_Digital {

    public static String SENHA = null;
    public static String CERTIFICADO = null;
    
    protected static String Certificado(){
            
        try {
        
            if (CERTIFICADO == null){
            
                String certificado = null;

                try (Connection conn = Class_Conexao.GetConnection();
                        PreparedStatement pstmt = conn.prepareStatement("select CERTIFICADO_DIG_NAME from CERTIFICADO_DIGITAL");
                        ResultSet rs = pstmt.executeQuery()) {

                    if (rs.next()) {

                        // Trims the stored name and replaces each double quote with a single
                        // quote. A null column throws here, so the dialog appears and null is
                        // returned.
                        certificado = rs.getString(1).trim().replace("\"", "'");
                    }
                }

                return certificado;
            }
            else {
                
               return CERTIFICADO;
            }
            
            
        } catch(Exception e){
            
            JOptionPane.showMessageDialog( null, e.toString());
        }
        
        return null;

    }
    
    protected static String Senha_Certificado(){
        
        try {
            
            if (SENHA == null){
            
                String senha = null;

                try (Connection conn = Class_Conexao.GetConnection();
                        PreparedStatement pstmt = conn.prepareStatement("select CERTIFICADO_DIG_SENHA from CERTIFICADO_DIGITAL");
                        ResultSet rs = pstmt.executeQuery()) {

                    if (rs.next()) {

                        // The password is returned exactly as stored, without the trimming applied
                        // to the name.
                        senha = rs.getString(1);
                    }
                }
                
                return senha;
            }
            else {
                
               return SENHA;
            }
            
        } catch (Exception e){
            
            JOptionPane.showMessageDialog( null, e.toString());
        }
        
        return null;
    }

}
