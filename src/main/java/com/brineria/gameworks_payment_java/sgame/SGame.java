/*
 * Computes a short fingerprint of the app's own signing certificate and checks it against an
 * expected value supplied by the caller. getFingerprint reads the first signature from
 * PackageManager, parses it as an X.509 certificate, hashes its encoding with SHA-1 and formats
 * Utility.getCRC32 of that digest as hex. FastCheckFingerprint compares that result
 * case-insensitively and answers with one of two fixed tokens. CheckFingerprintTimer runs the same
 * check later on a Handler and, unless the matching token comes back, clears the app's data and
 * ends its own process.
 */
package com.brineria.gameworks_payment_java.sgame;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Handler;

import com.brineria.gameworks_payment_java.utility.DataCleanManager;
import com.brineria.gameworks_payment_java.utility.Utility;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class SGame {
    public static String getFingerprint(Context c) {
        PackageManager pm = c.getPackageManager();
        String packageName = c.getPackageName();
        int flags = PackageManager.GET_SIGNATURES;
        PackageInfo packageInfo = null;

        try {
            packageInfo = pm.getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Only the first signature is used; when the package has several signers, the rest are
        // ignored.
        Signature[] signatures = packageInfo.signatures;
        byte[] certRaw = signatures[0].toByteArray();
        InputStream certStream = new ByteArrayInputStream(certRaw);

        CertificateFactory certFactory = null;
        try {
            certFactory = CertificateFactory
                    .getInstance("X509");
        } catch (Exception e) {
            e.printStackTrace();
        }
        java.security.cert.X509Certificate x509 = null;
        try {
            x509 = (X509Certificate) certFactory
                    .generateCertificate(certStream);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String Cert = null;
        try {
            MessageDigest sh = MessageDigest.getInstance("SHA1");
            byte[] publicKey = sh.digest(x509.getEncoded());
            // %08x pads to at least eight lowercase hex digits, so a value of 0x1a2b becomes
            // 00001a2b.
            Cert = String.format("%08x", Utility.getCRC32(publicKey));

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while hashing or encoding yields this fixed string instead of null, so
            // this step always returns text.
            Cert = "00000000";
        }
        return Cert;
    }

    public static String FastCheckFingerprint(Context context, String input_result) {
        String true_result = "00o92134423523";
        String fake_result = "8913247hdsi9ad";
        String fingerprint = getFingerprint(context);
        String lowercase_fingerprint = fingerprint.toLowerCase();
        String lowercase_input = input_result.toLowerCase();
        // Both sides are lowercased so an expected value written in upper-case hex still matches
        // the lowercase output of getFingerprint.
        return lowercase_fingerprint.equals(lowercase_input) ? true_result : fake_result;
    }

    public static void CheckFingerprintTimer(final Context context, final String input_result, int delay_time) {

        // The no-argument Handler binds to the calling thread's Looper, so this must be called
        // from a thread that has one, and the delayed check runs on that same thread after
        // delay_time milliseconds.
        android.os.Handler handler = new android.os.Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String verify_result = FastCheckFingerprint(context, input_result);
                // Every result other than the matching token leads to the wipe; data is cleaned
                // before killProcess because nothing in this process runs after it ends.
                if (!verify_result.equals("00o92134423523")) {
                    DataCleanManager.cleanApplicationData(context, null);
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        }, delay_time);
    }
}
