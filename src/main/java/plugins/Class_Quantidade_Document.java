package plugins;

/**
 * Cargo quantity document: three decimals, as the quantity is reloaded with
 * Class_Tres_Casas_Document.
 */
public class Class_Quantidade_Document extends Class_Tres_Casas_Document {
}
