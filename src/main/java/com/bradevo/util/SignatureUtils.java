/*
 * Reports whether any signing certificate of the app's own package, hex-digested by
 * AppUtils.digestHex, equals one fixed expected string. No signatures or any exception gives
 * false.
 */
package com.bradevo.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

public class SignatureUtils {
	private static final String TAG = SignatureUtils.class.getSimpleName();
	
	public static boolean hasValidSignature(Context context) {
		boolean isValid = false;
		
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            if (signatures != null && signatures.length > 0) {
                for (Signature sign : signatures) {
                    String signature = AppUtils.digestHex(sign.toByteArray());
                    // The comparison is exact and case-sensitive, so only a digest string
                    // identical to the constant counts.
                    if ("54B3B2EED454B3C616481FE67F4AC8FB".equals(signature)) {
                        isValid = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
        
        return isValid;
	}
}
