/*
 * Base fragment that runs a Google Play licence check for its subclasses and drives the dialogs
 * around it. checkLicence does nothing once the "legal" preference is true; otherwise it builds a
 * LicenseChecker with a ServerManagedPolicy and hands it a LicenseCallback. The callback either
 * records success, or shows an unlicensed or error dialog that reports back to this fragment with
 * request code -2 or -1. onActivityResult then either shows a please-wait dialog and checks again,
 * or finishes the activity. The next callback closes that please-wait dialog.
 */
package ru.zalleno.vibro.fragments;

import android.content.Context;
import android.content.Intent;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.UUID;

import ru.zalleno.vibro.AppConfig;
import ru.zalleno.vibro.dialog.ErrorDialog;
import ru.zalleno.vibro.dialog.MessageDialog;
import ru.zalleno.vibro.dialog.UnlicensedDialog;
import ru.zalleno.vibro.util.PrefsHelper;
import ru.zalleno.vibro.util.XorDecoder;
import ru.zalleno.vibro.pro.R;

public abstract class LicenceFragment extends BaseFragment {

    private static final Logger LOG = LoggerFactory.getLogger("LicenceFragment");

    private LicenseChecker licenseChecker;
    private MessageDialog progressDialog;

    /**
     * Builds the text from the localized prefix and the name LicenseErrorMap gives the code. For a
     * code not in the map, such as 6, get returns null and the text shows "null". The dialog
     * cannot be cancelled, so its answer is handled in onActivityResult.
     */
    private void showErrorDialog(int errorCode) {
        String errorMessage = getString(R.string.licence_checking_error) + " "
                + (new LicenseErrorMap()).get(errorCode);
        ErrorDialog errorDialog =
                ErrorDialog.newInstance(errorMessage + "\n" + getString(R.string.contact_to_developer));
        errorDialog.setCancelable(false);
        // Request code -1 marks the retry dialog
        errorDialog.setTargetFragment(this, -1);
        errorDialog.show(getFragmentManager(), "RetryDialog");
    }

    /**
     * Back and outside touches do not close this dialog. onActivityResult handles its result under
     * request code -2, the same way as the retry dialog.
     */
    private void showUnlicensedDialog() {
        UnlicensedDialog unlicensedDialog =
                UnlicensedDialog.newInstance(getString(R.string.unlicensed_dialog_body));
        unlicensedDialog.setCancelable(false);
        // Request code -2 marks the unlicensed dialog
        unlicensedDialog.setTargetFragment(this, -2);
        unlicensedDialog.show(getFragmentManager(), "UnlicensedDialog");
    }

    /**
     * Starts the Google Play licence check unless the app is already marked as licensed
     */
    protected void checkLicence() {
        // Only LicenseCallback.allow sets "legal", so after one successful check later calls
        // create no checker and contact no server.
        if (!(PrefsHelper.getBoolean2(getActivity(), "legal", false))) {
            // The key that protects the policy's stored response is built from SALT, the package
            // name and the id kept in the INSTALLATION file.
            AESObfuscator obfuscator = new AESObfuscator(
                    SALT,
                    getActivity().getPackageName(),
                    InstallationId.getInstallationId(getActivity()));
            // The checker is kept in a field so onDestroy can release it. The third argument is
            // the licence public key, decoded at run time with SALT, turned into a String, as the
            // key.
            licenseChecker = new LicenseChecker(getActivity(), new ServerManagedPolicy(getActivity(),
                    obfuscator), XorDecoder.decodeXorBase64("DQHvvrTvvr9MMy7vvrPvvr9Z776WYDbvvpbvvpQK77+E776KUwYBGe++uO++u0QYIO++vu++vG/vv4VQE+++tO++tA/vvr7vvpooBwEZ77647768aj4I776F77+MBu+/jyMc776M776Zfu++pO++jBArchjvvrTvvpgyNAjvvpnvvq0L776oSQ3vvpDvvrAe776L77+EUy10Ju++n+++sXINDO++le++vAzvvrl+De++qe++sznvvq7vvro0dBMb776+776vNS8b776Y776eD+++nkUs7768776pYu++ru+/ihMiExHvv4rvvpFLaQ3vv4TvvpIM776/ch/vvrjvvqR477+F776UBjYqHe++ju++vy4gPO++pe++pw7vvpByde++lu++sDTvv4/vvooZMwoR776077+SYRwO776U776/Tu++pXsb77637764He++rO++ihQlLhnvvonvvrxsO0TvvqvvvpF1776acGvvv4nvvp4h7761776qJgsZB+++pe++tm5gP+++k+++mHLvvrhpB+++m+++rgTvv47vvoQlJjEM776l776RcQ4B776n77+Jc+++uns6776u776UL+++vO+/khNrMSPvv4Xvvq8wOgbvvr7vvo9/776KKBTvvoTvvpkV7762776MVRBrLu++ku++i186AO++iu+/jF/vvoVBF+++p+++qHrvvrjvvo0kFA4N776/776UaQAJ776O776Vfe+/iX4v776b77+PF+++jO++tVYVawzvvrnvvrFcDAbvv4vvvo8J77+Pdhjvv5bvv4ou776L776cTHU0Z+++qu+/imY/Be++kO++uQzvvoVrKe++je++jTvvvo/vvqlXAiEt776577+PQC4f776M77+Lbe++tl8M776V776XN+++n+++qCYOdBvvv4zvvr5TPj/vvpDvvrRp77+LeB3vvpPvvoUk776y7763CHNvY+++ru++mHwIJu++ue++vG/vvrxT", new String(SALT)));

            // The answer arrives later through one of LicenseCallback's three methods.
            licenseChecker.checkAccess(new LicenseCallback());
        }
    }

