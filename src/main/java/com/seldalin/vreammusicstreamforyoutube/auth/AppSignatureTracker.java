/*
 * Builds a value from the app's package name and a colon-separated SHA-1 hex hash of its first
 * signing certificate. The constructor computes that value once and keeps it in fields. As an
 * HttpRequestInitializer, initialize registers this object as the request's interceptor. intercept
 * then writes the value into the mobile header, so a request gets the header once initialize has
 * run on it.
 */
package com.seldalin.vreammusicstreamforyoutube.auth;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.api.client.http.HttpExecuteInterceptor;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Adds the application's package name and the hash of its
 * signing certificate as a header to the requests it is applied to.
 */
public class AppSignatureTracker implements HttpExecuteInterceptor, HttpRequestInitializer
{
    /**
     * The constructor fills these values once, and intercept reads them on every request, so the
     * package manager and digest work is not repeated per call.
     */
    private String appPackageName = null;
    private String signatureHash = null;
    private Context context = null;

    public AppSignatureTracker(Context context) {

        // The context must be stored before computeSignatureHash runs, because that method reads
        // the package manager and package name through this field.
        this.context = context;
        //generate the signing certificate hash
        signatureHash = computeSignatureHash();
        //save the application package name
        appPackageName = this.context.getPackageName();

    }

    /**
     * Computes the SHA1 signature hash for your application.
     */
    private String computeSignatureHash() {

        final PackageManager packageManager = context.getPackageManager();
        final String packageName = context.getPackageName();
        PackageInfo packageInfo = null;
        try
        {
            // GET_SIGNATURES makes the returned PackageInfo carry the signatures array; only its
            // first entry is hashed below.
            packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES );
        }
        catch ( PackageManager.NameNotFoundException e )
        {
            e.printStackTrace();
        }
        byte[] signature = packageInfo.signatures[0].toByteArray();
        ByteArrayInputStream input = new ByteArrayInputStream(signature);
        CertificateFactory certFactory = null;
        try
        {
            certFactory = CertificateFactory.getInstance("X509");
        }
        catch ( CertificateException e )
        {
            e.printStackTrace();
        }
        X509Certificate x509Cert = null;
        try
        {
            // Parses the raw signature bytes as an X.509 certificate; the digest is then taken
            // over getEncoded of that parsed certificate.
            x509Cert = (X509Certificate) certFactory.generateCertificate(input);
        }
        catch(CertificateException e)
        {
            e.printStackTrace();
        }
        String hexString = null;
        MessageDigest md = null;
        try
        {
            md = MessageDigest.getInstance("SHA1");
            hexString = bytesToHex( md.digest(x509Cert.getEncoded()) );
        }
        catch(NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        catch(CertificateEncodingException e)
        {
            e.printStackTrace();
        }
        return hexString;

    }

    /**
     * Bytes to a colon separated, upper case hex string.
     *
     * @param bytes the bytes
     * @return the string
     */
    public static String bytesToHex( byte[] bytes )
    {
        StringBuilder ret = new StringBuilder( bytes.length * 2 );
        for ( int i = 0; i < bytes.length; i++ )
        {
            // Integer.toHexString sign-extends negative bytes, so -1 gives ffffffff and the trim
            // below keeps the last two characters, FF. A single digit such as a for 10 is padded
            // to 0A. Colons go only between pairs, so the bytes 10 and -1 become 0A:FF.
            String temp = Integer.toHexString( bytes[i] );
            int length = temp.length();
            if ( length == 1 )
                temp = "0" + temp;
            if ( length > 2 )
                temp = temp.substring( length - 2, length );
            ret.append(temp.toUpperCase());
            if ( i < bytes.length - 1 )
                ret.append(':');
        }
        return ret.toString();
    }

    @Override
    public void initialize(HttpRequest httpRequest)
    {
        // Registering this object on the request makes intercept run for it.
        httpRequest.setInterceptor(this);
    }

    @Override
    public void intercept(HttpRequest httpRequest)
    {
        // The value is the package name, a slash, then the hash; a 20-byte SHA-1 digest yields 20
        // hex pairs joined by 19 colons, 59 characters.
        httpRequest.getHeaders().set("mobile", appPackageName + "/" + signatureHash);
    }

}
