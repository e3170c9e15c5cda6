/*
 * Checks sending to the SEFAZ stub that Janela starts. An authorised send must record its status
 * and protocol, write the signed proc XML with its QR code URL, and advance the number sequence. A
 * rejected key must leave the database, the files and the sequence untouched. Autorizar is shared
 * with EventoTest as the way to get an authorised MDF-e.
 */
package mdfe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import variaveis.Class_Variaveis_MDFe;

class EnvioTest {

    @BeforeEach
    void abrir() throws Exception {
        Janela.Abrir();
    }

    /**
     * Resolves from the key currently in the window, so the key field must already hold this
     * MDF-e's key.
     */
    private static File Proc() {
        return new File(Class_Variaveis_MDFe.CAMINHO_SERVIDOR + "xmls mdfe/" + Interface_MDFe.txt_mdfe_chave_acesso.getText() + "-procMDFe.xml");
    }

    /** Authorises the MDF-e of Janela.Preencher and returns its number. */
    static int Autorizar() {
        Janela.Preencher();
        Interface_MDFe.btn_enviar_cte.doClick();
        // Ultima returns the text of the last dialog the helper closed, so the send result is read
        // from the window's final message.
        assertTrue(Dialogos.Ultima().startsWith("100 - Autorizado o uso do MDF-e"), Dialogos.MENSAGENS.toString());
        return Integer.parseInt(Interface_MDFe.txt_mdfe_numero.getText());
    }

    @Test
    void envioAutorizadoGravaStatusProcESequencia() throws Exception {
        int numero = Autorizar();
        Integer id = Interface_MDFe.ID_MDFE;

        assertEquals("AUTORIZADO", Janela.Consulta("select MDFE_STATUS_SITUACAO from MDFE_STATUS where MDFE_ID=?", id));
        String protocolo = Janela.Consulta("select MDFE_STATUS_PROT_AUT from MDFE_STATUS where MDFE_ID=?", id);
        // A 15-digit protocol that also ends the success message ties the stored value to what the
        // stub returned.
        assertTrue(protocolo.matches("\\d{15}") && Dialogos.Ultima().endsWith(protocolo), Dialogos.Ultima());
        String proc = Files.readString(Proc().toPath());
        assertTrue(proc.contains("<mdfeProc") && proc.contains("Signature") && proc.contains("<nProt>" + protocolo + "</nProt>")
                && proc.contains("<tara>8500</tara>"), proc);
        assertEquals("https://dfe-portal.svrs.rs.gov.br/mdfe/QRCode?chMDFe=" + Interface_MDFe.txt_mdfe_chave_acesso.getText() + "&tpAmb=2",
                DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(Proc()).getElementsByTagName("qrCodMDFe").item(0).getTextContent());
        // The sequence keeps the next free number, one past the number just used.
        assertEquals(String.valueOf(numero + 1), Janela.Consulta("select NUMERO_SEQ_MDFE from SEQUENCIA_MDFE"));

        Dialogos.MENSAGENS.clear();
        Interface_MDFe.btn_validar_xml.doClick();
        // Validating again with the same number is refused, and ID_MDFE stays on the saved record.
        assertEquals("Já foi emitida um MDF-e com essa numeração, favor alterá-la!", Dialogos.Ultima());
        assertEquals(id, Interface_MDFe.ID_MDFE);
    }

    @Test
    void rejeicaoDaChaveNaoGravaNada() throws Exception {
        Janela.Preencher();
        String sequencia = Janela.Consulta("select NUMERO_SEQ_MDFE from SEQUENCIA_MDFE");
        String chave = Interface_MDFe.txt_mdfe_chave_acesso.getText();
        // Changes only the check digit at index 43, wrapping 9 to 0: a key ending in 7 comes to
        // end in 8.
        Interface_MDFe.txt_mdfe_chave_acesso.setText(chave.substring(0, 43) + (chave.charAt(43) == '9' ? '0' : (char) (chave.charAt(43) + 1)));

        Interface_MDFe.btn_enviar_cte.doClick();

        assertEquals("236 - Rejeicao: Chave de Acesso com digito verificador invalido", Dialogos.Ultima());
        assertNull(Janela.Consulta("select MDFE_STATUS_SITUACAO from MDFE_STATUS where MDFE_ID=?", Interface_MDFe.ID_MDFE));
        assertFalse(Proc().exists());
        assertEquals(sequencia, Janela.Consulta("select NUMERO_SEQ_MDFE from SEQUENCIA_MDFE"));
        assertNotNull(Interface_MDFe.ID_MDFE);
    }
}
