/*
 * Builds the MDFe QR code link from the key and from the environment that Class_Web_Services_MDFe
 * holds after UF runs. The link is written as a 600 by 600 PNG to qrcode.png, resolved against the
 * working directory. The method returns the link text, not the image, and only an IOException is
 * caught and shown in a dialog.
 */
package mdfe;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JOptionPane;

import mdfe_documentos.Class_Web_Services_MDFe;

import net.glxn.qrgen.QRCode;
import net.glxn.qrgen.image.ImageType;

public class Class_MDFe_Gerar_QR_CODE {

    public static String QR_CODE(String chave, String versao) {
        String qrCode = "";
        try {
            Class_Web_Services_MDFe.UF();
            String url = "https://dfe-portal.svrs.rs.gov.br/mdfe/QRCode?";
            String ambiente = String.valueOf(Class_Web_Services_MDFe.Ambiente);

            String conteudo
                    = url
                    + "chMDFe=" + chave
                    + "&tpAmb=" + ambiente;

            String nomeArquivo = "qrcode.png";
            try (FileOutputStream f = new FileOutputStream(nomeArquivo)) {
                ByteArrayOutputStream out = QRCode.from(conteudo).to(ImageType.PNG).withSize(600, 600).stream();
                // The link is stored before the write, so an IOException during the write still
                // returns it, while a failure before this point returns an empty string.
                qrCode = conteudo;
                f.write(out.toByteArray());
            }

        } catch (IOException e) {
            JOptionPane.showMessageDialog(null, e.toString());
        }
        return qrCode;
    }
}
