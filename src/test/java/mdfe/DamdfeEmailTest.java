/*
 * Drives the open MDF-e window end to end for the DAMDFE. One test clicks the preview button and
 * reads the PDF written under CAMINHO_SERVIDOR. The other points the mail settings at an
 * in-process GreenMail SMTP server and checks what the send button delivers. Both tests start from
 * Janela.Abrir, which opens the window only once and clears the captured dialog messages, and then
 * from Janela.Preencher, which fills and saves a complete MDF-e.
 */
package mdfe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.internet.MimeMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import variaveis.Class_Variaveis_MDFe;

class DamdfeEmailTest {

    @BeforeEach
    void abrir() throws Exception {
        Janela.Abrir();
    }

    @Test
    void damdfeGravaPdfComAChave() throws Exception {
        Janela.Preencher();
        Interface_MDFe.btn_visualizar_dacte.doClick();

        File pdf = new File(Class_Variaveis_MDFe.CAMINHO_SERVIDOR + "xmls mdfe/" + Interface_MDFe.txt_mdfe_numero.getText() + ".pdf");
        try (PDDocument doc = Loader.loadPDF(pdf)) {
            String texto = new PDFTextStripper().getText(doc);
            assertTrue(texto.contains(Interface_MDFe.txt_mdfe_chave_acesso.getText()) && texto.contains("ABC1D23")
                    && texto.contains("Ana Motorista") && texto.contains("Niterói"), texto);
            // Expects exactly one XObject named in the resources of the first page.
            assertEquals(1, doc.getPage(0).getResources().getXObjectNames().spliterator().getExactSizeIfKnown());
        }
    }

    /**
     * Walks the MIME tree depth first and collects attachment file names in order; a part that has
     * a file name is not descended into.
     */
    private static void Anexos(Part parte, List<String> nomes) throws Exception {
        if (parte.getFileName() != null) {
            nomes.add(parte.getFileName());
        } else if (parte.getContent() instanceof Multipart multi) {
            for (int i = 0; i < multi.getCount(); i++) {
                Anexos(multi.getBodyPart(i), nomes);
            }
        }
    }

    @Test
    void autorizacaoEnviaXmlEPdfParaOsEmails() throws Exception {
        GreenMail smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        smtp.start();
        try {
            smtp.setUser(Class_Variaveis_MDFe.MAIL_USER, Class_Variaveis_MDFe.MAIL_USER, Class_Variaveis_MDFe.MAIL_PASS);
            // Points MAIL_PORT at the port GreenMail picked; the user is registered with MAIL_USER
            // as both the address and the login, and MAIL_PASS as the password.
            Class_Variaveis_MDFe.MAIL_PORT = smtp.getSmtp().getPort();

            Janela.Preencher();
            Interface_MDFe.txt_mdfe_mail.setText("cliente@exemplo.test; fiscal@exemplo.test");
            Interface_MDFe.btn_enviar_cte.doClick();

            assertEquals("XML e PDF do MDF-e enviados por e-mail!", Dialogos.Ultima(), Dialogos.MENSAGENS.toString());
            MimeMessage[] recebidas = smtp.getReceivedMessages();
            // The two addresses separated by "; " give two received messages. Only the first is
            // checked: it must hold the PDF named by number, then the proc XML named by key.
            assertEquals(2, recebidas.length);
            List<String> anexos = new ArrayList<>();
            Anexos(recebidas[0], anexos);
            assertEquals(List.of(Interface_MDFe.txt_mdfe_numero.getText() + ".pdf",
                    Interface_MDFe.txt_mdfe_chave_acesso.getText() + "-procMDFe.xml"), anexos);
        } finally {
            smtp.stop();
        }
    }
}
