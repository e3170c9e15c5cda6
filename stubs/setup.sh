#!/usr/bin/env bash
# Makes the key material of the stand-ins with keytool, from the project's root:
#  stubs/keys/windows-my.p12  the company's certificate for the Windows-MY stand-in
#                             (alias and password of CERTIFICADO_DIGITAL in db/mdfe_dados.sql);
#  stubs/keys/sefaz.p12       the SEFAZ stand-in's server certificate (CN=localhost);
#  stubs/keys/clientes.jks    what the SEFAZ stand-in trusts: the company's certificate;
#  cacerts                    what the module trusts (SocketFactoryDinamico): the stand-in's certificate.
set -euo pipefail
cd "$(dirname "$0")/.."
linha=$(grep -i "insert into CERTIFICADO_DIGITAL" db/mdfe_dados.sql)
alias=$(echo "$linha" | sed "s/.*values ('\([^']*\)', '\([^']*\)').*/\1/")
senha=$(echo "$linha" | sed "s/.*values ('\([^']*\)', '\([^']*\)').*/\2/")
rm -rf stubs/keys cacerts && mkdir -p stubs/keys
k() { keytool -noprompt "$@" >/dev/null 2>&1; }
k -genkeypair -alias "$alias" -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=TRANSPORTES EXEMPLO LTDA:12345678000195" \
  -storetype PKCS12 -keystore stubs/keys/windows-my.p12 -storepass "$senha"
k -genkeypair -alias sefaz -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=localhost" -ext san=dns:localhost,ip:127.0.0.1 \
  -storetype PKCS12 -keystore stubs/keys/sefaz.p12 -storepass changeit
k -exportcert -alias "$alias" -keystore stubs/keys/windows-my.p12 -storepass "$senha" -file stubs/keys/cliente.cer
k -importcert -alias cliente -file stubs/keys/cliente.cer -storetype JKS -keystore stubs/keys/clientes.jks -storepass changeit
k -exportcert -alias sefaz -keystore stubs/keys/sefaz.p12 -storepass changeit -file stubs/keys/sefaz.cer
k -importcert -alias sefaz -file stubs/keys/sefaz.cer -storetype JKS -keystore cacerts -storepass changeit
echo "stand-in keys ready"
