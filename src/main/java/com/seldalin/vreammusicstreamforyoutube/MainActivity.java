/*
 * Runs the main screen: a tab pager, a container that stacks search and settings fragments over
 * it, and the shared entry points that fragments call to play queues or stations, share videos and
 * open dialogs. onCreate sets things up in a fixed order: the layout, the popup and radio
 * controllers, a connectivity receiver, the database with its seeded playlists, and a local
 * receiver for player broadcasts. Only after that does it either hand off to StoreActivity or
 * build the tabs and ads. The banner follows player state: starting playback removes it, stopping
 * restores it, and closing the player leads to an interstitial check. The database is closed in
 * onPause and reopened in onResume.
 */
package com.seldalin.vreammusicstreamforyoutube;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldalin.vreammusicstreamforyoutube.database.MediaDatabase;
import com.seldalin.vreammusicstreamforyoutube.dialogs.AddToFavDialogFragment;
import com.seldalin.vreammusicstreamforyoutube.dialogs.PlaylistChoseDialogFragment;
import com.seldalin.vreammusicstreamforyoutube.dialogs.PrivacyDialogFragment;
import com.seldalin.vreammusicstreamforyoutube.fragments.BaseFragment;
import com.seldalin.vreammusicstreamforyoutube.fragments.DiscoverFragment;
import com.seldalin.vreammusicstreamforyoutube.fragments.MyProfileFragment;
import com.seldalin.vreammusicstreamforyoutube.fragments.SearchFragment;
import com.seldalin.vreammusicstreamforyoutube.fragments.SettingsFragment;
import com.seldalin.vreammusicstreamforyoutube.fragments.StationsFragment;
import com.seldalin.vreammusicstreamforyoutube.fragments.TopChartFragment;
import com.seldalin.vreammusicstreamforyoutube.helpers.AdManager;
import com.seldalin.vreammusicstreamforyoutube.helpers.AnalyticsTracker;
import com.seldalin.vreammusicstreamforyoutube.helpers.AppUtils;
import com.seldalin.vreammusicstreamforyoutube.helpers.ConnectivityReceiver;
import com.seldalin.vreammusicstreamforyoutube.helpers.CountryCatalog;
import com.seldalin.vreammusicstreamforyoutube.helpers.PreferenceHelper;
import com.seldalin.vreammusicstreamforyoutube.models.Playlist;
import com.seldalin.vreammusicstreamforyoutube.models.Station;
import com.seldalin.vreammusicstreamforyoutube.models.YoutubeVideo;
import com.seldalin.vreammusicstreamforyoutube.popup.PopupController;
import com.seldalin.vreammusicstreamforyoutube.radioplayer.RadioController;
import com.seldalin.vreammusicstreamforyoutube.youtube.AdLoader;
import com.seldalin.vreammusicstreamforyoutube.youtube.YoutubeRepository;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity
        implements ConnectivityReceiver.ConnectivityListener, PopupController.PopupListener {


    /**
     * Cleared when playback starts and set again by resumeAds. onResume recomputes it from the
     * popup state and reads it to decide whether to check the banner container.
     */
    boolean adVisible = true;
    /**
     * Set in onCreate from AdManager.isAdBlocked; the tabs are built only when this flag or
     * isCompatible is true.
     */
    boolean isNotBlocked = false;
    boolean isCompatible = false;
    /**
     * Passed into checkAdDialog and replaced by its return value on each loadInterstitial call, so
     * the value carries over between back presses.
     */
    boolean adLoaded = false;

    /**
     * refreshCurrentTab reads its current item to find the fragment to refresh.
     */
    public ViewPager pager;

    /**
     * Created in onCreate. playStation and stopRadio use it without a null check, so they must run
     * only after onCreate.
     */
    RadioController radioController;
    /**
     * Created in onCreate; isPopupClosed treats a null controller as closed.
     */
    PopupController popupController;

    LocalBroadcastManager localBroadcastManager;
    BroadcastReceiver stateReceiver;

    ConnectivityReceiver connectivityReceiver;
    /**
     * Built on the first disconnect and reused after that, so repeated disconnects show the same
     * dialog instead of stacking new ones.
     */
    AlertDialog noInternetDialog;

    /**
     * Called only from onCreate, once the store and ad checks pass. setupTabs runs first so the
     * toolbar and pager exist before the privacy dialog is shown over them.
     */
    private void initUi() {
        setupTabs();
        showPrivacyDialog();
        initStatusViews();
        initLayoutExtras();
    }

    private void initLayoutExtras() {
    }

    private void initStatusViews() {
    }

    /**
     * True when no controller exists yet or it is not showing; ad and back-press logic use this to
     * avoid interrupting an open player.
     */
    private boolean isPopupClosed() {
        return popupController == null || !popupController.isShowing();
    }

    /**
     * The order of addTab calls fixes the pager positions: 0 trending, 1 explore, 2 stations, 3 my
     * music.
     */
    private void setupTabs() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        AppUtils.applyToolbarTitleFont(toolbar, this, "fonts/Rubik-Light.ttf");

        pager = (ViewPager) findViewById(R.id.viewPager);
        tabAdapter = new TabPagerAdapter(getSupportFragmentManager(), this);
        tabAdapter.addTab(TopChartFragment.newInstance(), getString(R.string.trending_text),
                R.drawable.ic_trending_toolbar);
        tabAdapter.addTab(DiscoverFragment.newInstance(), getString(R.string.explore_text),
                R.drawable.ic_explore_toolbar);
        tabAdapter.addTab(StationsFragment.newInstance(), getString(R.string.station_text),
                R.drawable.ic_stations_toolbar);
        tabAdapter.addTab(MyProfileFragment.newInstance(), getString(R.string.my_music_text),
                R.drawable.ic_favorite_toolbar);

        pager.setAdapter(tabAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setupWithViewPager(pager);

        // styleTab looks tabs up with getTabAt, and those tabs only exist after setupWithViewPager
        // has created them from the adapter, so this loop must come after that call.
        for (int i = 0; i < tabLayout.getTabCount(); ++i) {
            tabAdapter.styleTab(i, tabLayout);
        }

        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // getItem returns the stored instance, so the same fragment object is refreshed
                // each time its page is selected; a fragment that is not yet visible is skipped.
                if (tabAdapter.getItem(position) != null
                        && tabAdapter.getItem(position) instanceof BaseFragment
                        && tabAdapter.getItem(position).isVisible()) {
                    ((BaseFragment) tabAdapter.getItem(position)).refresh();
                }
            }
        });

        tabLayout.requestFocus();
    }

    /**
     * Creates playlists 1, 2 and 3 and station playlist 1 only when missing, so later launches
     * don't add duplicates. It needs an open database, which is why onCreate calls it right after
     * open().
     */
    private void setupPlaylists() {
        if (!database.hasPlaylist(1))
            database.insertPlaylistWithId(1, getString(R.string.recent_items), "");
        if (!database.hasPlaylist(2))
            database.insertPlaylistWithId(2, getString(R.string.watch_later), "");
        if (!database.hasPlaylist(3))
            database.insertPlaylistWithId(3, getString(R.string.my_favorite), "");
        if (!database.hasStationPlaylist(1))
            database.insertStationPlaylist(1, getString(R.string.my_favorite_stations), "");

        CountryCatalog.getInstance().getCountries();
    }

    /**
     * Reached from playQueue and from the player-start broadcast; it removes the banner as soon as
     * playback begins.
     */
    private void onPlayerStart() {
        adVisible = false;
        hideAds();
    }

    /**
     * Reloads the banner only when the container exists and holds no child, so a banner already
     * shown isn't loaded a second time.
     */
    private void checkAdContainer() {
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.ad_container);
        if (adContainer != null && adContainer.getChildCount() == 0) {
            resumeAds();
        }
    }

    private void showPrivacyDialog() {
        boolean didShowPrivacyPref = PreferenceHelper.getBoolean(MainActivity.this,
                "did_show_privacy_pref_key", false);

        // The flag is stored as soon as the dialog is shown, not when the user answers it. The
        // dialog therefore appears at most once while the preference survives.
        // setCancelable(false) stops back or outside taps from dismissing it.
        if (!didShowPrivacyPref) {
            PrivacyDialogFragment dialogFragment = PrivacyDialogFragment.newInstance();
            dialogFragment.setCancelable(false);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            dialogFragment.show(fragmentTransaction, "privacy");
            PreferenceHelper.putBoolean(MainActivity.this,
                    "did_show_privacy_pref_key", true);
        }
    }

    /**
     * Refresh current tab.
     */
    public void refreshCurrentTab() {
        // popBackStack is asynchronous; it removes whatever showFragment pushed into the
        // container, and then the fragment on the current pager page is refreshed.
        getSupportFragmentManager().popBackStack();
        if (tabAdapter != null && pager != null) {
            Fragment fragment = tabAdapter.getItem(pager.getCurrentItem());
            // The adapter and pager stay null when onCreate skipped initUi, so this guard makes
            // the method a no-op in that case.
            if (fragment != null && fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).refresh();
            }
        }
    }

    /**
     * Show fragment.
     *
     * @param fragment       the fragment
     * @param noAnimate      the no animate
     * @param addToBackStack the add to back stack
     */
    public void showFragment(Fragment fragment, boolean noAnimate, boolean addToBackStack) {
        FragmentTransaction fragmentTransaction =
                getSupportFragmentManager().beginTransaction();

        // noAnimate true leaves the default transition; false uses the same slide-left pair for
        // both enter/exit and pop enter/exit.
        if (noAnimate) {
            //nothing
        } else {
            fragmentTransaction.setCustomAnimations(
                    R.anim.fragment_slide_left_enter,
                    R.anim.fragment_slide_left_exit,
                    R.anim.fragment_slide_left_enter,
                    R.anim.fragment_slide_left_exit);
        }

        // The back-stack entry is named after the fragment's class, so two pushes of the same
        // fragment type share one name.
        if (addToBackStack)
            fragmentTransaction.addToBackStack(fragment.getClass().getName());
        fragmentTransaction.replace(R.id.container, fragment);
        // This commit does not throw when it runs after state has been saved, but the change may
        // be lost if the activity is later restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Show add to fav dialog.
     *
     * @param video   the video
     * @param sender  the sender
     */
    public void showAddToFavDialog(YoutubeVideo video, Fragment sender) {
        AddToFavDialogFragment dialogFragment = AddToFavDialogFragment.newInstance(video);
        // The sender becomes the dialog's target fragment with request code -1, giving the dialog
        // a reference back to the fragment that opened it.
        dialogFragment.setTargetFragment(sender, -1);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        dialogFragment.show(transaction, "AddToFavDialogFragment");
    }

    /**
     * Play station.
     *
     * @param station the station
     */
    public void playStation(Station station) {
        radioController.start(station);
    }

    /**
     * Play queue.
     *
     * @param queue the queue
     * @param index the index
     */
    public void playQueue(ArrayList<YoutubeVideo> queue, int index) {
        // Bad input is ignored silently. For a queue of size 3, indexes 0 to 2 are accepted, while
        // 3 or -1 do nothing. A null or empty queue does nothing either.
        if (queue != null && queue.size() > 0 && index > -1 && index < queue.size()) {
            // The radio is stopped before the popup opens, so the station and the queue never play
            // at once; the banner is then removed.
            stopRadio();
            onPlayerStart();
            popupController.show(queue, index, 0);
        }
    }

    /**
     * Show playlist chooser.
     *
     * @param playlists the playlists
     * @param sender    the sender
     */
    public void showPlaylistChooser(ArrayList<Playlist> playlists, Fragment sender) {
        PlaylistChoseDialogFragment dialogFragment = PlaylistChoseDialogFragment.newInstance(playlists);
        dialogFragment.setTargetFragment(sender, 0);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        dialogFragment.show(transaction, "PlaylistChoseDialogFragment");
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        // Every disconnect callback shows the shared dialog again; a reconnect dismisses it if it
        // was ever created.
        if (!isConnected) {
            if (noInternetDialog == null) {
                noInternetDialog = new AlertDialog.Builder(this).setMessage(R.string.internet_required).create();
            }
            noInternetDialog.show();
        } else {
            if (noInternetDialog != null)
                noInternetDialog.dismiss();
        }
    }

    @Override
    public void onPopupClosed() {
    }

    /**
     * Share video.
     *
     * @param video the video
     */
    public void shareVideo(YoutubeVideo video) {
        // The share link is built from the video id, and the title goes into the subject; the
        // chooser lets the user pick the target app.
        String videoLink = "http://www.youtube.com/watch?v=" + video.getmVideoId();
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, video.getmTitle());
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, videoLink);
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_text)));
    }

    /**
     * Tells the user why the app asks for access to the accounts.
     */
    public void showAccountPrompt() {
        Toast.makeText(this, R.string.account_prompt, Toast.LENGTH_LONG).show();
    }

    /**
     * Stop radio.
     */
    public void stopRadio() {
        radioController.stop();
    }

    /**
     * Close popup.
     */
    public void closePopup() {
        popupController.dismiss();
    }

    /**
     * Resume ads.
     */
    protected void resumeAds() {
        // Sets the flag first, then asks AdManager to put a banner into ad_container; it runs on
        // the player-stop broadcast and from checkAdContainer.
        adVisible = true;
        loadAds();
    }

    /**
     * Hide ads.
     */
    public void hideAds() {
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.ad_container);
        AdManager.getInstance().removeBanner(this, adContainer);
    }

    /**
     * Load ads.
     */
    public void loadAds() {

        LinearLayout adContainer = (LinearLayout) findViewById(R.id.ad_container);
        AdManager.getInstance().showBanner(this, adContainer);
    }

    /**
     * Release ads.
     */
    public void releaseAds() {
        // Runs 500 ms after the player-closed broadcast. The interstitial appears only if no popup
        // is showing, and any exception from AdManager is swallowed so a failed ad can't crash the
        // screen.
        if (isPopupClosed()) {
            try {
                AdManager.getInstance().showInterstitial(MainActivity.this);
            } catch (Exception ex) {
                //do nothing
            }
        }
    }

    /**
     * Load interstitial.
     */
    public void loadInterstitial(){
        // When no popup is showing, AdManager decides from adLoaded what to show, and its answer
        // is kept for the next call; when a popup is showing, the activity finishes.
        if (isPopupClosed()) {
            adLoaded = AdManager.getInstance().checkAdDialog(this, adLoaded);
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with request code 16 go to the popup controller instead of the fragments; every
        // other code takes the normal path through super.
        if (requestCode == 16) {
            popupController.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // A BaseFragment in the container handles back itself through goBack, and the activity
        // never calls super.onBackPressed. Without such a fragment, the interstitial check runs if
        // no popup is showing; otherwise the activity finishes.
        if (fragment != null && fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).goBack();
        } else {
            if (isPopupClosed()) {
                loadInterstitial();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        AnalyticsTracker.getInstance().setContext(MainActivity.this);
        YoutubeRepository.getInstance().loadApiKey(MainActivity.this);

        // Both controllers are built before any UI or receiver that may call playQueue,
        // playStation or closePopup.
        popupController = PopupController.create(this, this);
        radioController = RadioController.create(MainActivity.this);

        connectivityReceiver = new ConnectivityReceiver();
        // The listener is a static field, so the last created MainActivity receives connectivity
        // callbacks; the receiver component is enabled here, and onDestroy disables it and clears
        // the listener.
        ConnectivityReceiver.listener = MainActivity.this;
        // The manifest-level ConnectivityReceiver component is enabled while this activity lives;
        // a separate instance is also registered at runtime just below.
        ComponentName componentName = new ComponentName(this, ConnectivityReceiver.class);
        getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // The database is opened here so setupPlaylists can write to it; onPause and onResume then
        // close and reopen it on every visit.
        database = new MediaDatabase(MainActivity.this);
        database.open();
        setupPlaylists();

        localBroadcastManager = LocalBroadcastManager.getInstance(MainActivity.this);
        // LocalBroadcastManager delivers on the main thread, so the Handler created inside
        // onReceive posts the delayed releaseAds back to the main looper.
        stateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.seldalin.vreammusicstreamforyoutube.ACTION_PLAYER_START".equals(intent.getAction())) {
                    onPlayerStart();
                } else if ("com.seldalin.vreammusicstreamforyoutube.ACTION_PLAYER_STOP".equals(intent.getAction())) {
                    resumeAds();
                } else if ("com.seldalin.vreammusicstreamforyoutube.ACTION_PLAYER_CLOSED".equals(intent.getAction())) {
                    // The 500 ms delay lets the popup finish closing, so isPopupClosed inside
                    // releaseAds sees the closed state.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            releaseAds();
                        }
                    }, 500);
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.seldalin.vreammusicstreamforyoutube.ACTION_PLAYER_START");
        intentFilter.addAction("com.seldalin.vreammusicstreamforyoutube.ACTION_PLAYER_STOP");
        intentFilter.addAction("com.seldalin.vreammusicstreamforyoutube.ACTION_PLAYER_CLOSED");
        // Registered for the activity's whole life and unregistered first thing in onDestroy.
        localBroadcastManager.registerReceiver(stateReceiver, intentFilter);

        // If the store check fails, StoreActivity starts and this activity finishes; the receivers
        // registered above are still released in onDestroy. Otherwise the tabs and ads are set up
        // only when ads aren't blocked or the Facebook app is installed; if neither holds, only a
        // message dialog appears.
        if (!AdManager.isInstalledFromStore(this)) {
            startActivity(new Intent(MainActivity.this, StoreActivity.class));
            finish();
        } else {
            isNotBlocked = !AdManager.isAdBlocked();
            isCompatible = AdManager.hasFacebookAppInstalled(MainActivity.this);
            if (isNotBlocked || isCompatible) {
                initUi();
                AdManager.getInstance().init(MainActivity.this);
            } else
                new AlertDialog.Builder(this).setMessage(R.string.app_not_compatible).show();
        }
        // This call runs in every branch above, including after finish().
        AdLoader.getInstance().fetchAdAsync(getApplicationContext());
    }

    /**
     * The Tab pager adapter.
     */
    public static class TabPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments = new ArrayList<>();
        private List<String> titles = new ArrayList<>();
        private List<Integer> icons = new ArrayList<>();
        private Context context;
        Typeface typeface;

        /**
         * Instantiates a new Tab pager adapter.
         *
         * @param fm      the fm
         * @param context the context
         */
        public TabPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;

            // Loaded once per adapter from assets and shared by every tab view that styleTab
            // creates.
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/QuattrocentoSans-Bold.ttf");

        }

        /**
         * Style tab.
         *
         * @param position the position
         * @param tabLayout the tab layout
         */
        public void styleTab(int position, TabLayout tabLayout) {
            // The tabbar_view layout must have a TextView as its root, or this cast fails. The
            // text is cleared so only the icon above it shows. A position past the added tabs
            // throws in icons.get.
            TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.tabbar_view, null);
            textView.setText("");
            textView.setTypeface(typeface);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, icons.get(position), 0, 0);
            TabLayout.Tab tab = tabLayout.getTabAt(position);
            // The custom view replaces the title text that setupWithViewPager took from
            // getPageTitle.
            tab.setCustomView(textView);
        }

        /**
         * Add tab.
         *
         * @param fragment the fragment
         * @param title    the title
         * @param icon     the icon
         */
        public void addTab(Fragment fragment, String title, int icon) {
            fragments.add(fragment);
            titles.add(title);
            icons.add(icon);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // TabLayout reads these titles when it builds tabs in setupWithViewPager, before
            // styleTab swaps in icon-only views.
            return titles.get(position);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Undoes onCreate's registrations: the local receiver, the enabled component, the runtime
        // connectivity receiver and the static listener.
        localBroadcastManager.unregisterReceiver(stateReceiver);
        ComponentName componentName = new ComponentName(this, ConnectivityReceiver.class);
        getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        unregisterReceiver(connectivityReceiver);
        ConnectivityReceiver.listener = null;
        if (noInternetDialog != null)
            noInternetDialog.dismiss();
        // Dismissing the dialog and destroying the ads happen before super.onDestroy, while the
        // activity is still valid.
        AdManager.getInstance().destroy();

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean result = true;

        // Search and settings go into the container without animation and onto the back stack, so
        // the back button pops them off again.
        if (id == R.id.action_search) {
            showFragment(SearchFragment.newInstance(), true, true);
        } else if (id == R.id.action_settings) {
            showFragment(SettingsFragment.newInstance(), true, true);
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onPause() {
        // The null check covers a pause before onCreate has built the database.
        if (database != null)
            database.close();
        AdManager.getInstance().pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        // The database reopens before super.onResume, so fragments resumed by super find it open.
        if (database != null)
            database.open();
        super.onResume();
        AdManager.getInstance().resume();

        // The banner is checked again only when no popup is showing; the popup hides ads while it
        // plays.
        adVisible = isPopupClosed();
        if (adVisible) {
            checkAdContainer();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Assigned in setupTabs and left null when onCreate skips initUi; refreshCurrentTab checks for
     * that.
     */
    TabPagerAdapter tabAdapter;
}
