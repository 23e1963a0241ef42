/*
 * SUSTITUTO del servicio web de sellado de tiempos de la autoridad de certificación al que llama
 * FirmaCEHE (urn:serviciospki, getToken_hash). Comprueba que in0 (SHA-1 de los datos en hexadecimal)
 * es el messageDigest que firma el PKCS#7 de in1 y que la firma verifica, y devuelve ese PKCS#7
 * con un sello de tiempo RFC 3161 sobre su firma como atributo no firmado
 * id-aa-signatureTimeStampToken, firmado por una clave de TSA creada al arrancar. No es parte del
 * producto. Uso: ServicioSellado puerto
 */
package stubs.sellado;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Security;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.bouncycastle.util.encoders.Hex;
import org.bouncycastle.x509.X509V3CertificateGenerator;

import stubs.soap.ServidorSOAP;

/**
 * Answers each getToken_hash call through ServidorSOAP's HTTP handler. The constructor builds a
 * new RSA key and a self-signed certificate valid from one day back for ten years, and every
 * request reuses that one token generator. responder is synchronized because all calls share the
 * generator and the serie counter, so tokens get serials 1, 2, 3 in arrival order. Any other
 * method name, a missing signer or a signature that fails against in0 throws, and the base class
 * returns that as a SOAP Fault.
 */
public class ServicioSellado extends ServidorSOAP {

    private final TimeStampTokenGenerator generador;
    private long serie;

    public ServicioSellado() throws Exception {
        Security.addProvider(new BouncyCastleProvider());
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(2048);
        KeyPair claves = kpg.generateKeyPair();
        X509V3CertificateGenerator cg = new X509V3CertificateGenerator();
        X509Name nombre = new X509Name("CN=TSA de pruebas,O=Sustitutos");
        cg.setSubjectDN(nombre);
        cg.setIssuerDN(nombre);
        cg.setSerialNumber(BigInteger.ONE);
        cg.setNotBefore(new Date(System.currentTimeMillis() - 86400000L));
        cg.setNotAfter(new Date(System.currentTimeMillis() + 3650 * 86400000L));
        cg.setPublicKey(claves.getPublic());
        cg.setSignatureAlgorithm("SHA1withRSA");
        cg.addExtension(X509Extensions.ExtendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
        X509Certificate tsa = cg.generate(claves.getPrivate(), "BC");
        generador = new TimeStampTokenGenerator(claves.getPrivate(), tsa, TSPAlgorithms.SHA1, "2.999.2.1");
        generador.setCertificatesAndCRLs(CertStore.getInstance("Collection",
                new CollectionCertStoreParameters(Collections.singletonList(tsa)), "BC"));
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.out.println("Uso: ServicioSellado puerto");
            System.exit(1);
        }
        new ServicioSellado().iniciar(Integer.parseInt(args[0]));
        System.out.println("Servicio de sellado en http://localhost:" + args[0] + "/");
    }

    @Override
    protected synchronized String responder(String metodo, Map<String, String> parametros) throws Exception {
        if (!"getToken_hash".equals(metodo)) {
            throw new Exception("Método desconocido: " + metodo);
        }
        byte[] pkcs7 = Base64.getMimeDecoder().decode(parametros.get("in1"));
        SignerInformation firma = (SignerInformation) new CMSSignedData(pkcs7).getSignerInfos().getSigners().iterator().next();
        // La firma se comprueba con el resumen recibido en lugar de los datos, que no se envían.
        CMSSignedData firmado = new CMSSignedData(
                Collections.singletonMap(firma.getDigestAlgOID(), Hex.decode(parametros.get("in0"))), pkcs7);
        firma = (SignerInformation) firmado.getSignerInfos().getSigners().iterator().next();
        X509Certificate firmante = (X509Certificate) firmado.getCertificatesAndCRLs("Collection", "BC")
                .getCertificates(firma.getSID()).iterator().next();
        if (!firma.verify(firmante, "BC")) {
            throw new Exception("La firma no verifica con el resumen recibido.");
        }

        TimeStampRequestGenerator peticion = new TimeStampRequestGenerator();
        peticion.setCertReq(true);
        byte[] sello = generador.generate(
                peticion.generate(TSPAlgorithms.SHA1, MessageDigest.getInstance("SHA-1").digest(firma.getSignature())),
                BigInteger.valueOf(++serie), new Date(), "BC").getEncoded();
        Hashtable atributos = new Hashtable();
        atributos.put(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken, new Attribute(
                PKCSObjectIdentifiers.id_aa_signatureTimeStampToken, new DERSet(ASN1Object.fromByteArray(sello))));
        SignerInformation sellada = SignerInformation.replaceUnsignedAttributes(firma, new AttributeTable(atributos));
        return Base64.getEncoder().encodeToString(CMSSignedData.replaceSigners(firmado,
                new SignerInformationStore(Collections.singletonList(sellada))).getEncoded());
    }
}
