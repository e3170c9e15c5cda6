/*
 * Opens a Firebird JDBC connection from the host, port and database path held in
 * Class_Variaveis_MDFe, with a fixed user and the WIN1252 character set. On a missing driver or
 * SQL failure it shows the exception in a dialog and returns null.
 */
package banco_de_dados;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.swing.JOptionPane;

import variaveis.Class_Variaveis_MDFe;

public class Class_Conexao {

    private static final String user = "SYSDBA";
    private static final String password = "<db-password>";
    private static final String driverName = "org.firebirdsql.jdbc.FBDriver";
            
    public static Connection GetConnection() {
        
        Connection conn = null;
        
        try {
        
            Class.forName(driverName);
            // The URL is host/port:path, so host "localhost", port "3050" and path "C:\db.fdb"
            // give "jdbc:firebirdsql:localhost/3050:C:\db.fdb?lc_ctype=WIN1252".
            conn = DriverManager.getConnection("jdbc:firebirdsql:"+Class_Variaveis_MDFe.FB_HOST+"/"+Class_Variaveis_MDFe.FB_PORTA+":"+Class_Variaveis_MDFe.FB_LOCAL+"?lc_ctype=WIN1252", user, password);
            
        } catch (ClassNotFoundException | SQLException e) {
            
            JOptionPane.showMessageDialog( null, e.toString());
        }
        
        return conn;
    }
}
