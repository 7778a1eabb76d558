/*
 * Hosts AboutFragment in content_frame under a toolbar, and implements MessageCallback so the
 * fragment can put its title into the toolbar's text view. The fragment is looked up by tag before
 * one is created, so the retained instance is reused when the activity is recreated.
 */
package ru.zalleno.vibro.activities;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import ru.zalleno.vibro.callbacks.MessageCallback;
import ru.zalleno.vibro.fragments.AboutFragment;
import ru.zalleno.vibro.pro.R;

public class AboutActivity extends AppCompatActivity implements MessageCallback {
    private AboutFragment aboutFragment;
    private Toolbar toolbar;

    @Override
    public void onMessage(String msg) {
        ((TextView) toolbar.findViewById(R.id.textView)).setText(msg);
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.activity_with_toolbar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The intent's extras become the new fragment's arguments. Nothing is added when a
        // fragment with this tag already exists.
        aboutFragment = (AboutFragment) getFragmentManager().findFragmentByTag("AboutFragment");
        if (aboutFragment == null) {
            aboutFragment = new AboutFragment();
            aboutFragment.setArguments(getIntent().getExtras());
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.content_frame, aboutFragment, "AboutFragment");
            ft.commit();
        }
    }
}
