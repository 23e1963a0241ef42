/*
 * Builds test key pairs, X.509 v3 certificates, CRLs, PKCS#12 and PEM files with BouncyCastle.
 * Cert wraps one certificate generator. Its constructor sets the subject, the serial, a fresh key
 * and a default period; the fluent methods add extensions; emitir sets the issuer and signs. crl
 * and p12 reuse a Cert's subject and keys, so a CA built as a Cert can also sign CRLs.
 */
package gva.ideas;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DEREncodable;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.x509.X509V2CRLGenerator;
import org.bouncycastle.x509.X509V3CertificateGenerator;

/** Makes the keys, certificates and CRLs the tests need, with BouncyCastle. */
public class Pki {
    /**
     * One day in milliseconds, 86,400,000. Because it is a long, products such as 365 * DIA
     * (31,536,000,000) do not overflow int.
     */
    public static final long DIA = 24L * 3600 * 1000;

    public static KeyPair claves() throws Exception {
        // Registers the provider first, because emitir, crl and p12 ask for "BC" by name.
        Utilidades.insertarProveedorBouncy();
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        // A new 2048-bit RSA pair on every call.
        g.initialize(2048);
        return g.generateKeyPair();
    }

    /** A certificate under construction; emitir signs it. */
    public static class Cert {
        /**
         * Holds every setting until emitir signs, so the builder calls must come before it.
         */
        final X509V3CertificateGenerator g = new X509V3CertificateGenerator();
        /**
         * Public so that tests can sign with this key or export it, as pem and p12 do.
         */
        public final KeyPair claves;
        /**
         * Kept as text so that emitir and crl can name this Cert as the issuer.
         */
        String sujeto;

        public Cert(String sujeto, long serie) throws Exception {
            this.sujeto = sujeto;
            claves = claves();
            g.setSubjectDN(new X509Name(sujeto));
            g.setSerialNumber(BigInteger.valueOf(serie));
            g.setPublicKey(claves.getPublic());
            g.setSignatureAlgorithm("SHA1withRSA");
            // Default validity runs from one day before now to 365 days after; periodo can replace
            // it.
            periodo(-DIA, 365 * DIA);
        }

        /**
         * Offsets are in milliseconds from the moment of the call. For example, periodo(-9 * DIA,
         * -DIA) gives a period that ended a day ago.
         */
        public Cert periodo(long desde, long hasta) {
            long ahora = System.currentTimeMillis();
            g.setNotBefore(new Date(ahora + desde));
            g.setNotAfter(new Date(ahora + hasta));
            return this;
        }

        public Cert ext(DERObjectIdentifier oid, DEREncodable valor) {
            // Every extension is added as non-critical.
            g.addExtension(oid, false, valor);
            return this;
        }

