/*
 * Draws a one-page A4 PDF with PDFBox from what is currently in the Interface_MDFe fields and
 * tables, plus the authorisation protocol read from MDFE_STATUS, and saves it under
 * CAMINHO_SERVIDOR. Gerar_DAMDFE opens the content stream and sets the shared static stream and y
 * cursor; Texto and Linhas then write one line each from the top down, lowering y every time, so
 * they only work while that stream is open. Errors end in a dialog and a null result, which the
 * window's view and mail steps check.
 */
package mdfe;

import banco_de_dados.Class_Conexao;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import variaveis.Class_Variaveis_MDFe;

/**
 * Writes the DAMDFE of the MDF-e on screen to CAMINHO_SERVIDOR/xmls mdfe/NUMBER.pdf.
 */
public class Class_MDFe_Gera_DAMDFE {

    /**
     * Set only while the stream in Gerar_DAMDFE is open; Texto and Linhas write through it.
     */
    private static PDPageContentStream pagina;
    /**
     * Baseline of the next line in PDF points, counted up from the bottom of the page.
     */
    private static float y;

    /**
     * Returns the PDF written, or null after the error dialog.
     */
    protected static File Gerar_DAMDFE() {

        String chave = Interface_MDFe.txt_mdfe_chave_acesso.getText().trim();
        // The file is named by the MDF-e number, not the key, so generating the same number again
        // overwrites it.
        File arquivo = new File(Class_Variaveis_MDFe.CAMINHO_SERVIDOR + "xmls mdfe/" + Interface_MDFe.txt_mdfe_numero.getText().trim() + ".pdf");

        try (PDDocument doc = new PDDocument()) {

            PDPage page = new PDPage(PDRectangle.A4);
            doc.addPage(page);
            Class_MDFe_Gerar_QR_CODE.QR_CODE(chave, "2");
            // A4 is about 841.89 points high, so the first line sits near 791.89, 50 points below
            // the top edge.
            y = page.getMediaBox().getHeight() - 50;

            try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                pagina = cs;
                // Reads qrcode.png from the working directory, after the QR_CODE call on the key;
                // the 110-point square spans x 440 to 550 with its top at the first baseline.
                cs.drawImage(PDImageXObject.createFromFile("qrcode.png", doc), 440, y - 110, 110, 110);

                Texto(Standard14Fonts.FontName.HELVETICA_BOLD, 12, "DAMDFE - Documento Auxiliar do Manifesto Eletrônico de Documentos Fiscais");
                Texto(Standard14Fonts.FontName.HELVETICA, 10, "Chave de acesso: " + chave);
                // A null emission date makes format throw a NullPointerException, which the
                // RuntimeException catch below reports.
                Texto(Standard14Fonts.FontName.HELVETICA, 10, "Modelo: " + Interface_MDFe.txt_mdfe_modelo.getText() + "   Série: " + Interface_MDFe.txt_mdfe_serie.getText()
                        + "   Número: " + Interface_MDFe.txt_mdfe_numero.getText() + "   Emissão: "
                        + new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(Interface_MDFe.txt_mdfe_data_emissao.getDate()));
                // Protocolo gives an empty string when there is no row, no protocol or a database
                // error, and then this line is left out.
                String protocolo = Protocolo();
                if (!protocolo.isEmpty()) {
                    Texto(Standard14Fonts.FontName.HELVETICA, 10, "Protocolo de autorização: " + protocolo);
                }
                // Leaves a 30-point gap before the emitter block.
                y -= 30;

                Texto(Standard14Fonts.FontName.HELVETICA_BOLD, 11, "Emitente");
                Texto(Standard14Fonts.FontName.HELVETICA, 10, Interface_MDFe.txt_emissor_razao.getText() + "   CNPJ: " + Interface_MDFe.txt_emissor_cnpj.getText()
                        + "   IE: " + Interface_MDFe.txt_emissor_ie.getText());
                Texto(Standard14Fonts.FontName.HELVETICA, 10, Interface_MDFe.txt_emissor_logradouro.getText() + ", " + Interface_MDFe.txt_emissor_numero.getText()
                        + " - " + Interface_MDFe.txt_emissor_bairro.getText() + " - " + Interface_MDFe.txt_emissor_cidade.getSelectedItem());

                Texto(Standard14Fonts.FontName.HELVETICA_BOLD, 11, "Modal rodoviário");
                Texto(Standard14Fonts.FontName.HELVETICA, 10, "Placa: " + Interface_MDFe.txt_rodoviario_veic_placa.getText()
                        + "   RNTRC: " + Interface_MDFe.txt_rodoviario_rntrc.getText());
                // One line per driver row, name then CPF, as "Condutor: NAME  CPF".
                Linhas("Condutor: ", Interface_MDFe.Table_Condutores, 0, 1);

                Texto(Standard14Fonts.FontName.HELVETICA_BOLD, 11, "Carga");
                Texto(Standard14Fonts.FontName.HELVETICA, 10, "Valor: R$ " + Interface_MDFe.txt_mdfe_valor_carga.getText() + "   Quantidade: "
                        + Interface_MDFe.txt_mdfe_quantidade_carga.getText() + " " + Interface_MDFe.txt_mdfe_codigo_medida.getSelectedItem());
                Linhas("Carregamento: ", Interface_MDFe.Table_Municipio_Carregamento, 1, 0);
                // Columns 4 and 5 add the NF-e and CT-e keys to each unloading line; this table
                // can be sorted, and getValueAt follows its view order.
                Linhas("Descarregamento: ", Interface_MDFe.Table_Municipio_Descarregamento, 1, 0, 4, 5);
            }

            // Creates the xmls mdfe folder when it does not exist yet, before saving.
            arquivo.getParentFile().mkdirs();
            doc.save(arquivo);
            return arquivo;

        } catch (IOException | RuntimeException e) {
            JOptionPane.showMessageDialog(null, e.toString());
        }
        return null;
    }

    /**
     * Each line starts at x 40 and lowers y by its size plus 6: 16 points for size 10, 18 for size
     * 12. Text is neither wrapped nor moved to a new page, and the standard Type 1 fonts throw for
     * characters their encoding lacks, which the caller's RuntimeException catch reports.
     */
    private static void Texto(Standard14Fonts.FontName fonte, float tamanho, String texto) throws IOException {
        pagina.beginText();
        pagina.setFont(new PDType1Font(fonte), tamanho);
        pagina.newLineAtOffset(40, y);
        pagina.showText(texto);
        pagina.endText();
        y -= tamanho + 6;
    }

    /** One line a table row, with the given columns. */
    private static void Linhas(String titulo, JTable tabela, int... colunas) throws IOException {
        for (int i = 0; i < tabela.getRowCount(); i++) {
            StringBuilder linha = new StringBuilder(titulo);
            for (int coluna : colunas) {
                // Each cell is followed by two spaces and trim drops the last pair; a null cell is
                // appended as the text null.
                linha.append(tabela.getValueAt(i, coluna)).append("  ");
            }
            Texto(Standard14Fonts.FontName.HELVETICA, 10, linha.toString().trim());
        }
    }

    /**
     * Reads MDFE_STATUS_PROT_AUT for the row of ID_MDFE, returning an empty string unless a
     * non-null value is found.
     */
    private static String Protocolo() {

        String protocolo = "";
        try (Connection conn = Class_Conexao.GetConnection();
                PreparedStatement pstmt = conn.prepareStatement("select MDFE_STATUS_PROT_AUT from MDFE_STATUS where MDFE_ID=?")) {
            pstmt.setInt(1, Interface_MDFe.ID_MDFE);
            try (ResultSet rs = pstmt.executeQuery()) {
                if (rs.next() && rs.getString(1) != null) {
                    protocolo = rs.getString(1);
                }
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, e.toString());
        }
        return protocolo;
    }
}
