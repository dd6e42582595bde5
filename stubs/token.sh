#!/usr/bin/env bash
# STAND-IN for the user's USB token: a SoftHSM2 token (Debian's package softhsm2).
#
#   bash stubs/token.sh FOLDER PIN [ALIAS [keytool -genkeypair options...]]
#
# Creates, if it is not there yet, a token labelled "firma" with PIN as user and SO PIN, kept in
# FOLDER (FOLDER/softhsm2.conf is the SOFTHSM2_CONF to start the program with), and puts into it
# a new RSA key pair with its self-signed certificate under ALIAS (default "firmante"). Extra
# options go to keytool, e.g. "-startdate -2y -validity 30" for an expired certificate.
# The program reaches the token through KeyStoreGenerator's setting
# -Dfirmadigital.pkcs11.libreria=/usr/lib/softhsm/libsofthsm2.so
set -euo pipefail
carpeta=$(realpath -m "$1"); pin=$2; alias=${3:-firmante}; shift $(( $# < 3 ? $# : 3 ))
libreria=/usr/lib/softhsm/libsofthsm2.so
mkdir -p "$carpeta/tokens"
printf 'directories.tokendir = %s/tokens\nobjectstore.backend = file\n' "$carpeta" > "$carpeta/softhsm2.conf"
export SOFTHSM2_CONF=$carpeta/softhsm2.conf
softhsm2-util --show-slots | grep -q 'Label: *firma *$' ||
	softhsm2-util --init-token --free --label firma --pin "$pin" --so-pin "$pin" >/dev/null
printf 'name = SoftHSM\nlibrary = %s\n' "$libreria" > "$carpeta/pkcs11.cfg"
p12=$(mktemp -u --suffix .p12)
keytool -genkeypair -keyalg RSA -alias "$alias" -dname "CN=$alias" -storetype PKCS12 \
	-keystore "$p12" -storepass temporal "$@" 2>/dev/null
keytool -importkeystore -srckeystore "$p12" -srcstorepass temporal -destkeystore NONE \
	-deststoretype PKCS11 -addprovider SunPKCS11 -providerArg "$carpeta/pkcs11.cfg" \
	-deststorepass "$pin" -noprompt >/dev/null
rm -f "$p12"
echo "Token en $carpeta con la llave $alias (SOFTHSM2_CONF=$SOFTHSM2_CONF)"
