/*
 * Rebuilds a Swing text document on every insert or remove. The edited text is stripped to its
 * digits and rewritten as a pt-BR decimal whose last casas digits form the fraction. Subclasses
 * choose the number of decimals through the protected constructor.
 */
package plugins;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Number field document: keeps only the digits typed or set and shows them as a pt-BR number with
 * two decimals, so "123450" shows "1.234,50" and "0" shows "0,00".
 */
public class Class_Dinheiro_Document extends PlainDocument {

    private final int casas;

    public Class_Dinheiro_Document() {
        this(2);
    }

    protected Class_Dinheiro_Document(int casas) {
        this.casas = casas;
    }

    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        if (str == null) {
            return;
        }
        String texto = getText(0, getLength());
        // The new text is spliced in at offs before formatting, so typed or pasted characters
        // count where the user placed them, and any non-digits among them are dropped.
        Formatar(texto.substring(0, offs) + str + texto.substring(offs), a);
    }

    @Override
    public void remove(int offs, int len) throws BadLocationException {
        String texto = getText(0, getLength());
        Formatar(texto.substring(0, offs) + texto.substring(offs + len), null);
    }

    private void Formatar(String texto, AttributeSet a) throws BadLocationException {
        String digitos = texto.replaceAll("[^0-9]", "");
        super.remove(0, getLength());
        // No digits leaves the field empty rather than showing zero.
        if (digitos.isEmpty()) {
            return;
        }
        DecimalFormat df = new DecimalFormat("#,##0." + "0".repeat(casas), DecimalFormatSymbols.getInstance(new Locale("pt", "BR")));
        // With casas 3, the digits "12500" become 12.500 and show "12,500"; leading zeros vanish,
        // so "00050" with casas 2 shows "0,50".
        super.insertString(0, df.format(new BigDecimal(new BigInteger(digitos), casas)), a);
    }
}
