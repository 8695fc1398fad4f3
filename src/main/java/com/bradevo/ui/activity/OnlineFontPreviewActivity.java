/*
 * Shows one online font's details and preview image, and lets the user download, pause, resume,
 * remove, open or share it. The font record arrives as marshalled Parcel bytes in the launching
 * intent and becomes the DownloadEntry that all button logic reads. The activity binds to
 * DownloadService, and service callbacks only store the new entry and post MSG_BUTTON_UPDATE, so
 * updateButtons runs on the handler's thread. Each of the three buttons carries its current
 * resource id as a tag set by updateButtons, and onClick dispatches on that tag, so updateButtons
 * must run before any click is handled.
 */
package com.bradevo.ui.activity;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradevo.R;
import com.bradevo.ads.AdsController;
import com.bradevo.ads.MediavAds;
import com.bradevo.collector.DrawableLoader;
import com.bradevo.config.RemoteConfig;
import com.bradevo.entry.DownloadRecord;
import com.bradevo.service.DownloadCallback;
import com.bradevo.service.DownloadEntry;
import com.bradevo.service.DownloadService;
import com.bradevo.service.IDownloadService;
import com.bradevo.ui.dialog.LoadingDialog;
import com.bradevo.ui.widget.ActionBar;
import com.bradevo.util.AppUtils;
import com.bradevo.util.ProcessExitManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class OnlineFontPreviewActivity extends FragmentActivity
        implements View.OnClickListener {
    private static final String TAG = OnlineFontPreviewActivity.class.getSimpleName();

    /**
     * loads the preview image
     */
    private DrawableLoader imageLoader = null;

    /**
     * ads controller
     */
    private AdsController adsController = new MediavAds();

    /**
     * Counts middle-button download clicks; the check compares the value before incrementing, so
     * with a limit of 3 the fourth click is the first to call AdsController.isNativeAdsEnabled,
     * and every later click does too.
     */
    private int downloadClicks = 0;
    private static int downloadClickLimit = 3;

    private Context appContext;
    /**
     * Current download state of this font; set in onCreate, replaced by each click that starts a
     * download and by every service callback, and read by updateButtons to choose the layout.
     */
    private DownloadEntry downloadEntry;

    /**
     * download service
     */
    private IDownloadService downloadService = null;

    /**
     * android connection service
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            downloadService = IDownloadService.Stub.asInterface(service);
            try {
                // Hands the service the entry and downloadCallback; a null result or any exception
                // keeps the entry built from fontInfo and the buttons drawn in onCreate.
                DownloadEntry refreshedEntry = downloadService.refresh(downloadEntry, downloadCallback);
                if (refreshedEntry != null) {
                    downloadEntry = refreshedEntry;

                    handler.sendEmptyMessage(MSG_BUTTON_UPDATE);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With the reference cleared, every click handler and onDestroy skip service calls
            // until a new connection arrives.
            downloadService = null;
        }

    };

    /**
     * a callback from DownloadService, used to notify changes of the download entry
     */
    private DownloadCallback downloadCallback = new DownloadCallback.DownloadCallbackStub() {

        // Each callback only stores the entry and posts a message, so views are touched only on
        // the handler's thread, the main thread that constructed the activity.
        @Override
        public void onStarted(DownloadEntry entry) throws RemoteException {
            downloadEntry = entry;
            handler.sendEmptyMessage(MSG_BUTTON_UPDATE);
        }

        @Override
        public void onProgress(DownloadEntry entry, int error) throws RemoteException {
            downloadEntry = entry;
            handler.sendEmptyMessage(MSG_BUTTON_UPDATE);
        }

        @Override
        public void onFinished(DownloadEntry entry) throws RemoteException {
            downloadEntry = entry;
            handler.sendEmptyMessage(MSG_BUTTON_UPDATE);
        }

    };

    /**
     * the font detailed information provided by an online font store
     */
    private DownloadRecord fontInfo;

    /**
     * font loading dialog
     */
    private LoadingDialog loadingDialog;

    /**
     * font preview image view
     */
    private ImageView previewImage;

    /**
     * font downloading control button
     */
    private Button middleButton;
    private ImageButton leftButton;
    private ImageButton rightButton;

    /**
     * displays font downloading progress
     */
    private ProgressBar progressBar;
    private TextView percentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = getApplicationContext();
        ProcessExitManager.getInstance(appContext).addEntry(TAG);

        setContentView(R.layout.activity_online_font_preview);

        // Without an intent there is no font record to parse, so the screen closes before any view
        // or service work.
        Intent args = getIntent();
        if (null == args) {
            finish();

            return;
        }

        // initialize font image loader
        imageLoader = new DrawableLoader(appContext);
        // The handler is registered as a listener so a message from the loader can re-run
        // updatePreviewImage; onDestroy removes it again.
        imageLoader.addListener(handler);

        // parse font info
        byte[] byteStream = args.getByteArrayExtra("extra_font_data");
        // The extra must hold bytes made by DownloadRecord.writeToParcel and Parcel.marshall, as
        // the retry intent in onClick builds them.
        Parcel parcel = Parcel.obtain();

        parcel.unmarshall(byteStream, 0, byteStream.length);
        // unmarshall leaves the read position at the end of the data, so it is rewound before
        // readFromParcel.
        parcel.setDataPosition(0);

        fontInfo = new DownloadRecord();
        fontInfo.readFromParcel(parcel);
        // The parcel is returned to the pool once the record has been read out of it.
        parcel.recycle();

        // First entry comes straight from the record; onServiceConnected may replace it with the
        // service's view of the same font.
        downloadEntry = fontInfo.toDownloadEntry(appContext);

        ActionBar actionBar = (ActionBar) findViewById(R.id.action_bar);
        actionBar.titleView.setText(fontInfo.name);
        // The back arrow closes with the same slide-out animation as onBackPressed.
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });

        TextView extraUploader = (TextView) findViewById(R.id.summary_uploader);
        // Uploader and size lines are filled into format strings; size goes through
        // AppUtils.formatSize first.
        extraUploader.setText(AppUtils.getFormattedString(appContext, R.string.extra_info_uploader, new String[]{fontInfo.remark}));

        TextView extraSize = (TextView) findViewById(R.id.summary_size);
        extraSize.setText(AppUtils.getFormattedString(appContext, R.string.extra_info_size, new String[]{AppUtils.formatSize(fontInfo.size)}));

        previewImage = (ImageView) findViewById(R.id.font_preview);
        middleButton = (Button) findViewById(R.id.btn_middle);
        leftButton = (ImageButton) findViewById(R.id.btn_left);
        rightButton = (ImageButton) findViewById(R.id.btn_right);

        middleButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        percentText = (TextView) findViewById(R.id.text_percent);

        loadingDialog = new LoadingDialog(this, R.string.font_online_preview_loading);
        // The dialog stays up until updatePreviewImage finds a drawable, either right away from
        // the loader or after a later handler message.
        loadingDialog.show();

        // update buttons
        updateButtons();

        // download font preview from remote server
        updatePreviewImage();

        // initialize ads
        adsController.attachToActivity(this);

        // Binding is asynchronous; until onServiceConnected runs, downloadService is null and the
        // download, pause and remove actions do nothing.
        DownloadService.bind(appContext, serviceConnection);

        // Called once at start and again from the download button after the click limit.
        AdsController.isNativeAdsEnabled(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Analytics session tracking is paired with onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Ads are released first, independent of the service cleanup below.
        adsController.release();

        try {
            // The callback can only be unregistered while bound; failures are ignored so the rest
            // of the teardown still runs.
            if (null != downloadService && null != downloadEntry) {
                downloadService.unregisterCallback(downloadEntry, downloadCallback);
            }
        } catch (Exception e) {
        }

        // Stops loader messages from reaching this handler after the activity is gone.
        imageLoader.removeListener(handler);
        // Closed with the window, so an image message already queued finds nothing to dismiss.
        loadingDialog.dismiss();
        // Unbinding comes after unregistering, because unregisterCallback needs the live service
        // reference.
        DownloadService.unbind(appContext, serviceConnection);

        // Pairs with addEntry in onCreate.
        ProcessExitManager.getInstance(appContext).removeEntry(TAG);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Matches the action bar back arrow's animation.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    public void onClick(View v) {
        if (null == v) return;

        switch (v.getId()) {
            case R.id.btn_left:
                // The tag is unboxed to an int resource id; updateButtons sets it for both side
                // buttons in every state it handles.
                switch ((Integer)v.getTag()) {
                    case R.drawable.ic_action_good:
                        try {
                            // Opens this package's store listing; if nothing handles the market
                            // scheme the exception is swallowed and nothing happens.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                            startActivity(intent);
                        } catch (Exception e) {
                        }
                        break;
                    case R.drawable.ic_action_play:
                        // start or resume
                        if (null != downloadService) {
                            try {
                                // Rebuilds the entry from fontInfo; each of the three checks below
                                // ends with a toast and no service call when it fails.
                                downloadEntry = fontInfo.toDownloadEntry(appContext);
                                if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                                    AppUtils.showToast(appContext, R.string.common_no_sdcard);
                                } else {
                                    File dir = new File(downloadEntry.filePath).getParentFile();
                                    if (!dir.exists() && !dir.mkdirs()) {
                                        AppUtils.showToast(appContext, R.string.common_failed_create_dir);
                                    } else if (!AppUtils.hasEnoughSpace(downloadEntry.totalSize - downloadEntry.downloadedSize, dir.getAbsolutePath())) {
                                        AppUtils.showToast(appContext, R.string.common_no_enough_space);
                                    } else {
                                        // The task id returned by the service is kept on the
                                        // entry.
                                        downloadEntry.task = downloadService.start(downloadEntry, downloadCallback);
                                    }
                                }
                            } catch (RemoteException re) {
                            }
                        }
                        break;
                    case R.drawable.ic_action_pause:
                        // pause
                        if (null != downloadService) {
                            try {
                                // No redraw here; the buttons change only when a later callback or
                                // update reaches the handler.
                                downloadService.pause(downloadEntry);
                            } catch (RemoteException re) {
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case R.id.btn_right:
                switch ((Integer)v.getTag()) {
                    case R.drawable.ic_action_share:
                        // A remote share text wins; otherwise a default is built from the app name
                        // and a download address.
                        String message = RemoteConfig.getString(appContext, "share_app_text");
                        if (TextUtils.isEmpty(message)) {
                            String downloadUrl = TextUtils.isEmpty("http://www.fontapp.example/") ? String.format("https://play.google.com/store/apps/details?id=%s", getPackageName()) : "http://www.fontapp.example/";
                            message = getString(R.string.share_app_default_text, getString(R.string.app_name), downloadUrl);
                        }

                        Intent shareIntent = new Intent(Intent.ACTION_SEND);

                        // add the image if possible
                        StringBuilder sb = new StringBuilder();
                        // Looks for the cached preview file, named by AppUtils.buildFileName from
                        // the font's source URL; if present it is shared as a PNG stream,
                        // otherwise text only.
                        sb.append(Environment.getExternalStorageDirectory().getPath()).append("/appvendor/fonts/cache/images/")
                                .append(AppUtils.buildFileName(fontInfo.sourceUrl));
                        File imageFile = new File(sb.toString());
                        if (imageFile.exists()) {
                            shareIntent.setType("image/png");
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
                        } else {
                            shareIntent.setType("text/plain");
                        }
                        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));

                        // Starts the chooser as a new task.
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_app_default_title)));
                        break;
                    case R.drawable.ic_action_remove:
                        if (null != downloadService) {
                            try {
                                // Only a result of -1 resets the entry locally and redraws; any
                                // other result leaves the entry and buttons as they are here.
                                int result = downloadService.remove(downloadEntry);
                                if (-1 == result) {
                                    downloadEntry.reset();

                                    updateButtons();
                                }
                            } catch (RemoteException re) {
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case R.id.btn_middle:
                switch ((Integer)v.getTag()) {
                    case R.string.common_downlaod:
                        // check preparation of ads
                        if (downloadClicks++ >= downloadClickLimit) {
                            AdsController.isNativeAdsEnabled(this);
                        }

                        // do download
                        if (null != downloadService) {
                            try {
                                // Same checks as the resume path; only after a successful start
                                // are the notification and change broadcast sent.
                                downloadEntry = fontInfo.toDownloadEntry(appContext);
                                if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                                    AppUtils.showToast(appContext, R.string.common_no_sdcard);
                                } else {
                                    File dir = new File(downloadEntry.filePath).getParentFile();
                                    if (!dir.exists() && !dir.mkdirs()) {
                                        AppUtils.showToast(appContext, R.string.common_failed_create_dir);
                                    } else if (!AppUtils.hasEnoughSpace(downloadEntry.totalSize - downloadEntry.downloadedSize, dir.getAbsolutePath())) {
                                        AppUtils.showToast(appContext, R.string.common_no_enough_space);
                                    } else {
                                        downloadEntry.task = downloadService.start(downloadEntry, downloadCallback);

                                        // a retry intent holds font information which was just downloaded
                                        Parcel parcel = Parcel.obtain();
                                        fontInfo.writeToParcel(parcel);
                                        parcel.setDataPosition(0);

                                        // The task id becomes the PendingIntent request code so
                                        // each download keeps its own PendingIntent, since intents
                                        // differing only in extras would otherwise match an
                                        // existing one.
                                        Intent retryIntent = new Intent(appContext, OnlineFontPreviewActivity.class);
                                        retryIntent.putExtra("extra_font_data", parcel.marshall());
                                        parcel.recycle();

                                        // show notification
                                        downloadService.showNotification(downloadEntry, true, fontInfo.name, PendingIntent.getActivity(appContext, downloadEntry.task, retryIntent, PendingIntent.FLAG_IMMUTABLE));
                                        // Reports the entry change under the entry-changed action
                                        // string.
                                        downloadService.notifyChanged(downloadEntry, "com.bradevo.collector.LocalFontCollector.ACTION_ENTRY_CHANGED");
                                    }
                                }
                            } catch (RemoteException re) {
                            }
                        }
                        break;
                    case R.string.common_open:
                        Intent intent = new Intent(OnlineFontPreviewActivity.this, LocalFontPreviewActivity.class);
                        // The same extra key carries a file path string here, not parcel bytes.
                        intent.putExtra("extra_font_data", downloadEntry.filePath);

                        startActivity(intent);
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

                        // Finishing means back from the local preview does not return to this
                        // screen.
                        finish();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Maps downloadEntry.state to a button set. State 0 shows the download button and 4 the open
     * button, both with good and share icons and progress hidden. States 1 to 3 show pause and
     * remove, 5 to 7 play and remove, all with progress visible and the middle button hidden; 3
     * shows a percentage, the others getStatusText. Any other state changes only the bar value.
     * Example: state 5 with progress 40 shows play, remove, the status text and the bar at 40.
     */
    private void updateButtons() {
        switch (downloadEntry.state) {
            case 0:
                // show download button
                leftButton.setImageResource(R.drawable.ic_action_good);
                rightButton.setImageResource(R.drawable.ic_action_share);
                leftButton.setTag(R.drawable.ic_action_good);
                rightButton.setTag(R.drawable.ic_action_share);
                // The middle button's tag is set only in states 0 and 4; hiding it elsewhere keeps
                // the last tag.
                middleButton.setVisibility(View.VISIBLE);
                middleButton.setText(R.string.common_downlaod);
                middleButton.setTag(R.string.common_downlaod);

                progressBar.setVisibility(View.INVISIBLE);
                percentText.setVisibility(View.INVISIBLE);
                break;
            case 1:
                // show pause icon
                leftButton.setImageResource(R.drawable.ic_action_pause);
                rightButton.setImageResource(R.drawable.ic_action_remove);
                leftButton.setTag(R.drawable.ic_action_pause);
                rightButton.setTag(R.drawable.ic_action_remove);
                middleButton.setVisibility(View.INVISIBLE);

                progressBar.setVisibility(View.VISIBLE);
                percentText.setVisibility(View.VISIBLE);
                percentText.setText(downloadEntry.getStatusText(appContext));
                break;
            case 2:
                // show pause download icon
                leftButton.setImageResource(R.drawable.ic_action_pause);
                rightButton.setImageResource(R.drawable.ic_action_remove);
                leftButton.setTag(R.drawable.ic_action_pause);
                rightButton.setTag(R.drawable.ic_action_remove);
                middleButton.setVisibility(View.INVISIBLE);

                progressBar.setVisibility(View.VISIBLE);
                percentText.setVisibility(View.VISIBLE);
                percentText.setText(downloadEntry.getStatusText(appContext));
                break;
            case 3:
                leftButton.setImageResource(R.drawable.ic_action_pause);
                rightButton.setImageResource(R.drawable.ic_action_remove);
                leftButton.setTag(R.drawable.ic_action_pause);
                rightButton.setTag(R.drawable.ic_action_remove);
                middleButton.setVisibility(View.INVISIBLE);

                progressBar.setVisibility(View.VISIBLE);
                percentText.setVisibility(View.VISIBLE);
                // A progress of 40 renders as "40%".
                percentText.setText(String.format("%d%%", downloadEntry.getProgress()));
                break;
            case 4:
                leftButton.setImageResource(R.drawable.ic_action_good);
                rightButton.setImageResource(R.drawable.ic_action_share);
                leftButton.setTag(R.drawable.ic_action_good);
                rightButton.setTag(R.drawable.ic_action_share);
                middleButton.setText(R.string.common_open);
                middleButton.setTag(R.string.common_open);
                middleButton.setVisibility(View.VISIBLE);

                progressBar.setVisibility(View.INVISIBLE);
                percentText.setVisibility(View.INVISIBLE);
                break;
            case 5:
                // show start download icon, it will resume this task when clicked
                leftButton.setImageResource(R.drawable.ic_action_play);
                rightButton.setImageResource(R.drawable.ic_action_remove);
                leftButton.setTag(R.drawable.ic_action_play);
                rightButton.setTag(R.drawable.ic_action_remove);
                middleButton.setVisibility(View.INVISIBLE);

                progressBar.setVisibility(View.VISIBLE);
                percentText.setVisibility(View.VISIBLE);
                percentText.setText(downloadEntry.getStatusText(appContext));
                break;
            case 6:
                leftButton.setImageResource(R.drawable.ic_action_play);
                rightButton.setImageResource(R.drawable.ic_action_remove);
                leftButton.setTag(R.drawable.ic_action_play);
                rightButton.setTag(R.drawable.ic_action_remove);
                middleButton.setVisibility(View.INVISIBLE);

                progressBar.setVisibility(View.VISIBLE);
                percentText.setVisibility(View.VISIBLE);
                percentText.setText(downloadEntry.getStatusText(appContext));
                break;
            case 7:
                leftButton.setImageResource(R.drawable.ic_action_play);
                rightButton.setImageResource(R.drawable.ic_action_remove);
                leftButton.setTag(R.drawable.ic_action_play);
                rightButton.setTag(R.drawable.ic_action_remove);
                middleButton.setVisibility(View.INVISIBLE);

                progressBar.setVisibility(View.VISIBLE);
                percentText.setVisibility(View.VISIBLE);
                percentText.setText(downloadEntry.getStatusText(appContext));
                break;
            default:
                break;
        }

        // update progress percent
        progressBar.setProgress(downloadEntry.getProgress());
    }

    /**
     * A null drawable means the image is not ready; the dialog stays until a
     * MSG_PREVIEW_IMAGE_UPDATE message calls this again.
     */
    private void updatePreviewImage() {
        Drawable fontPreview = imageLoader.loadDrawable(fontInfo.sourceUrl, 0);
        if (null != fontPreview) {
            loadingDialog.dismiss();
            previewImage.setImageDrawable(fontPreview);
        }
    }

    /**
     * Created with the activity on the main thread, so posted messages run there.
     */
    final FontPreviewHandler handler = new FontPreviewHandler();

    /**
     * Message codes routed by FontPreviewHandler; MSG_BUTTON_UPDATE is sent by the service
     * connection and callbacks.
     */
    private static final int MSG_PREVIEW_IMAGE_UPDATE = 1;
    private static final int MSG_BUTTON_UPDATE = 2;

    /**
     * Funnels service callbacks and loader messages onto one thread so view updates never race
     * each other.
     */
    final class FontPreviewHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PREVIEW_IMAGE_UPDATE:
                    updatePreviewImage();
                    break;
                case MSG_BUTTON_UPDATE:
                    updateButtons();
                    break;
                default:
                    break;
            }
        }

    }

}
