#!/usr/bin/env bash
# SUSTITUTO de la tarjeta criptográfica (módulo PKCS#11 CardOS_PKCS11.dll) con la que firma
# FirmaCEHE en CERTIFICATE_SOURCE_CARD: crea un token de SoftHSM2 con la clave y el certificado de
# un fichero PKCS#12, protegido por un PIN, en la carpeta softhsm/ del directorio de trabajo, y
# enlaza allí CardOS_PKCS11.dll al módulo de SoftHSM2. No es parte del producto.
# Uso: crear-tarjeta.sh fichero.p12 clave-del-p12 PIN
# Después, quien firme ha de tener SOFTHSM2_CONF=$PWD/softhsm/softhsm2.conf en el entorno.
set -euo pipefail
if [ $# -ne 3 ]; then
  echo "Uso: $0 fichero.p12 clave-del-p12 PIN" >&2
  exit 1
fi
p12=$1 clave=$2 pin=$3
dir="$PWD/softhsm"
rm -rf "$dir"
mkdir -p "$dir/tokens"
printf 'directories.tokendir = %s/tokens\nobjectstore.backend = file\nlog.level = ERROR\n' "$dir" > "$dir/softhsm2.conf"
export SOFTHSM2_CONF="$dir/softhsm2.conf"
softhsm2-util --init-token --free --label tarjeta --pin "$pin" --so-pin "$pin" >/dev/null
ln -sf /usr/lib/softhsm/libsofthsm2.so CardOS_PKCS11.dll
printf -- 'name = tarjeta\nlibrary = %s/CardOS_PKCS11.dll\n' "$PWD" > "$dir/pkcs11.cfg"
keytool -importkeystore -noprompt -srckeystore "$p12" -srcstoretype PKCS12 -srcstorepass "$clave" \
  -destkeystore NONE -deststoretype PKCS11 -deststorepass "$pin" \
  -providerClass sun.security.pkcs11.SunPKCS11 -providerArg "$dir/pkcs11.cfg"
