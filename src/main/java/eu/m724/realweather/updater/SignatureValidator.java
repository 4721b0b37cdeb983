/*
 * Checks whether the plugin's own code was signed with one fixed RSA key. It takes the public key
 * from the first certificate on the plugin class's code source and compares it with the key built
 * from the Base64 X.509 text in encodedPublicKey. isValid returns true only when the two keys are
 * equal.
 */
package eu.m724.realweather.updater;

import eu.m724.realweather.RealWeatherPlugin;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

public class SignatureValidator {
    public RealWeatherPlugin plugin;

    public static final String encodedPublicKey = "MIIBojANBgkqhkiG9w0BAQEFAAOCAY8AMIIBigKCAYEAptv/9qIJXrs/4T1MOkY1QPU/TuLsyCsJdoA2PIO1qdS3nRJBPgkRf2sK6nG1VhOaUHLXoj8lZtQQLcY76CNLqFGFmimo7RDnJjHpxHUzI9pKZJOQ9sEVCDFtoLQiit23t6MAO7GBjJXMNFLonxyay6pTABJo3VYyjg2bE4kd1wjg73RPMQY+zykaRQBUE167PAVkmuYxJK680EYmZph9kQTS12autU2qGFTvsPbmmdhtF7Xy8u84CtEucgRT9HSh0y8MuC0esMGhZtB9gsWcGET763DHtArEMekBnjByb3k+gGiG0Y1K9ygBn+nNVKP66KJGCWFuno8xy+LNiZKX4pUnrJcTyLvZg7PvjdZTye54PKkAAOACAbcFBiat38Zes5ZOKZIBEjC2IXbhfySoOn5WAk+XPsm3gVlgO9d51iOVDDBx5MCqq802lOyIGog1BlbhnGZ2+cSvFo7ZWpF0f93uG5UKBqRF+Q9cPA36SMUAoQ2DWFEZOYXwFgCXxVvFAgMBAAE=";

    public SignatureValidator(RealWeatherPlugin plugin) {
        this.plugin = plugin;
    }

    public X509Certificate getCertificate() {
        // Only the first certificate of the code source is used, cast to an X.509 certificate.
        return (X509Certificate) plugin.getClass().getProtectionDomain().getCodeSource().getCertificates()[0];
    }

    public boolean isValid() {
        PublicKey currentPublicKey = getCertificate().getPublicKey();
        PublicKey expectedPublicKey = null;

        try {
            X509EncodedKeySpec spec = new X509EncodedKeySpec(Base64.getDecoder().decode(encodedPublicKey)); // the key this version was signed with
            // The stored text is an X.509 SubjectPublicKeyInfo encoding, so an RSA KeyFactory
            // turns it into a comparable PublicKey.
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            expectedPublicKey = keyFactory.generatePublic(spec);
        } catch (InvalidKeySpecException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // PublicKey equality compares the key values, so any other signing key makes this false.
        return expectedPublicKey.equals(currentPublicKey);
    }
}
