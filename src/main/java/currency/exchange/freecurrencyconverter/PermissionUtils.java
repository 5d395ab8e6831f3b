package currency.exchange.freecurrencyconverter;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

/**
 * Abstract only so it is never instantiated; it holds static helpers and dialog classes.
 */
public abstract class PermissionUtils {

    /**
     * Requests the given permission. If a rationale with an additional explanation should
     * be shown to the user, displays a dialog that triggers the request.
     */
    public static void requestPermission(AppCompatActivity activity, int requestId,
            String permission, boolean finishActivity) {
        // Either way the result arrives through the request id. The rationale dialog's OK always
        // requests ACCESS_FINE_LOCATION, whatever permission was passed.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            // Display a dialog with rationale.
            PermissionUtils.LocationRationaleDialog
                    .newInstance(requestId, finishActivity)
                    .show(activity.getSupportFragmentManager(), "dialog");
        } else {
            // Permission has not been granted yet, request it.
            ActivityCompat.requestPermissions(activity, new String[] { permission }, requestId);
        }
    }

    /**
     * Checks if the grantResult corresponds to the permission.
     *
     * @param grantPermissions
     *            The requested permissions
     * @param grantResults
     *            The results for the requested permissions
     * @param permission
     *            The permission to check against
     * @return Whether the permission was granted
     */
    public static boolean isPermissionGranted(String[] grantPermissions,
            int[] grantResults, String permission) {
        boolean hasPermission = false;
        // Only the first matching entry counts. Returns false if the permission is absent or the
        // arrays are empty. grantResults must be at least as long as grantPermissions.
        for (int i = 0; i < grantPermissions.length; i++) {
            if (permission.equals(grantPermissions[i])) {
                hasPermission = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                break;
            }
        }
        return hasPermission;
    }

    /**
     * A dialog that displays a permission denied message.
     */
    public static class PermissionDeniedDialog extends DialogFragment
{

        /**
         * Read back from the "finish" argument in onCreateDialog; the default false applies until
         * then.
         */
        private boolean finishActivity = false;

        /**
         * Creates a new instance of this dialog and optionally finishes the calling Activity
         * when the dialog is dismissed.
         */
        public static PermissionDeniedDialog newInstance(boolean finishActivity) {
            Bundle arguments = new Bundle();
            arguments.putBoolean("finish", finishActivity);

            PermissionDeniedDialog dialog = new PermissionDeniedDialog();
            dialog.setArguments(arguments);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            finishActivity = getArguments().getBoolean("finish");

            return new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.permission_rationale_location)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // Finishing is tied to dismissal, so any way of closing the dialog ends the host
            // activity when the flag is set.
            if (finishActivity) {
                Toast.makeText(getActivity(),
                        R.string.permission_rationale_location,
                        Toast.LENGTH_SHORT)
                        .show();
                getActivity().finish();
            }
        }
    }

    /**
     * A dialog that explains the use of the location permission and requests the necessary
     * permission.
     */
    public static class LocationRationaleDialog extends DialogFragment
{

        /**
         * Cleared when OK is pressed. Only a cancel or other dismissal leaves it set and finishes
         * the activity.
         */
        private boolean finishActivity = false;

        /**
         * Creates a new instance of a dialog displaying the rationale for the use of the location
         * permission.
         * <p>
         * The permission is requested after clicking 'ok'.
         *
         * @param requestCode
         *            Id of the request that is used to request the permission.
         * @param finishActivity
         *            Whether the calling Activity should be finished if the dialog is cancelled.
         */
        public static LocationRationaleDialog newInstance(int requestCode, boolean finishActivity) {
            Bundle arguments = new Bundle();
            arguments.putInt("requestCode", requestCode);
            arguments.putBoolean("finish", finishActivity);
            LocationRationaleDialog dialog = new LocationRationaleDialog();
            dialog.setArguments(arguments);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            final int requestCode = args.getInt("requestCode");
            finishActivity = args.getBoolean("finish");

            return new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.permission_rationale_location)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(getActivity(),
                                    new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
                                    requestCode);
                            // Cleared so the dismissal that follows this click does not show the
                            // toast or finish the activity while the permission request is
                            // pending.
                            finishActivity = false;
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            if (finishActivity) {
                try {
                Toast.makeText(getActivity(),
                        R.string.permission_rationale_location,
                        Toast.LENGTH_SHORT)
                        .show();
                getActivity().finish();
            } catch (Exception e) {}
            }
        }
    }
}
