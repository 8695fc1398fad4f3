/*
 * Builds the main menu screen. Each row of the inflated layout is wired to this fragment's
 * onClick, which opens in-app screens, launches a root tool, rates or shares the app, exits, or
 * opens a store page. Remote config decides whether the pro-edition row is shown and which
 * packages are used, with hard-coded defaults when it has no value. Clicks act only when the host
 * is MainActivity, whose rateApp and share methods are called directly. Loading itself is left to
 * LoadAwareFragment; the view flags only let a pending request be replayed once the view exists.
 */
package com.bradevo.ui.fontlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradevo.R;
import com.bradevo.ads.AdsController;
import com.bradevo.config.RemoteConfig;
import com.bradevo.ui.activity.FeedBackActivity;
import com.bradevo.ui.activity.MainActivity;
import com.bradevo.ui.activity.RootHelpActivity;
import com.bradevo.ui.activity.SettingsActivity;
import com.bradevo.ui.activity.ThanksActivity;
import com.bradevo.ui.dialog.AboutDialog;
import com.bradevo.ui.dialog.RootDialog;
import com.bradevo.ui.widget.ActionBar;
import com.bradevo.util.AppUtils;

public class MainMenuFragment extends LoadAwareFragment implements
        View.OnClickListener {

    private static final String TAG = MainMenuFragment.class.getSimpleName();
    /**
     * Application context set in onAttach, used for remote config lookups and package checks.
     */
    private Context context;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_main_menu, container,
                false);

        ActionBar actionbar = (ActionBar) root.findViewById(R.id.action_bar);
        // Opens the about dialog; the click is ignored once getActivity returns null.
        actionbar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    AboutDialog.showAbout(activity);
                }
            }
        });

        root.findViewById(R.id.menu_item_settings).setOnClickListener(this);

        root.findViewById(R.id.menu_item_root_now).setOnClickListener(this);

        // the recommend entries stay hidden
        AdsController.isVideoAdsEnabled(getActivity());
        root.findViewById(R.id.menu_item_recommend_app).setVisibility(View.GONE);

        AdsController.isSplashAdsEnabled(getActivity());
        root.findViewById(R.id.menu_item_recommend_game).setVisibility(View.GONE);

        // The pro-edition row gets a listener and VISIBLE only when the remote flag is true, and
        // the default is false. Otherwise the row keeps the layout's visibility and has no click
        // handling.
        boolean getProEditionEnable = RemoteConfig.getBoolean(context,
                "get_pro_edition_enable", false);
        if (getProEditionEnable) {
            root.findViewById(R.id.menu_item_get_pro_edition)
                    .setOnClickListener(this);
            root.findViewById(R.id.menu_item_get_pro_edition).setVisibility(
                    View.VISIBLE);
        }

        root.findViewById(R.id.menu_item_feedback).setOnClickListener(this);

        root.findViewById(R.id.menu_item_root_help).setOnClickListener(this);

        root.findViewById(R.id.menu_item_share).setOnClickListener(this);

        root.findViewById(R.id.menu_item_review).setOnClickListener(this);

        root.findViewById(R.id.menu_item_thanks).setOnClickListener(this);

        root.findViewById(R.id.menu_item_exit).setOnClickListener(this);

        // A pending request is passed to the base class only; this fragment has no reload of its
        // own.
        viewCreated = true;
        if (loadPending) {
            super.requestLoad();
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        viewCreated = false;
        super.onDestroyView();
    }

    @Override
    public final void requestLoad() {
        super.requestLoad();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            FragmentActivity fragmentActivity = getActivity();
            // instanceof is false for null as well, so clicks are ignored while detached or under
            // any other host.
            if (fragmentActivity instanceof MainActivity) {
                MainActivity activity = (MainActivity) fragmentActivity;
                switch (view.getId()) {
                case R.id.menu_item_settings:
                    // Settings, root help, feedback and thanks each open an in-app screen with the
                    // same slide transition.
                    startActivity(new Intent(activity, SettingsActivity.class));
                    activity.overridePendingTransition(R.anim.in_from_right,
                            R.anim.out_to_left);
                    break;
                case R.id.menu_item_root_help:
                    startActivity(new Intent(activity, RootHelpActivity.class));
                    activity.overridePendingTransition(R.anim.in_from_right,
                            R.anim.out_to_left);
                    break;
                case R.id.menu_item_feedback:
                    startActivity(new Intent(activity, FeedBackActivity.class));
                    activity.overridePendingTransition(R.anim.in_from_right,
                            R.anim.out_to_left);
                    break;
                case R.id.menu_item_thanks:
                    startActivity(new Intent(activity, ThanksActivity.class));
                    activity.overridePendingTransition(R.anim.in_from_right,
                            R.anim.out_to_left);
                    break;
                case R.id.menu_item_root_now:
                    // The package comes from remote config, with a built-in default. If it is
                    // installed it is launched and the switch ends.
                    String rootNowPackage = RemoteConfig.getString(context,
                            "root_now_package", "com.zhiqupk.root");
                    if (AppUtils.isPackageInstalled(context, rootNowPackage)) {
                        AppUtils.launchPackage(context, rootNowPackage);
                    } else {

                        // fall back to the first installed third-party root tool
                        String thirdParty = "com.kingroot.RushRoot;com.zhiqupk.root;com.qihoo.permroot;com.baidu.easyroot";
                        // Packages are tried in list order: the first installed one is launched,
                        // and return skips the dialog below. Empty segments, such as those from a
                        // doubled separator, are skipped.
                        if (!TextUtils.isEmpty(thirdParty)) {
                            String[] rootPackages = thirdParty.split(";");
                            for (String packageName : rootPackages) {
                                if (!TextUtils.isEmpty(packageName)
                                        && AppUtils.isPackageInstalled(context,
                                                packageName)) {
                                    AppUtils.launchPackage(context, packageName);
                                    return;
                                }
                            }
                        }

                        // Reached only when neither the configured package nor any listed package
                        // is installed.
                        RootDialog rootDialog = new RootDialog(activity);
                        rootDialog.show();
                    }

                    break;

                case R.id.menu_item_recommend_app: {
                    // Still handled even though these rows are hidden in onCreateView.
                    AdsController.showVideoAds(activity);
                    activity.overridePendingTransition(R.anim.in_from_right,
                            R.anim.out_to_left);
                }
                    break;
                case R.id.menu_item_recommend_game:
                    AdsController.showSplashAds(activity);
                    activity.overridePendingTransition(R.anim.in_from_right,
                            R.anim.out_to_left);
                    break;

                case R.id.menu_item_review:
                    activity.rateApp();
                    break;
                case R.id.menu_item_share:
                    activity.share();
                    break;
                case R.id.menu_item_exit:
                    activity.finish();
                    break;

                case R.id.menu_item_get_pro_edition:
                    try {
                        String proEditionPackage = RemoteConfig.getString(
                                context, "get_pro_edition_package");
                        // TextUtils.isEmpty treats both null and an empty string as missing, and
                        // either falls back to the built-in package.
                        proEditionPackage = TextUtils
                                .isEmpty(proEditionPackage) ? "com.bradevo.pro"
                                : proEditionPackage;
                        Intent intent = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id="
                                        + proEditionPackage));
                        // Any exception, for example when no app handles the market URI, is
                        // swallowed, so the click simply does nothing.
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                    break;
                default:
                    break;
                }
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