    /**
     * Does nothing if no please-wait dialog has been shown. Allowing state loss lets a late
     * callback dismiss it even after the fragment's state has been saved.
     */
    public void dismissProgress() {
        if (progressDialog != null)
            progressDialog.dismissAllowingStateLoss();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result of the retry or the unlicensed dialog
        if (requestCode == -1 || requestCode == -2) {
            // Result code 0 retries: a non-cancellable please-wait dialog is shown before the new
            // check, and the callback dismisses it. Result code 1 closes the host activity. Other
            // result codes are ignored.
            switch (resultCode) {
                case 0:
                    progressDialog = MessageDialog.newInstance(getString(R.string.please_wait));
                    progressDialog.setCancelable(false);
                    progressDialog.show(getFragmentManager(), "ProgressDialog");
                    checkLicence();
                    break;
                case 1:
                    getActivity().finish();
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The checker is null when the licence was already marked legal and no checker was built.
        if (licenseChecker != null)
            licenseChecker.onDestroy();
    }

    /**
     * Subclass of a HashMap util for getting a description of an error verifying an application
     * license
     */
    private static class LicenseErrorMap extends HashMap<Integer, String> {
        /**
         * Keys are the response and error codes the callback receives, paired with readable names.
         * A new map is built on every lookup.
         */
        public LicenseErrorMap() {

            super();

            put(0, "LICENSED");
            put(1, "NOT_LICENSED");
            put(2, "LICENSED_OLD_KEY");
            put(3, "ERROR_NOT_MARKET_MANAGED");
            put(4, "ERROR_SERVER_FAILURE");
            put(5, "ERROR_OVER_QUOTA");
            put(257, "ERROR_CONTACTING_SERVER");
            put(258, "ERROR_INVALID_PACKAGE_NAME");
            put(259, "ERROR_NON_MATCHING_UID");
        }
    }

    /**
     * Receives the result of the licence check
     */
    private class LicenseCallback implements LicenseCheckerCallback {

        private void logResult(String result) {
            LOG.info("Licence checker result: {}", result);
        }

        /**
         * Called in the event that the application is licensed
         */
        @Override
        public void allow(final int policyResponse) {

            // This is written before the finishing check, so the result is kept even while the
            // activity closes, and later checkLicence calls skip the server.
            PrefsHelper.putBoolean2(getActivity(), "legal", true);

            if (!getActivity().isFinishing()) {
                dismissProgress();
                logResult("Allow the user access");
            }
        }

        @Override
        public void dontAllow(final int policyResponse) {

            // Nothing is stored here, so the next checkLicence asks the server again.
            if (!getActivity().isFinishing()) {
                dismissProgress();
                showUnlicensedDialog();
                logResult("Dont allow the user access");
            }
        }

        @Override
        public void applicationError(final int errorCode) {
            LOG.error("applicationError: " + errorCode);
            if (!getActivity().isFinishing()) {
                dismissProgress();
                // This name is used only for the log line; showErrorDialog looks the code up again
                // for the dialog text.
                String errorMessage = new LicenseErrorMap().get(errorCode);
                showErrorDialog(errorCode);
                logResult("Error on checking licence: " + errorMessage);
            }
        }
    }

    /**
     * Creates and keeps a random installation id used by the licence obfuscator
     */
    private static class InstallationId {
        /**
         * Shared by all callers in the process and filled from the file on first use. The id stays
         * the same across launches as long as the app's files directory is kept.
         */
        private static String cachedId = null;

        /**
         * Synchronized so two first calls cannot both create the file. Any IO failure is rethrown
         * unchecked and aborts checkLicence.
         */
        synchronized static String getInstallationId(Context context) {
            if (cachedId == null) {
                File installation = new File(context.getFilesDir(), "INSTALLATION");
                try {
                    if (!installation.exists())
                        writeInstallationFile(installation);
                    cachedId = readInstallationFile(installation);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            AppConfig.log("Unique ID: " + cachedId);
            return cachedId;
        }

        private static String readInstallationFile(File installation) throws IOException {
            RandomAccessFile f = new RandomAccessFile(installation, "r");
            // The whole file is read into one array sized from its length. writeInstallationFile
            // stores a 36-character UUID string.
            byte[] bytes = new byte[(int) f.length()];
            f.readFully(bytes);
            f.close();
            return new String(bytes);
        }

        private static void writeInstallationFile(File installation) throws IOException {
            FileOutputStream out = new FileOutputStream(installation);
            // A random UUID written with the platform default charset, which readInstallationFile
            // also uses to decode it.
            String id = UUID.randomUUID().toString();
            out.write(id.getBytes());
            out.close();
        }
    }


    // Placeholder salt; replace with the application's own 20 random bytes
    private static final byte[] SALT = new byte[]{
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20};
}
