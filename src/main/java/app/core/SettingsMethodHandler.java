/*
 * Answers Flutter method calls for setting or clearing cookies, AES encryption and decryption of
 * strings, and opening system or app settings screens. It uses the context from construction and
 * an activity supplied later through setActivity. Unknown method names get notImplemented.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.miraria.encryptutils.aes.AES;

import java.util.List;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class SettingsMethodHandler implements MethodChannel.MethodCallHandler {
    private Context context;
    private Activity activity;

    public SettingsMethodHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        switch (call.method) {
            case "setCookies":
                // A missing cookies argument arrives as null and is passed on unchanged.
                List cookies = call.argument("cookies");
                CookieUtils.setCookies(context, cookies);
                result.success(true);
                break;
            case "clearCookies":
                CookieUtils.clearCookies(context);
                result.success(true);
                break;
            case "secureEncrypt":
                // The input argument goes to the AES helper, and its return value is sent back as
                // the call's result.
                result.success(AES.encrypt(call.argument("input")));
                break;
            case "secureDecrypt":
                result.success(AES.decrypt(call.argument("input")));
                break;
            case "openSystemSetting":
                // With no activity set, nothing is launched, but the call still answers true.
                if (activity != null) {
                    activity.startActivity(new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS));
                }
                result.success(true);
                break;
            case "openAppSetting":
                if (activity != null) {
                    Intent settingsIntent = new Intent();
                    settingsIntent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    settingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The package: URI points the details screen at this app's own package, taken
                    // from the stored context.
                    settingsIntent.setData(Uri.parse("package:" + context.getPackageName()));
                    // These flags start the settings screen in a new task and keep it out of
                    // history and the recents list.
                    settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    settingsIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    activity.startActivity(settingsIntent);
                }
                result.success(true);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    /**
     * The settings cases can only launch screens after this is called with an activity; passing
     * null turns launching off again.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void detach() {
    }
}
