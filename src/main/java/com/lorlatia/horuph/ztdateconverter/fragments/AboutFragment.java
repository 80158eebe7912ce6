/*
 * Fills the about screen: writes a version label from fixed values, goes back through the hosting
 * MainActivity, and opens the address from the domain_name string resource with an ACTION_VIEW
 * intent.
 */
package com.lorlatia.horuph.ztdateconverter.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorlatia.horuph.ztdateconverter.MainActivity;
import com.lorlatia.horuph.ztdateconverter.R;

public class AboutFragment extends Fragment {

    TextView backButton;
    TextView domainText;
    TextView versionText;
    TextView appNameText;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.about_app, container, false);
        backButton = view.findViewById(R.id.backBtn);
        domainText = view.findViewById(R.id.domainAddress);
        versionText = view.findViewById(R.id.aboutVersion);
        appNameText = view.findViewById(R.id.aboutAppName);

        String versionName = "8.400";
        int versionCode = 22;

        // The label joins the prefix word, versionCode, a dot, versionName and a suffix word; with
        // these values the number part reads 22.8.400.
        versionText.setText("نسخه "+versionCode+"."+versionName+" ویژه");

        // The cast requires the host activity to be MainActivity, where popFragment is defined.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).popFragment();
            }
        });

        domainText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent linkIntent = new Intent(Intent.ACTION_VIEW);
                String domainName = getString(R.string.domain_name);
                linkIntent.setData(Uri.parse(domainName));
                // When no installed app can handle the URI, startActivity throws
                // ActivityNotFoundException, which is only logged, so the tap has no visible
                // effect.
                try{startActivity(linkIntent);}catch(ActivityNotFoundException e){Log.d("Error", e.toString());}

            }
        });

        return view;
    }
}
