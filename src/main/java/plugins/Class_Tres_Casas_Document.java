package plugins;

/**
 * Number field document with three decimals: "12500" shows "12,500".
 */
public class Class_Tres_Casas_Document extends Class_Dinheiro_Document {

    public Class_Tres_Casas_Document() {
        // Digits get three decimals, so "5" shows "0,005".
        super(3);
    }
}
