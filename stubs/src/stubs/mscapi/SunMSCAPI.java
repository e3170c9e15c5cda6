package stubs.mscapi;

import java.security.Provider;

/**
 * STAND-IN for the Windows certificate store provider (SunMSCAPI), which Linux lacks. Its
 * "Windows-MY" key store reads the PKCS12 file named by the security property windows-my.keystore
 * (made by stubs/setup.sh). Registered by stubs/java.security, given with
 * -Djava.security.properties on the start command and in the tests.
 */
public final class SunMSCAPI extends Provider {

    public SunMSCAPI() {
        super("SunMSCAPI", "1.0", "Stand-in: Windows-MY key store read from a PKCS12 file");
        // Registers only Windows-MY; the real SunMSCAPI also provides Windows-ROOT and its own
        // signature and cipher services.
        put("KeyStore.Windows-MY", WindowsMyKeyStore.class.getName());
    }
}