        public Cert ca() {
            return ext(X509Extensions.BasicConstraints, new BasicConstraints(true))
                    .ext(X509Extensions.KeyUsage, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
        }

        /**
         * Sets KeyUsage from the bit mask and always adds emailProtection as the only extended key
         * usage.
         */
        public Cert usos(int usos) {
            return ext(X509Extensions.KeyUsage, new KeyUsage(usos))
                    .ext(X509Extensions.ExtendedKeyUsage, new ExtendedKeyUsage(KeyPurposeId.id_kp_emailProtection));
        }

        /**
         * A single policy OID with no qualifiers.
         */
        public Cert politica(String oid) {
            return ext(X509Extensions.CertificatePolicies, new DERSequence(new PolicyInformation(new DERObjectIdentifier(oid))));
        }

        /** SubjectAltName: an e-mail, then a directory name of (OID, PrintableString) pairs. */
        public Cert san(String email, String... oidValor) {
            // Values come in (OID, value) pairs. Integer division drops an odd trailing item; for
            // example, 4 items give 2 RDNs, and no items give an empty directory name.
            ASN1Encodable[] rdns = new ASN1Encodable[oidValor.length / 2];
            // Each pair becomes its own RDN: a SET holding one SEQUENCE of OID and
            // PrintableString.
            for (int i = 0; i < rdns.length; i++)
                rdns[i] = new DERSet(new DERSequence(new ASN1Encodable[] {
                        new DERObjectIdentifier(oidValor[2 * i]), new DERPrintableString(oidValor[2 * i + 1]) }));
            // The order is fixed: the e-mail comes first, then the directory name.
            return ext(X509Extensions.SubjectAlternativeName, new GeneralNames(new DERSequence(new ASN1Encodable[] {
                    new GeneralName(GeneralName.rfc822Name, email),
                    new GeneralName(GeneralName.directoryName, new DERSequence(rdns)) })));
        }

        /** CRL distribution point: a URI, a directory name, or both (null leaves one out). */
        public Cert cdp(String url, String dn) {
            // With both arguments null, the distribution point gets an empty name list.
            List<GeneralName> nombres = new ArrayList<>();
            if (url != null) nombres.add(new GeneralName(GeneralName.uniformResourceIdentifier, url));
            if (dn != null) nombres.add(new GeneralName(new X509Name(dn)));
            DistributionPointName nombre = new DistributionPointName(DistributionPointName.FULL_NAME,
                    new GeneralNames(new DERSequence(nombres.toArray(new ASN1Encodable[0]))));
            // One distribution point, with no reasons and no CRL issuer.
            return ext(X509Extensions.CRLDistributionPoints,
                    new CRLDistPoint(new DistributionPoint[] { new DistributionPoint(nombre, null, null) }));
        }

        /**
         * Authority information access with a single OCSP location at url.
         */
        public Cert ocsp(String url) {
            return ext(X509Extensions.AuthorityInfoAccess, new AuthorityInformationAccess(AccessDescription.id_ad_ocsp,
                    new GeneralName(GeneralName.uniformResourceIdentifier, url)));
        }

        /** Signs with the issuer's key under the issuer's name; null issuer makes it self-signed. */
        public X509Certificate emitir(Cert emisor, KeyPair firmante) throws Exception {
            // The issuer name is the issuer Cert's subject text, or this Cert's own subject when
            // there is no issuer.
            g.setIssuerDN(new X509Name(emisor == null ? sujeto : emisor.sujeto));
            // An explicit firmante wins. Otherwise the Cert uses its own key when self-issued, or
            // else the issuer's key. firmante lets a test name an issuer but sign with a different
            // key.
            return g.generate((firmante != null ? firmante : emisor == null ? claves : emisor.claves).getPrivate(), "BC");
        }
    }

    /**
     * Issued under ca's subject and signed with its key, valid from a day ago to a day ahead. Each
     * serial gets one entry, revoked a day ago with reason code 0; with no serials the CRL is
     * empty.
     */
    public static X509CRL crl(Cert ca, long... revocados) throws Exception {
        X509V2CRLGenerator g = new X509V2CRLGenerator();
        g.setIssuerDN(new X509Name(ca.sujeto));
        g.setThisUpdate(new Date(System.currentTimeMillis() - DIA));
        g.setNextUpdate(new Date(System.currentTimeMillis() + DIA));
        g.setSignatureAlgorithm("SHA1withRSA");
        for (long serie : revocados)
            g.addCRLEntry(BigInteger.valueOf(serie), new Date(System.currentTimeMillis() - DIA), 0);
        return g.generate(ca.claves.getPrivate(), "BC");
    }

    /** A legacy PKCS#12 (BC writes 3DES and SHA-1) with the key and chain, or only the certificate when key is null. */
    public static File p12(File f, String clave, PrivateKey key, X509Certificate... cadena) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12", "BC");
        // Loading with nulls starts an empty store before any entry is set.
        ks.load(null, null);
        // With a key, the alias holds the key and the whole chain under the password. Otherwise it
        // holds only the first certificate, so cadena must not be empty.
        if (key != null) ks.setKeyEntry("firma", key, clave.toCharArray(), cadena);
        else ks.setCertificateEntry("firma", cadena[0]);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The same password protects the file.
            ks.store(out, clave.toCharArray());
        }
        return f;
    }

    public static File pem(File f, String tipo, byte[] der) throws Exception {
        // PEM armour around the Base64 of the DER bytes, wrapped at 64 columns with \n line ends.
        Files.writeString(f.toPath(), "-----BEGIN " + tipo + "-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(der) + "\n-----END " + tipo + "-----\n");
        return f;
    }
}
