/*
 * Entry screen that puts ProjectsFragment into content_frame under the tag "ProjectsListFragment"
 * and asks for the phone-state permission on each creation. Pressing back shows the rate dialog
 * while the "show_rate_dialog" preference is true, which is its default. The normal back action
 * runs only once that preference is false.
 */
package ru.zalleno.vibro.activities;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import ru.zalleno.vibro.dialog.RateDialog;
import ru.zalleno.vibro.fragments.ProjectsFragment;
import ru.zalleno.vibro.pro.R;
import ru.zalleno.vibro.util.PermissionsHelper;
import ru.zalleno.vibro.util.PrefsHelper;

public class StartActivity extends AppCompatActivity {
    private ProjectsFragment projectsFragment;

    private void requestPermissions() {
        // Request code 0 here is the value onRequestPermissionsResult switches on.
        PermissionsHelper.requestPhoneStatePermission(this, 0);
    }

    @Override
    public void onBackPressed() {

        boolean show_rate = PrefsHelper.getBoolean2(this, "show_rate_dialog", true);
        if (show_rate) {
            RateDialog rateDialog = RateDialog.newInstance();
            rateDialog.show(getFragmentManager(), "RateOnGPDialog");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.activity_start);

        FragmentManager fragmentManager = getFragmentManager();
        // Reusing the tagged fragment avoids adding a second one on top when the activity is
        // recreated.
        projectsFragment = (ProjectsFragment) fragmentManager.findFragmentByTag("ProjectsListFragment");
        if (projectsFragment == null) {
            projectsFragment = new ProjectsFragment();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.content_frame, projectsFragment, "ProjectsListFragment");
            ft.commit();
        }

        requestPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 0:
                // The length check is needed because the results array can be empty when the
                // permission request is interrupted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                break;
        }
    }
}
