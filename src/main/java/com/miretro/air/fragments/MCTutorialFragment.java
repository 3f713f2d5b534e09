/*
 * Runs a six-page tutorial that the user steps through with next and back buttons. Some pages
 * offer a video link, and the last page has a toggle that is saved to shared preferences.
 * onCreateView wraps the inflated help_frame in a FrameLayout, setViewListeners binds the views
 * and handlers, and updateTutorialView redraws the content for currentTutorialPage. Closing is
 * handed to the host activity according to the "options" argument, and a configuration change
 * re-inflates the content while keeping the current page.
 */
package com.miretro.air.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.miretro.air.R;
import com.miretro.air.activities.DeviceListActivity;
import com.miretro.air.activities.MCModeChangeActivity;

public class MCTutorialFragment extends Fragment {

    private Button nextButton;
    private Button backButton;
    private TextView helpTitle;
    private TextView helpTextBody;
    private ImageView helpImage;
    private ImageButton videoButton;
    private ToggleButton dismissToggle;

    /**
     * Index into the page constants below, kept between WELCOME_PAGE and DISMISS_PAGE by the next
     * and back handlers; as a field it outlives the re-inflation in onConfigurationChanged.
     */
    private int currentTutorialPage = 0;
    /**
     * Video id that the video button appends to the watch URL; updateTutorialView replaces it from
     * a string resource on the welcome and overview pages.
     */
    private String videoPath = "EYogQ8q2I7M";

    private Boolean fragmentOptions = false;

    /**
     * Root view handed to the framework; only its child is swapped on configuration changes, so
     * the fragment's root stays the same.
     */
    private FrameLayout parentLayout;

    /**
     * Navigation only adds or subtracts one, so page values must stay consecutive with
     * DISMISS_PAGE last.
     */
    private static final int WELCOME_PAGE = 0;
    private static final int SETTINGS_HELP_PAGE = 1;
    private static final int INTERNET_RADIO_PAGE = 2;
    private static final int PRESETS_HELP_PAGE = 3;
    private static final int OVERVIEW_HELP_PAGE = 4;
    private static final int DISMISS_PAGE = 5;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        parentLayout = new FrameLayout (getActivity());

        View v = inflater.inflate(
                R.layout.help_frame, container, false);

        setViewListeners(v);

