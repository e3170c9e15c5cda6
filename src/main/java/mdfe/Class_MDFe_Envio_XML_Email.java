/*
 * Sends the issued manifest's PDF and processed XML as attachments in one HTML e-mail. SMTP
 * settings come from Class_Variaveis_MDFe, and the recipients, sender name and file names come
 * from Interface_MDFe fields. Enviar_Email returns true only once send completes; any exception is
 * shown in a dialog and false is returned.
 */
package mdfe;

import javax.swing.JOptionPane;

import org.apache.commons.mail.EmailAttachment;
import org.apache.commons.mail.HtmlEmail;

import variaveis.Class_Variaveis_MDFe;

public class Class_MDFe_Envio_XML_Email {
    
    protected static boolean Enviar_Email(){
        boolean info = false;
        try {
            
            final HtmlEmail email = new HtmlEmail();
            
            email.setHostName(Class_Variaveis_MDFe.MAIL_SERVER);
            email.setSmtpPort(Class_Variaveis_MDFe.MAIL_PORT);
            String[] emails = Interface_MDFe.txt_mdfe_mail.getText().split(";");
            for (String destinatario : emails) {
                email.addTo(destinatario.trim());
            }
            
            // The sender address is the SMTP login, while the display name is the issuer's company
            // name from the form.
            email.setFrom(Class_Variaveis_MDFe.MAIL_USER, Interface_MDFe.txt_emissor_razao.getText().trim());
            email.setSSL(Class_Variaveis_MDFe.MAIL_SSL);
            email.setTLS(Class_Variaveis_MDFe.MAIL_TLS);
            email.setAuthentication(Class_Variaveis_MDFe.MAIL_USER, Class_Variaveis_MDFe.MAIL_PASS);
            // The mail session prints its debug output to the console on every send.
            email.setDebug(true);
            email.setCharset("UTF-8");
            email.setSubject("Manifesto de Documentos Fiscais Eletrônico");
            
            email.setHtmlMsg("<html><font family=\"Verdana\"><p><font color=\"#B70D0D\">Este e-mail foi enviado automaticamente, favor não respondê-lo!</font></p>"+
                             "<p>Em anexo o XML e o PDF do manifesto de documentos fiscais eletrônico emitido pela empresa "+ Interface_MDFe.txt_emissor_razao.getText().trim() +".</p>"+
                             "<p>Este manifesto de documentos fiscais eletrônico foi emitido pelo sistema GESTAOX. Acesse nosso site <a href=\"www.gestaox.example\">www.gestaox.example</a></p>"+
                             "<p><b>Obs.: Os dados contidos neste e-mail são confiáveis e sigilosos.</b></p></font></html>");
            
            EmailAttachment attachment;
            
            attachment = new EmailAttachment();
            // CAMINHO_SERVIDOR is joined directly, so it must end with a path separator; the PDF
            // is named by the manifest number, the XML below by the access key.
            attachment.setPath(Class_Variaveis_MDFe.CAMINHO_SERVIDOR+"xmls mdfe/" + Interface_MDFe.txt_mdfe_numero.getText().trim() + ".pdf");
            attachment.setDisposition(EmailAttachment.ATTACHMENT);
            email.attach(attachment);
            
            attachment = new EmailAttachment();
            attachment.setPath(Class_Variaveis_MDFe.CAMINHO_SERVIDOR+"xmls mdfe/" + Interface_MDFe.txt_mdfe_chave_acesso.getText().trim() + "-procMDFe.xml");
            attachment.setDisposition(EmailAttachment.ATTACHMENT);
            email.attach(attachment);
            
            email.send();
            
            info = true;
            
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, e.toString());
        }
        return info;
    }
               
}
