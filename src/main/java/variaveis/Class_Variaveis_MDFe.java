/*
 * Holds process-wide settings in public static fields: the current user, system version and
 * identifiers, mail server settings, FB_ connection values, a server path and two shared buttons;
 * the static block sets their starting values when the class loads.
 */
package variaveis;

import javax.swing.JButton;

public class Class_Variaveis_MDFe {

    public static Integer USER_ID;
    public static String USER_NAME;
    public static String VERSAO_SYS;
    public static String DATA_VERSAO;
    public static String SYSTEM_ID;
    public static String CNPJ_SYS;
    public static String MAIL_SERVER;
    /**
     * Boxed and null until assigned, so unboxing it into an int before it is set throws a
     * NullPointerException.
     */
    public static Integer MAIL_PORT;
    public static String MAIL_USER;
    public static String MAIL_PASS;
    public static boolean MAIL_SSL;
    public static boolean MAIL_TLS;
    public static String FB_HOST;
    public static String FB_LOCAL;
    public static Integer FB_PORTA;
    public static String FB_RELATORIOS;
    public static String CAMINHO_SERVIDOR;
    // Base address of the SEFAZ MDF-e services; null uses the SVRS address of the environment.
    public static String SEFAZ_URL;
    
    public static JButton btn_cadastro_cliente_cte;
    public static JButton btn_cadastro_fornecedor_cte;

    static {
        // String defaults differ: some start as "" and others as null, so callers must test each
        // field the matching way.
        USER_ID = 1;
        USER_NAME = "";
        VERSAO_SYS = "";
        DATA_VERSAO = "";
        SYSTEM_ID = null;
        CNPJ_SYS = "";
        MAIL_SERVER = null;
        MAIL_PORT = null;
        MAIL_USER = null;
        MAIL_PASS = null;
        MAIL_SSL = false;
        MAIL_TLS = false;
        FB_HOST = null;
        FB_LOCAL = null;
        FB_PORTA = null;
        FB_RELATORIOS = null;
        // SEFAZ_URL is not set here and so starts as null.
        CAMINHO_SERVIDOR = "";

        // The buttons stay null until assigned, so any use must check for null first.
        btn_cadastro_cliente_cte = null;
        btn_cadastro_fornecedor_cte = null;
    }
}
