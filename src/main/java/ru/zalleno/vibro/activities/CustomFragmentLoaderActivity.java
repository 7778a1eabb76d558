/*
 * Hosts whatever Fragment class arrives in the "fragment" intent extra, with the same toolbar
 * title hook through MessageCallback. An existing fragment is found by the class's simple name, so
 * after recreation the retained one is reused instead of a second instance being stacked.
 */
package ru.zalleno.vibro.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import ru.zalleno.vibro.callbacks.MessageCallback;
import ru.zalleno.vibro.pro.R;

public class CustomFragmentLoaderActivity extends AppCompatActivity implements MessageCallback {
    private Toolbar toolbar;
    private Fragment contentFragment;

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

        // The extra must be present and hold a Fragment subclass with a public no-argument
        // constructor, since the fragment is created reflectively through newInstance.
        Class cls = (Class) getIntent().getSerializableExtra("fragment");
        FragmentManager fragmentManager = getFragmentManager();

        contentFragment = fragmentManager.findFragmentByTag(cls.getSimpleName());
        if (contentFragment == null) {
            try {
                contentFragment = (Fragment) cls.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            // All intent extras, including the class entry itself, become the fragment's
            // arguments.
            contentFragment.setArguments(getIntent().getExtras());

            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.content_frame, contentFragment, contentFragment.getClass().getSimpleName());
            ft.commit();
        }
    }
}