        parentLayout.addView(v);
        return parentLayout;

    }

    /**
     * Runs for every inflation and reassigns the fields, so they always point at the views
     * currently inside parentLayout.
     */
    private void setViewListeners(View v){

        helpTitle = v.findViewById(R.id.help_title);
        helpTextBody = v.findViewById(R.id.help_text_body);
        helpImage = v.findViewById(R.id.help_image);

        nextButton = v.findViewById(R.id.tutorial_welcome_next);
        nextButton.setOnClickListener(view -> {
            // On the last page, next closes the tutorial instead of advancing, so the index never
            // passes DISMISS_PAGE.
            if (currentTutorialPage == DISMISS_PAGE){
                //dismiss the tutorial screen
                closeTutorialScreen();
            }
            else {
                if (currentTutorialPage == WELCOME_PAGE) {
                    //enable the back button as we are no longer on the first page
                    backButton.setEnabled(true);
                }
                currentTutorialPage++;
                updateTutorialView();
            }
        });

        backButton = v.findViewById(R.id.tutorial_welcome_back);
        backButton.setOnClickListener(view -> {
            // Keeps the index from going below zero.
            if (currentTutorialPage != WELCOME_PAGE){
                currentTutorialPage--;
                updateTutorialView();
            }
        });

        ImageButton dismissButton = v.findViewById(R.id.tutorial_dismiss_button);
        dismissButton.setOnClickListener(view -> closeTutorialScreen());

        videoButton = v.findViewById(R.id.tutorial_video_button);
        // Opens the watch URL for the current videoPath through an ACTION_VIEW intent, which goes
        // to whatever installed app handles that link.
        videoButton.setOnClickListener(view -> startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.youtube.com/watch?v=" + videoPath))));

        dismissToggle = v.findViewById(R.id.dismiss_toggle_button);

        // Stores the toggle state as displayHelp in the ALWAYS_DISPLAY_HELP preference file;
        // apply() writes it asynchronously.
        dismissToggle.setOnCheckedChangeListener((compoundButton, b) -> {
            SharedPreferences prefs = getActivity().getSharedPreferences("ALWAYS_DISPLAY_HELP", Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("displayHelp", b);
                editor.apply();
            }
        });

        // Restore preferences
        SharedPreferences prefs = getActivity().getSharedPreferences("ALWAYS_DISPLAY_HELP", Context.MODE_PRIVATE);
        // With nothing saved the toggle starts checked; the listener is already attached, so a
        // restore that changes the toggle writes the same value back.
        if (prefs != null) {
            boolean displayHelp = prefs.getBoolean("displayHelp", true);
            dismissToggle.setChecked(displayHelp);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Inflates the content again for the new configuration, then redraws the page in
        // currentTutorialPage so the user stays where they were.
        parentLayout.removeAllViews();
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.help_frame, null);
        setViewListeners(v);
        parentLayout.addView(v);
        updateTutorialView();
    }

    private void closeTutorialScreen() {
        // Requires arguments to be set, since getArguments() is dereferenced; a missing "options"
        // key counts as false.
        fragmentOptions = getArguments().getBoolean("options", false);
        // With options set, an MCModeChangeActivity host removes the fragment by its mc_tutorial
        // tag and pops the back stack; otherwise a DeviceListActivity host removes it. Any other
        // host leaves the tutorial open.
        if (fragmentOptions) {
            if (getActivity() instanceof MCModeChangeActivity) {
                Fragment tutorialFragment = getFragmentManager().findFragmentByTag("mc_tutorial");
                getFragmentManager().beginTransaction().remove(tutorialFragment).commit();
                getFragmentManager().popBackStack();
            }
        }
        else {
            if (getActivity() instanceof DeviceListActivity) {
                ((DeviceListActivity) getActivity()).removeTutorialFragment();
            }
        }
    }

    /**
     * Each case updates only some views, so the others keep what an earlier page set, for example
     * the back button's enabled state; an index outside 0 to 5 changes nothing.
     */
    void updateTutorialView(){
        switch(currentTutorialPage){
            case WELCOME_PAGE:
                helpTitle.setText(R.string.welcome_tutorial);
                helpTextBody.setText(R.string.tutorial_welcome_message);
                helpImage.setVisibility(View.INVISIBLE);
                backButton.setEnabled(false);
                nextButton.setEnabled(true);
                videoButton.setImageResource(R.drawable.promo_video);
                videoPath = getString(R.string.welcome_video_url);
                videoButton.setVisibility(View.VISIBLE);
                break;

            case SETTINGS_HELP_PAGE:
                helpTitle.setText(R.string.settings);
                helpTextBody.setText(R.string.tutorial_settings);
                helpImage.setVisibility(View.VISIBLE);
                helpImage.setImageResource(R.drawable.ic_menu);
                videoButton.setVisibility(View.INVISIBLE);
                dismissToggle.setVisibility(View.INVISIBLE);
                break;

            case INTERNET_RADIO_PAGE:
                helpTitle.setText(R.string.internet_radio);
                helpTextBody.setText(R.string.tutorial_ir_message);
                helpImage.setVisibility(View.VISIBLE);
                helpImage.setImageResource(R.drawable.ic_search);
                backButton.setEnabled(true);
                videoButton.setVisibility(View.INVISIBLE);
                break;

            case PRESETS_HELP_PAGE:
                helpTitle.setText(R.string.presets);
                helpTextBody.setText(R.string.tutorial_preset_text);
                helpImage.setImageResource(R.drawable.ic_menu_preset_icon);
                helpImage.setVisibility(View.VISIBLE);
                videoButton.setVisibility(View.INVISIBLE);
                break;

            case OVERVIEW_HELP_PAGE:
                helpTitle.setText(R.string.overview);
                helpTextBody.setText(R.string.tutorial_overview);
                helpImage.setVisibility(View.INVISIBLE);
                nextButton.setText(R.string.next);
                videoButton.setImageResource(R.drawable.overview_video);
                videoPath = getString(R.string.overview_video_url);
                videoButton.setVisibility(View.VISIBLE);
                dismissToggle.setVisibility(View.INVISIBLE);
                break;

            case DISMISS_PAGE:
                helpTitle.setText(R.string.finally_string);
                helpTextBody.setText(R.string.dismiss_message);
                helpImage.setVisibility(View.VISIBLE);
                helpImage.setImageResource(R.drawable.air_logo);
                nextButton.setText(getString(R.string.finish));
                videoButton.setVisibility(View.INVISIBLE);
                dismissToggle.setVisibility(View.VISIBLE);
                break;
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();

        Log.w("MCTutorialFragment", "onDetach");

        // Returns early when no activity is available to notify.
        if (getActivity() == null)
            return;

        if (getActivity() instanceof MCModeChangeActivity) {
            ((MCModeChangeActivity) getActivity()).removeFragmentFromActivity();
        }
    }
}
