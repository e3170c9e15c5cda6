/*
 * Runs the cancel and close events from the window against the SEFAZ stub, and reads MDFE_STATUS
 * after each one to see the situation the answer left. Two tests authorise a fresh MDF-e through
 * EnvioTest.Autorizar. The third sends an event for a key that was saved but never sent.
 */
package mdfe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EventoTest {

    @BeforeEach
    void abrir() throws Exception {
        Janela.Abrir();
    }

    private static String Situacao() throws Exception {
        return Janela.Consulta("select MDFE_STATUS_SITUACAO from MDFE_STATUS where MDFE_ID=?", Interface_MDFe.ID_MDFE);
    }

    @Test
    void cancelarMDFeAutorizado() throws Exception {
        EnvioTest.Autorizar();
        // &, < and > typed in the justification go into the event XML as text.
        Dialogos.RESPOSTAS.add("Carga desistida & devolvida <cliente>");
        Interface_MDFe.btn_cancelar_mdfe.doClick();
        assertEquals("135 - Evento registrado e vinculado a MDF-e", Dialogos.Ultima());
        assertEquals("CANCELADO", Situacao());

        Interface_MDFe.btn_encerrar_mdfe.doClick();
        // A close after a cancel is refused, and the stored situation does not change.
        assertEquals("218 - Rejeicao: MDF-e ja esta cancelado", Dialogos.Ultima());
        assertEquals("CANCELADO", Situacao());
    }

    @Test
    void encerrarMDFeAutorizado() throws Exception {
        EnvioTest.Autorizar();
        Interface_MDFe.btn_encerrar_mdfe.doClick();
        assertEquals("135 - Evento registrado e vinculado a MDF-e", Dialogos.Ultima());
        assertEquals("ENCERRADO", Situacao());
    }

    @Test
    void eventoDeChaveNaoAutorizadaERejeitado() throws Exception {
        Janela.Preencher();
        Interface_MDFe.btn_encerrar_mdfe.doClick();
        assertEquals("217 - Rejeicao: MDF-e nao consta na base de dados da SEFAZ", Dialogos.Ultima());
        assertNull(Situacao());
    }
}
