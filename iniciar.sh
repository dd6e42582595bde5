#!/usr/bin/env bash
# Starts an applet in the plug-in's stand-in viewer, with the site's stand-in server on
# 127.0.0.1:$PUERTO (default 8765) and, for AppletFirma, the SoftHSM token, all from stubs/.
# Run it after the build (mvn -B package). Its files lie in target/demo.
#   bash iniciar.sh firma   AppletFirma signs document 7 (target/demo/documentos/7); PIN 123456
#   bash iniciar.sh envio   Envio uploads 1234.sxw and 1234.pdf from target/demo/tmp
# What the server receives lands in target/demo/recibidos.
set -euo pipefail
case "${1:-}" in firma|envio) ;; *) echo "uso: bash iniciar.sh firma|envio" >&2; exit 2 ;; esac
cd "$(dirname "$0")"
demo=$PWD/target/demo; puerto=${PUERTO:-8765}
mkdir -p "$demo/documentos" "$demo/tmp"
java=(java --patch-module jdk.jsobject=target/jsobject --add-reads jdk.jsobject=java.desktop
	-cp "target/classes:target/lib/*" -Djava.io.tmpdir="$demo/tmp")
"${java[@]}" stubs.ServidorSitio "$puerto" "$demo/documentos" "$demo/recibidos" &
trap "kill $! 2>/dev/null" EXIT
until (exec 3<>/dev/tcp/127.0.0.1/"$puerto") 2>/dev/null; do sleep 0.2; done
case "$1" in
firma)
	[ -f "$demo/token/softhsm2.conf" ] || bash stubs/token.sh "$demo/token" 123456
	echo "Parte 7: documento de prueba a firmar" > "$demo/documentos/7"
	SOFTHSM2_CONF=$demo/token/softhsm2.conf "${java[@]}" \
		-Dfirmadigital.pkcs11.libreria=/usr/lib/softhsm/libsofthsm2.so \
		stubs.VisorApplet pe.org.renrilix.singe.web.applet.AppletFirma \
		"http://127.0.0.1:$puerto/sitio/www/firma.php" idp=7 token=abc123 ;;
envio)
	echo "documento 1234" > "$demo/tmp/1234.sxw"
	echo "%PDF documento 1234" > "$demo/tmp/1234.pdf"
	"${java[@]}" stubs.VisorApplet pe.org.renrilix.singe.web.applet.Envio \
		"http://127.0.0.1:$puerto/sitio/envio/pagina.php" control=1234 token=abc123 ;;
esac
