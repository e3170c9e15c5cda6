/*
 * Enables the validate button and disables the view and send buttons on Interface_MDFe.
 */
package mdfe;

public class Class_MDFe_Desabilita_Validacao {
    
    protected static void Desabilitar(){
        
        Interface_MDFe.btn_validar_xml.setEnabled(true);
        Interface_MDFe.btn_visualizar_dacte.setEnabled(false);
        Interface_MDFe.btn_enviar_cte.setEnabled(false);
        
    }
    
}
