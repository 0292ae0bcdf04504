// Shared by the sign-in stand-ins (QQ, Twitter, Weibo), not part of any SDK: the dialog that stands
// in for a service's authorisation screen, and the account the service keeps for this install.
package standin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.util.UUID;

public final class SignInStandIn {

    public interface Answer {
        void allowed();

        void cancelled();
    }

    private SignInStandIn() {
    }

    /**
     * Asks the user to allow the app the service's account: Allow or Cancel (also back).
     */
    public static void ask(Activity activity, String service, final Answer answer) {
        new AlertDialog.Builder(activity)
                .setTitle(service)
                .setMessage("Allow this app to sign in with your " + service + " account?")
                .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answer.allowed();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answer.cancelled();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        answer.cancelled();
                    }
                })
                .show();
    }

    /**
     * The id of this install's account on the service: made at its first sign-in and kept.
     */
    public static String accountId(Context context, String service) {
        SharedPreferences prefs = context.getSharedPreferences("sign_in_stand_in", Context.MODE_PRIVATE);
        String id = prefs.getString(service, null);
        if (id == null) {
            id = String.valueOf(1000000000L + (UUID.randomUUID().getLeastSignificantBits() >>> 1) % 9000000000L);
            prefs.edit().putString(service, id).apply();
        }
        return id;
    }

    /** A new access token. */
    public static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
